/*
 * Shows a dialog offering a new app version and, when the user accepts, starts a download. The
 * constructor only stores values; show inflates the layout, fills in the version and description,
 * and wires the buttons. startDownload launches DownloadService with the URL unless
 * SdkBuilder.enabled is set. When forceUpdate is true the user can't skip: the skip option is
 * hidden, and pressing back or having no network closes the activity.
 */
package com.beldanix.sdk.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.helper.DownloadService;
import com.beldanix.sdk.constant.AppPaths;

public class UpdateDialog {
    private TextView versionText;
    private TextView descriptionText;
    private View lineView;
    private TextView waitText;
    private ProgressBar progressBar;
    private TextView updateButton;
    private Activity activity;
    private DownloadNotifier downloadNotifier;
    private String newVersion;
    private String description;
    private String downloadUrl;
    private boolean forceUpdate;

    public UpdateDialog(Activity activity, DownloadNotifier downloadNotifier, String newVersion, String description,
            String downloadUrl, boolean forceUpgrade) {
        this.activity = activity;
        this.downloadNotifier = downloadNotifier;
        this.newVersion = newVersion;
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpgrade;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(AppResources.Layout.check_version, null);
        versionText = (TextView) view.findViewById(AppResources.Id.tv_ck_version);
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.ck_progessbar);

        descriptionText = (TextView) view.findViewById(AppResources.Id.tv_describ);
        lineView = view.findViewById(AppResources.Id.view_line);
        waitText = (TextView) view.findViewById(AppResources.Id.tv_wait);
        updateButton = (TextView) view.findViewById(AppResources.Id.tv_update);
        versionText.setText(activity.getString(AppResources.String.new_version) + newVersion);
        descriptionText.setText(description);
        // A forced update hides the separator and the skip text, leaving only the update button.
        if (forceUpdate) {
            lineView.setVisibility(View.GONE);
            waitText.setVisibility(View.GONE);
        }
        // A finishing activity gets no dialog, so in that case the listeners are never attached
        // and nothing appears.
        if (!activity.isFinishing()) {
            final Dialog dialog = new Dialog(activity, AppResources.Style.WeslyDialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            waitText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a network the dialog stays open so the user can retry, except for a
                    // forced update, where the activity is closed instead.
                    if (!NetUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, activity.getString(AppResources.String.net_error_connect), Toast.LENGTH_SHORT).show();
                        if (forceUpdate) {
                            activity.finish();
                        }
                    } else {
                        startDownload();
                        dialog.dismiss();
                    }
                }
            });

            // The dialog can't be cancelled by back or an outside touch, so the user closes it
            // through the skip text or a successful update click.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate) {
                        activity.finish();
                    }
                    // Returning false leaves the key event unhandled; since the dialog isn't
                    // cancelable, back still doesn't close it.
                    return false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    protected void startDownload() {
        // When SdkBuilder.enabled is true no service is started and only a toast is shown;
        // otherwise the URL goes to DownloadService under the key AppPaths.urlParamKey.
        if (!SdkBuilder.enabled) {
            Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
            intent.putExtra(AppPaths.urlParamKey, downloadUrl);
            activity.startService(intent);
        } else {
            Toast.makeText(activity, activity.getString(AppResources.String.downloading), Toast.LENGTH_SHORT).show();
        }
    }
}
