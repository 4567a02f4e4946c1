/*
 * Reads the SIM's line number from TelephonyManager, and the screen size in pixels from the
 * resources' display metrics.
 */
package com.beldanix.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class Utils {

    /** The SIM's line number; throws without the phone permission. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This may be null or empty when the SIM does not store its number.
        return manager.getLine1Number();
    }

    public static int getScreenWidth(Context context) {
        // The value is in pixels for the current orientation. ActivityConfigUtils.getScreenWidth
        // returns this.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
