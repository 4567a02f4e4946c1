/*
 * Sets up process-wide state. onCreate stores the app context, a main Handler, the main thread and
 * its id in static fields. It then initialises ShareSDK and makes the default Realm use
 * Constants.REALM_NAME, schema 0 and MigrationHelper. Finally it starts the SDK in APP mode on the
 * bundle's index.html under the files folder. onTerminate releases the SDK through cleanupSdk
 * before calling the base class.
 */
package com.taltarex.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.constant.RunConstants;
import com.taltarex.db.MigrationHelper;
import com.thirdparty.sdk.core.SdkLifecycle;

public class MyApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getAppContext must not be called earlier in the process
	 * lifetime.
	 */
	private static Context appContext;
	private static Handler mainHandler;
	private static int mainThreadId;

	private static Thread mainThread;

	private static MyApplication instance;

	public static boolean debug = false;
	public static String basePath = "/";

	/** The page bundle in assets/ and the version it ships with. */
	private static final String PAGE_BUNDLE = "eastnb";
	private static final String PAGE_VERSION = "1.0.0";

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
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this)
                .name(Constants.REALM_NAME)
                .schemaVersion(0L)
                .migration(new MigrationHelper())
                .build());

		startSdk();
	}

	/**
	 * Runs the SDK as the app itself: the page bundle assets/eastnb is copied under the files
	 * folder and its index page is the start page.
	 */
	private void startSdk() {
		String filesDir = getFilesDir().getAbsolutePath() + "/";
		String pageDir = filesDir + "page/";
		String indexUrl = "file://" + pageDir + PAGE_BUNDLE + "/index.html";
		SdkBuilder.getInstance(this)
				.setRunMode(RunConstants.RunMode.APP, null)
				.setEnvironment(RunConstants.Environment.PRO.name())
				.setAppConfig(indexUrl, indexUrl, null, pageDir, filesDir + "download/", "template.zip",
						PAGE_BUNDLE, "url", "/", filesDir + "temp/")
				.setExtraInfo(PAGE_VERSION)
				.start();
	}

	public static void cleanupSdk(Context app) {
		try {
			// Any exception from release is swallowed, so onTerminate still reaches
			// super.onTerminate.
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
