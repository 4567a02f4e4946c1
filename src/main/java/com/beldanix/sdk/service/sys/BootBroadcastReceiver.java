/*
 * Starts DelayedStartAppService whenever this receiver gets a broadcast; it does not check the
 * intent's action, so every broadcast delivered here starts the service.
 */
package com.beldanix.sdk.service.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机自启动广播接收器
 */

public class BootBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BootBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, DelayedStartAppService.class);
        context.startService(startIntent);
        Log.i(TAG, "BootBroadcastReceiver");
    }
}
