/*
 * Shows download progress in a status-bar notification with a custom layout. The handler turns
 * message what 0 into a progress update and what 1 into a completion toast. Every update reuses
 * notification id 0, so it replaces the previous one rather than stacking.
 */
package com.beldanix.sdk.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.beldanix.AppResources;

public class DownloadNotifier {
    private NotificationManager notificationManager = null;
    private Notification notification;
    private String notifyTitle;
    private Activity activity;
    private String downloadUrl;

    public DownloadNotifier(Activity activity, String downloadUrl) {
    	this.activity = activity;
    	this.downloadUrl = downloadUrl;
    	this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    	this.notification = new Notification();
    	this.notification.icon = activity.getApplicationInfo().icon;
    	this.notification.contentView = new RemoteViews(activity.getPackageName(), AppResources.Layout.content_view);
    }
        
    protected void updateProgress(int progressNow, int progressLast) {
        // The progress bar's maximum is 100, so progressNow is read as a percentage; the first
        // text line joins the package name's last segment, such as "app" from "com.example.app",
        // with notifyTitle.
        notification.contentView.setTextViewText(AppResources.Id.content_view_text1, lastSegment(activity.getPackageName()) + "_" + notifyTitle);
        notification.contentView.setTextViewText(AppResources.Id.content_view_text2, lastSegment(progressNow + ""));
        notification.contentView.setProgressBar(AppResources.Id.content_view_progress, 100, progressNow, false);
        notificationManager.notify(0, notification);
        System.out.println(progressNow + "------" + progressLast);
    }

    private String lastSegment(String text) {
        // With no dot, lastIndexOf gives -1 and the whole text comes back, so a number such as
        // "42" is returned unchanged.
        return text.substring(text.lastIndexOf(".") + 1);
    }
    
    int retryCount = 3;
    int lastProgress = 0;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
            case 0:
                int progress = msg.arg1;
                updateProgress(progress, 100);
                break;
            case 1:
                Toast.makeText(activity, activity.getString(AppResources.String.downloaded), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };
}
