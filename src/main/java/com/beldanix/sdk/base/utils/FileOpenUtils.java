/*
 * Reads this app's own package info for its version name and code, and passes file opening to
 * ApkInstaller.
 */
package com.beldanix.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own version, and opening a file with the app that handles it.
 */
public class FileOpenUtils {

    /**
     * Flags 0 is enough for versionName and versionCode. The app's own package is always
     * installed, so NameNotFoundException becomes an unchecked IllegalStateException that callers
     * need not catch.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is the same value as getVersionName.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static void openFile(Context context, String path) {
        ApkInstaller.openFile(context, path);
    }
}
