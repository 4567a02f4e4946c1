/*
 * Checks Android runtime permissions and starts the system request dialog when one is missing. A
 * true result means the permissions were already granted. A false result means a request was
 * started, and the answer arrives later in onRequestPermissionsResult under code 1 for camera, 4
 * for the storage group or 5 for contacts.
 */
package com.beldanix.sdk.download;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHelper {

    public static boolean requestCameraPermission(Activity activity) {
        return checkAndRequest(activity, 1, Manifest.permission.CAMERA, Manifest.permission.CAMERA);
    }

    public static boolean requestStoragePermissions(Activity activity) {
        return checkAllAndRequest(activity, 4, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean requestContactsPermission(Activity activity) {
        return checkAndRequest(activity, 5, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    private static boolean checkAndRequest(Activity activity, int type, String permission, String... permissions) {
        boolean checked = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!checked) {
            activity.requestPermissions(permissions, type);
            return false;
        }
        return true;
    }

    private static boolean checkAllAndRequest(Activity activity, int type, String... permissions) {
        boolean result = true;
        for (String p : permissions) {
            // Stops at the first permission that is not granted and requests the whole list. The
            // dialog may therefore include permissions that were already granted.
            result = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                activity.requestPermissions(permissions, type);
                break;
            }
        }
        return result;
    }
}
