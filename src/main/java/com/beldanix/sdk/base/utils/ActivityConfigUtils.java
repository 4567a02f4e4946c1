/*
 * Sets an activity's requested orientation from a "landscape" or "portrait" string. It also reads
 * the status bar height, the action bar height and the screen width in pixels, with no state kept
 * between calls.
 */
package com.beldanix.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

/**
 * Screen orientation and the sizes of the screen and its bars.
 */
public class ActivityConfigUtils {
    /**
     * Compared with equals, so case matters: "Landscape" matches neither value.
     */
    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";

    /** Applies the orientation that config names ("landscape" or "portrait"); any other value changes nothing. */
    public static void configure(String config, Activity activity) {
        setOrientation(config, activity);
    }

    public static void setOrientation(String orientation, Activity activity) {
        // Calling equals on the constant means a null orientation leaves the activity unchanged.
        if (LANDSCAPE.equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (PORTRAIT.equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimen is looked up by name. An id of 0 means it is absent, and the height
        // is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        // The value resolves from the context's theme. A theme without actionBarSize gives the
        // default 0.
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = values.getDimensionPixelSize(0, 0);
        // A TypedArray must be recycled after reading, and it is not used after this.
        values.recycle();
        return height;
    }

    public static int getScreenWidth(Context context) {
        // The value comes from the current display metrics, so it follows the orientation.
        return Utils.getScreenWidth(context);
    }
}
