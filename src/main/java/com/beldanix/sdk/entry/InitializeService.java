/*
 * Runs third-party SDK setup on a background worker thread. startInit sends an intent carrying a
 * fixed action and a debug flag. IntentService then hands the intent to onHandleIntent, which
 * checks the action and calls initThirdPartySdks. That method sets up ShareSDK, turns JPush debug
 * mode on or off, starts JPush, and sets the Umeng scenario type.
 */
package com.beldanix.sdk.entry;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;

/**
 * 应用初始化后台服务
 * @ClassName: InitializeService
 */
public class InitializeService extends IntentService {

    public InitializeService() {
        super("InitializeService");
    }

    /**
     * Starts this service to initialize the third-party SDKs.
     * 
     * @see IntentService
     */
    public static void startInit(Context context, boolean debugEnabled) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction("com.beldanix.sdk.entry.action.init");
        // The key "debug" must match the one read in onHandleIntent.
        intent.putExtra("debug", debugEnabled);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the service is restarted, so setup is skipped
        // in that case.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.beldanix.sdk.entry.action.init".equals(action)) {
                // If the extra is missing, debug mode defaults to true.
                boolean debugEnabled = intent.getBooleanExtra("debug", true);
                initThirdPartySdks(debugEnabled);
            }
        }
    }

    private void initThirdPartySdks(boolean debugEnabled){
        //第三方ShareSDK初始化
        ShareSDK.initSDK(this.getApplicationContext());
        //第三方JPush初始化
        JPushInterface.setDebugMode(debugEnabled);
		// setDebugMode is called first so the flag is already set when init runs.
		JPushInterface.init(this.getApplicationContext());
        //第三方友盟初始化
        MobclickAgent.setScenarioType(this.getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
