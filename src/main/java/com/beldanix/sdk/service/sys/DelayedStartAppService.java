/*
 * On each start, waits DELAY_MILLIS on the main looper, then launches MainActivity as a new task
 * and stops itself for that start id.
 */
package com.beldanix.sdk.service.sys;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.beldanix.sdk.entry.MainActivity;

/**
 * Started at boot: opens the app after a short delay, then stops.
 */
public class DelayedStartAppService extends Service {
    private static final long DELAY_MILLIS = 3000;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent launch = new Intent(this, MainActivity.class);
            // Starting an activity from a service context requires NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
            // The stop takes effect only if no later start has arrived; that start's own delayed
            // task stops the service later.
            stopSelf(startId);
        }, DELAY_MILLIS);
        // If the process is killed during the delay, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
