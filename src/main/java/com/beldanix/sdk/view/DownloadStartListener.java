/*
 * Download callback for the web view: each download the page starts is forwarded unchanged, with
 * URL, user agent, content disposition, MIME type and length, to WebControl.downloadFile together
 * with the MainActivity captured at creation.
 */
package com.beldanix.sdk.view;

import com.tencent.smtt.sdk.DownloadListener;
import com.beldanix.sdk.entry.MainActivity;

final class DownloadStartListener implements DownloadListener {
    private final MainActivity activity;

    private DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    public static DownloadListener create(MainActivity activity) {
        return new DownloadStartListener(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        WebControl.downloadFile(activity, url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
