/*
 * Screen that reads the "url" and "version" extras from its launching intent and starts
 * DownloadForceUpdateTask with itself as the context. The task writes progress into progress_tt,
 * then sets this activity's result to OK or CANCELED and finishes it.
 */
package com.beldanix.sdk.service.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;
import com.beldanix.sdk.constant.RunConstants;

public class ForceUpdateActivity extends Activity {
    public static final int REQUEST_FORCE_UPDATE = 915;
    private TextView progress_tt;

    /**
     * 设置沉浸式
     */
    private void setStyle() {
        // The full theme applies only in LOCAL mode on API 12 to 18.
        if (RunConstants.runMode == RunConstants.RunMode.LOCAL && Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {

            setTheme(AppResources.Style.FullTheme);
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that setTheme takes effect before any content view is set.
        setStyle();
        super.onCreate(savedInstanceState);

        initConfig();
        setContentView(AppResources.Layout.activity_force_update);

        progress_tt = (TextView) findViewById(AppResources.Id.progress_tt);

        // Both extras are required; if the intent has no extras, getExtras() returns null and this
        // line throws.
        String versionUrl = getIntent().getExtras().getString("url");
        String version = getIntent().getExtras().getString("version");

        // Passes this because the task casts its context to ForceUpdateActivity to set the result
        // and finish.
        new DownloadForceUpdateTask(this, progress_tt, versionUrl, version).execute();
    }

    private void initConfig() {
        ActivityConfigUtils.configure(SdkBuilder.getAppKey(), this);
    }

    /**
     * 下载完成,结束当前activity
     */
    private void finishDown() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
