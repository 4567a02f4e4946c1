package com.project.blackydex.sysframeworklibrary;

import android.content.Context;
import android.os.PowerManager;

/**
 * System actions for a device app that holds the system's permissions.
 */
public class SysFrameworkHelper {

    /**
     * A null reason asks PowerManager for a normal reboot, which needs the system reboot
     * permission.
     */
    public void reboot(Context context) {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
    }
}
