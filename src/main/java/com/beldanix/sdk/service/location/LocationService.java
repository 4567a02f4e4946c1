/*
 * Sends the page the newest last-known fix among the enabled providers, without asking for a new
 * fix. The page gets latitude and longitude with code 0, or code -1 and no data when there is no
 * fix.
 */
package com.beldanix.sdk.service.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.beldanix.sdk.entry.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the page the last known location as LOCATION_GET.
 */
public class LocationService {
    private final Activity activity;

    public LocationService(Activity activity) {
        this.activity = activity;
    }

    public void getLocation() throws JSONException {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) returns enabled providers only.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins: a network fix 1 minute old beats a GPS fix 10 minutes old.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, any fix found before the exception is dropped and the
            // failure message is sent instead.
            best = null;
        }
        if (best == null) {
            MainActivity.mJavaScriptInterface.callNoDataJs("LOCATION_GET", -1, "无法获取位置");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("latitude", best.getLatitude());
        data.put("longitude", best.getLongitude());
        MainActivity.mJavaScriptInterface.callJs("LOCATION_GET", 0, "获取位置成功", data);
    }
}
