/*
 * start stores onDone in a static field and starts the service with the url as an extra.
 * onStartCommand turns the request away when there is no url or SdkBuilder.enabled is already set.
 * Otherwise it claims the flag, takes onDone, shows a 0% notification and downloads on a worker
 * thread, updating the notification. finish then runs on the main thread: it clears the flag and
 * either runs onDone, installs the APK, or shows a failure notification, then stops the service.
 * ApkDownloader also calls download directly.
 */
package com.beldanix.sdk.base.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.utils.ApkInstaller;
import com.beldanix.sdk.constant.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK to apkPath, showing the progress in a notification, then installs it or runs
 * the onDone of start. SdkBuilder.enabled is true while a download runs.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String CHANNEL_ID = "download";
    /**
     * A single id means each progress update replaces the same notification, and finish cancels or
     * overwrites it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The worker thread reads this when it starts, so a change affects later downloads.
     * FileOutputStream overwrites any earlier file at this path.
     */
    public static String apkPath = AppPaths.downloadDir + "update.apk";
    /**
     * Handed from start to the next onStartCommand that begins a download, which clears it.
     */
    private static Runnable onDone;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads url, then runs onDone instead of installing. */
    public static void start(Context context, String url, Runnable onDone) {
        // A second start call made before a download takes this value replaces it.
        DownloadService.onDone = onDone;
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(AppPaths.urlParamKey, url);
        context.startService(intent);
    }

    public static void installApk(Context context, File file) {
        ApkInstaller.openFile(context, file.getPath());
    }

    /** Saves url's body to file; progress gets each new whole percentage. */
    static void download(String url, File file, ProgressListener progress) throws IOException {
        // The parent folders are created first. If mkdirs fails, FileOutputStream later throws
        // FileNotFoundException, which is an IOException.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read may wait 10 seconds before an exception ends the download.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        // Try-with-resources closes both streams, and the finally block disconnects even when a
        // read or write throws.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // This is -1 when the server sends no length.
            long total = connection.getContentLength();
            long done = 0;
            int lastRate = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Multiplying as long avoids int overflow. With total 2,000,000, done 8,192 gives
                // 0 and done 20,000 gives 1. When the length is unknown the rate stays 0.
                int rate = total > 0 ? (int) (done * 100 / total) : 0;
                // Only changes are reported, so the first report is 1 and an unknown length
                // reports nothing.
                if (rate != lastRate) {
                    progress.onProgress(rate);
                    lastRate = rate;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    interface ProgressListener {
        void onProgress(int percent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives a null url, and the command is dropped.
        final String url = intent == null ? null : intent.getStringExtra(AppPaths.urlParamKey);
        // While a download runs, a second one is refused. stopSelf(startId) stops the service only
        // if this is the newest start.
        if (url == null || SdkBuilder.enabled) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        SdkBuilder.enabled = true;
        // onDone is taken and cleared so that a later start not made through start() installs the
        // APK instead of rerunning this runnable.
        final Runnable done = onDone;
        onDone = null;
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an existing channel again is allowed and keeps that channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(AppResources.String.app_name), NotificationManager.IMPORTANCE_LOW));
        // The 0% notification appears before the thread begins.
        notify(manager, 0);
        new Thread(() -> {
            final File file = new File(apkPath);
            boolean ok;
            try {
                // Progress notifications are posted from the worker thread.
                download(url, file, percent -> notify(manager, percent));
                ok = true;
            } catch (IOException e) {
                Log.e(TAG, "download " + url, e);
                ok = false;
            }
            final boolean success = ok;
            // finish runs on the main thread, where onDone and the install happen.
            mainHandler.post(() -> finish(manager, file, success, done));
        }).start();
        return START_NOT_STICKY;
    }

    private void notify(NotificationManager manager, int percent) {
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(AppResources.Mipmap.ic_launcher_xyz)
                .setContentTitle(getString(AppResources.String.android_auto_update_download_progress, percent))
                .setProgress(100, percent, false)
                .build());
    }

    /**
     * SdkBuilder.enabled is cleared on both outcomes. On success the progress notification is
     * removed. On failure it is replaced by one with the failure title and no progress bar.
     */
    private void finish(NotificationManager manager, File file, boolean success, Runnable done) {
        SdkBuilder.enabled = false;
        if (success) {
            manager.cancel(NOTIFICATION_ID);
            if (done != null) {
                done.run();
            } else {
                installApk(this, file);
            }
        } else {
            manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(AppResources.Mipmap.ic_launcher_xyz)
                    .setContentTitle(getString(AppResources.String.download_failure))
                    .build());
        }
        // stopSelf() without an id stops the service whatever starts came later.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
