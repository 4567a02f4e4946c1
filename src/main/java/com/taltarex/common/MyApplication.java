package com.taltarex.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import io.realm.k;
import io.realm.v;

import com.taltarex.db.MigrationHelper;
import com.thirdparty.sdk.core.SdkLifecycle;

public class MyApplication extends Application {

	private static Context appContext;
	private static Handler mainHandler;
	private static int mainThreadId;

	private static Thread mainThread;

	private static MyApplication instance;

	public static boolean debug = false;
	public static String basePath = "/";

	@Override
	public void onCreate() {
		super.onCreate();

		this.mainHandler = new Handler();
		this.appContext = getApplicationContext();
		this.mainThreadId = android.os.Process.myTid();
		this.mainThread = Thread.currentThread();
		instance = this;
		ShareSDK.initSDK(appContext);

        // Set up the default Realm configuration
        k.b(new v(this)
                .a(Constants.REALM_NAME)
                .a(0L)
                .a(new MigrationHelper())
                .a());
	}

	public static void cleanupSdk(Context app) {
		try {
			SdkLifecycle.release(app);
		} catch (Exception e) {
			// ignored
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onTerminate() {
		cleanupSdk(this);
		super.onTerminate();
	}

}
