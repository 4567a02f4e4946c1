/*
 * Shows the title as a toast, then saves the url's body on a new thread. The file goes into
 * AppPaths.downloadDir under a name guessed from the url. On success, the absolute path is passed
 * on the main thread to the complete listener through a fresh EventPool dispatcher. On failure the
 * error is only logged.
 */
package com.beldanix.sdk.base.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.view.EventPool;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a file that the page links to into the download folder, then hands the saved path to
 * the complete listener.
 */
public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    /**
     * This is read only once the download has finished, so a listener set after the constructor
     * returns still gets the path if it is set before then.
     */
    private EventPool.NoOpListener completeListener;

    public ApkDownloader(Context context, final String url, String title) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        // The name comes from the url alone, with no Content-Disposition or MIME type. For
        // example, a url ending in app.apk gives app.apk.
        final File file = new File(AppPaths.downloadDir, URLUtil.guessFileName(url, null, null));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The download blocks, so it runs on this thread. Progress percentages are
                // ignored.
                DownloadService.download(url, file, percent -> { });
                // The post to the main looper makes the listener run on the main thread. An
                // IOException skips this line, so the listener is not called.
                handler.post(() -> complete(file.getAbsolutePath()));
            } catch (IOException e) {
                Log.e(TAG, "download " + url, e);
            }
        }).start();
    }

    public void setCompleteListener(EventPool.NoOpListener listener) {
        this.completeListener = listener;
    }

    private void complete(String path) {
        // Each completion builds its own dispatcher that holds only the current listener.
        EventPool.Dispatcher dispatcher = new EventPool().new Dispatcher();
        dispatcher.addListener(completeListener);
        dispatcher.dispatch(path);
    }
}
