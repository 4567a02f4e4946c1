/*
 * Shows a QR-code scanning screen with a manual entry mode and returns the code to the calling
 * activity as the content extra with RESULT_OK, under request code REQUEST_SCAN. The scan callback
 * and the confirm button both go through onScanQRCodeSuccess, so typed and scanned codes come back
 * the same way. Switching modes swaps view visibility, the soft keyboard and the light icon state.
 * Every way out, including the back key, passes through finishActivity, which hides the keyboard
 * and applies the fade animations.
 */
package com.beldanix.sdk.service.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.download.PermissionHelper;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;

/**
 * 扫一扫
 */

public class ScanActivity extends Activity implements View.OnClickListener, QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    private ImageView ivBack;
    private EditText etInputCode;
    private LinearLayout llInputCode, llChangeScanCode;
    private Button btnConfirm;
    private boolean isOn = false;//闪光灯默认未打开
    private InputMethodManager inputMethodManager;
    /**
     * Public and not final; callers match this against the requestCode in onActivityResult.
     */
    public static int REQUEST_SCAN = 1004;
    private ImageView ivLight;
    private RelativeLayout ll_input_view;


    /**
     * Launches only when requestCameraPermission returns true; otherwise nothing is started here.
     */
    public static void startScan(Activity activity) {
        if (PermissionHelper.requestCameraPermission(activity)) {
            Intent intent = new Intent(activity, ScanActivity.class);
            activity.startActivityForResult(intent, REQUEST_SCAN);
        }
    }


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the configuration is in place before the layout is
        // inflated.
        initConfig();
        setContentView(AppResources.Layout.activity_scan);

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);


        // initViews must come first: initEvents dereferences the view fields it assigns and would
        // throw NullPointerException otherwise.
        initViews();
        initEvents();


    }


    private void initEvents() {
        llInputCode.setOnClickListener(this);
        llChangeScanCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivLight.setOnClickListener(this);

    }

    private void initViews() {
        ivLight = (ImageView) findViewById(AppResources.Id.iv_scan_light);
        ivBack = (ImageView) findViewById(AppResources.Id.iv_back);
        etInputCode = (EditText) findViewById(AppResources.Id.et_input_code);
        llInputCode = (LinearLayout) findViewById(AppResources.Id.ll_input_code);
        llChangeScanCode = (LinearLayout) findViewById(AppResources.Id.ll_change_scan_code);
        btnConfirm = (Button) findViewById(AppResources.Id.btn_confirm);
        ll_input_view = (RelativeLayout) findViewById(AppResources.Id.ll_input_view);
        mQRCodeView = (ZXingView) findViewById(AppResources.Id.zxingview);
        // Without the delegate, the scan view has nowhere to deliver onScanQRCodeSuccess and
        // onScanQRCodeOpenCameraError.
        mQRCodeView.setDelegate(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.c();
    }

    @Override
    protected void onStop() {

        mQRCodeView.b();
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        mQRCodeView.g();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        mQRCodeView.b();
        Intent it = new Intent();
        it.putExtra("content", result);
        setResult(Activity.RESULT_OK, it);
        finishActivity();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Uses the vibrate(long) overload for one 200 ms pulse.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs; the activity stays open and no result is set.
        Log.e(TAG, "打开相机出错");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.Id.ll_input_code) {  //点击进入手动输入
            mQRCodeView.b();
            ivLight.setVisibility(View.GONE);
            llInputCode.setVisibility(View.GONE);
            ll_input_view.setVisibility(View.VISIBLE);
            etInputCode.setVisibility(View.VISIBLE);
            etInputCode.requestFocus();
            // 2 is InputMethodManager.SHOW_FORCED, so the keyboard is forced open.
            inputMethodManager.showSoftInput(etInputCode, 2);
            mQRCodeView.new b(1).start();


        } else if (id == AppResources.Id.ll_change_scan_code) {  //点击进入扫码
            mQRCodeView.c();

            ivLight.setVisibility(View.VISIBLE);
            // Resets isOn together with the off icon so the flag matches the icon shown when
            // scanning resumes.
            isOn = false;
            ivLight.setBackgroundResource(AppResources.Drawable.scan_light_off);// 默认闪光灯是关闭的
            etInputCode.setVisibility(View.GONE);
            if (inputMethodManager.isActive(etInputCode)) {
                inputMethodManager.hideSoftInputFromWindow(etInputCode.getWindowToken(), 0);
            }
            ll_input_view.setVisibility(View.GONE);
            llInputCode.setVisibility(View.VISIBLE);
            mQRCodeView.new b(0).start();

        } else if (id == AppResources.Id.btn_confirm) {   //点击确定按钮
            // Trimmed text, e.g. " AB12 " becomes "AB12"; it is passed on even if empty.
            String trim = etInputCode.getText().toString().trim();
            if (inputMethodManager.isActive(etInputCode)) {
                inputMethodManager.hideSoftInputFromWindow(etInputCode.getWindowToken(), 0);
            }
            onScanQRCodeSuccess(trim);

        } else if (id == AppResources.Id.iv_scan_light) {  //开启、关闭手电筒
            // isOn mirrors the light icon: each tap flips it and swaps between the on and off
            // drawables.
            if (isOn) {
                isOn = false;
                ivLight.setBackgroundResource(AppResources.Drawable.scan_light_off);
                mQRCodeView.f();
            } else {
                isOn = true;
                ivLight.setBackgroundResource(AppResources.Drawable.scan_light_on);
                mQRCodeView.e();
            }
        } else if (id == AppResources.Id.iv_back) {  //返回按钮
            finishActivity();

        }
    }

    /**
     * Hides the keyboard if it is open, then finishes; overridePendingTransition is called right
     * after finish() so the fade animations apply to this exit.
     */
    public void finishActivity() {
        if (inputMethodManager.isActive(etInputCode)) {
            inputMethodManager.hideSoftInputFromWindow(etInputCode.getWindowToken(), 0);
        }
        ScanActivity.this.finish();
        ScanActivity.this.overridePendingTransition(AppResources.Anim.fade_in_center,
                AppResources.Anim.fade_out_center);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void initConfig() {
        ActivityConfigUtils.configure(SdkBuilder.getAppKey(),this);
    }
}
