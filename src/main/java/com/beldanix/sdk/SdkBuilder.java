/*
 * Holds the SDK's process-wide configuration in static fields and in the constant holders it
 * writes to, and starts the SDK from that configuration. A host gets the single instance from
 * getInstance, chains setters that each return that instance, and then calls start. start reads
 * the run mode and the auto-update flag at call time, so setRunMode and setAutoUpdate must run
 * before it. start always ends by setting up the X5 web view core, whose callback stores the
 * result in AppPrefs.
 */
package com.beldanix.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.constant.StartImages;
import com.beldanix.sdk.constant.ThirdPartyKeys;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.InitializeService;

import io.realm.Realm;

public class SdkBuilder {

    /**
     * Only the constructor assigns this, so it holds the context passed to the first getInstance
     * call. The static getter gives that context to code that has no reference to the builder.
     */
    private static Context appContext = null;
    private static String baseUrl = null;
    private static boolean baseUrlSet = false;
    private static String appKey = null;
    private static SdkBuilder instance = null;
    public static boolean enabled = false;

    private SdkBuilder(Context context) {
        appContext = context;
    }

    /**
     * Branches on RunConstants.runMode as it is now. APP mode starts InitializeService with
     * debugEnabled, LOCAL mode initialises Realm on the stored context, and any other mode does
     * neither. Every mode then sets up the web core.
     */
    public void start() {
        if (RunConstants.runMode == RunConstants.RunMode.APP) {
            InitializeService.startInit(appContext, RunConstants.debugEnabled);
        }
        if (RunConstants.runMode == RunConstants.RunMode.LOCAL) {
            Realm.init(appContext);
        }

        initTbsX5();

    }


    private void initTbsX5() {
        Log.i("CoreSdk", "初始化" + QbSdk.isTbsCoreInited());
        Log.i("CoreSdk", "initTbsX5: ");
        // The callback only reports back. Outside APP mode it shows a toast with the load result,
        // and in every mode it saves isTbsCoreInited to AppPrefs for later reads.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5內核初始化完成的回调
                if (RunConstants.runMode != RunConstants.RunMode.APP) {
                    Toast.makeText(appContext, "webView初始化状态 " + x5Loaded, Toast.LENGTH_SHORT).show();
                }
                AppPrefs.setTbsInited(QbSdk.isTbsCoreInited());
            }

            @Override
            public void onCoreInitFinished() {
                //x5核心加载完成时调用
            }
        };

        //x5内核初始化接口
        QbSdk.initX5Environment(appContext, cb);

    }

    /**
     * Creates the singleton on the first call only. Later calls ignore their context argument, so
     * the first caller decides which context the SDK keeps.
     */
    public static SdkBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new SdkBuilder(context);
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }


    /**
     * A null or empty value is ignored and the previous URL is kept. The method returns the static
     * instance rather than this; the two are the same object whenever the builder came from
     * getInstance.
     */
    public SdkBuilder setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            baseUrlSet = true;
            SdkBuilder.baseUrl = baseUrl;
        }
        return instance;
    }

    public SdkBuilder setAppKey(String appKey) {
        SdkBuilder.appKey = appKey;
        return instance;
    }

    public SdkBuilder setShareKeys(String wxAppId, String qqAppId) {
        ThirdPartyKeys.wxAppId = wxAppId;
        ThirdPartyKeys.qqAppId = qqAppId;
        return instance;
    }

    /**
     * The string must match a RunConstants.Environment constant name exactly. Otherwise valueOf
     * throws IllegalArgumentException, or NullPointerException for null, before the environment is
     * changed.
     */
    public SdkBuilder setEnvironment(String env) {
        RunConstants.Environment e = RunConstants.Environment.valueOf(env);
        RunConstants.setEnvironment(e);
        return instance;
    }

    /**
     * Copies each argument into the matching static AppPaths field without checks, so a null
     * argument replaces the earlier value with null. AppPaths.baseUrl is a separate field from the
     * URL kept by setBaseUrl.
     */
    public SdkBuilder setAppConfig(String baseUrl
            , String versionPageUrl
            , String versionAppUrl
            , String pageDir
            , String downloadDir
            , String templateZipName
            , String sdkTag
            , String urlParamKey
            , String pathSeparator
            , String tempDir) {
        AppPaths.baseUrl = baseUrl;
        AppPaths.versionPageUrl = versionPageUrl;
        AppPaths.versionAppUrl = versionAppUrl;
        AppPaths.pageDir = pageDir;
        AppPaths.downloadDir = downloadDir;
        AppPaths.templateZipName = templateZipName;
        AppPaths.sdkTag = sdkTag;
        AppPaths.urlParamKey = urlParamKey;
        AppPaths.pathSeparator = pathSeparator;
        AppPaths.tempDir = tempDir;
        return instance;
    }

    public SdkBuilder setExtraInfo(String url) {
        AppPaths.bigPadAppUrl = url;

        return instance;
    }

    /**
     * A null drawable leaves the current StartImages value in place, so a caller can replace just
     * one of the three images.
     */
    public SdkBuilder setIcons(Drawable welcome, Drawable splash1, Drawable splash2) {
        if (welcome != null) StartImages.welcomeDrawable = welcome;

        if (splash1 != null) StartImages.splash1Drawable = splash1;
        if (splash2 != null) StartImages.splash2Drawable = splash2;
        return instance;
    }

    /**
     * The run mode is always replaced, but the URL goes through setBaseUrl, so an empty URL keeps
     * the previous one. Call this before start, which branches on the mode.
     */
    public SdkBuilder setRunMode(RunConstants.RunMode runMode, String baseUrl) {
        RunConstants.runMode = runMode;
        setBaseUrl(baseUrl);
        return instance;
    }

    /**
     * The flag goes into RunConstants.debugEnabled, which start passes to InitializeService only
     * in APP mode.
     */
    public SdkBuilder setAutoUpdate(boolean debug) {
        RunConstants.debugEnabled = debug;
        return instance;
    }

}
