/*
 * Holds the SDK's file locations, update flags and server endpoint URLs as static members shared
 * across the app. The three directory fields are built once, when the class is first loaded, from
 * the app context that SdkBuilder returns, so that context must be available before any member
 * here is first touched. The get methods instead rebuild their URL on every call by appending a
 * fixed endpoint to AppPrefs.getApiUrl(), so they follow whatever API base that returns at the
 * time.
 */
package com.beldanix.sdk.constant;

import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.download.AppPrefs;

public class AppPaths {
    /**
     * Each directory ends with a separator, so a file name can be appended directly, e.g. pageDir
     * + templateZipName.
     */
    public static String pageDir = SdkBuilder.getAppContext().getFilesDir().getAbsolutePath() + "/page/";
    public static String tempDir = SdkBuilder.getAppContext().getFilesDir().getAbsolutePath() + "/temp/";
    public static String downloadDir = SdkBuilder.getAppContext().getFilesDir().getAbsolutePath() + "/download/";
    public static String baseUrl;
    public static String uptokenUrl;
    public static String versionPageUrl;
    public static String versionAppUrl;
    public static String bigPadAppUrl;
    public static String checkVersionUrl;

    public static String templateZipName = "template.zip";

    public static String sdkTag = "eastnb";    //SDK版本
    public static String urlParamKey = "url";

    public static String pathSeparator = "/";
    public static boolean skipUpdate = false;  //是否跳过更新
    public static boolean forceUpdate = false; //是否强制全量更新
    public static boolean showSplash = false;  //是否强制显示启动页面

    public static String getWelcomeUrl(){
        return AppPrefs.getApiUrl() + "getWelcome";
    }

    public static String getVersionPageUrl(){
        return AppPrefs.getApiUrl() + "version.page";
    }

    public static String getVersionAppUrl(){
        return AppPrefs.getApiUrl() + "version.app";
    }

    public static String getBigPadAppUrl(){
        return AppPrefs.getApiUrl() + "bigPad.app";
    }

    public static String getCheckVersionUrl(){
        return AppPrefs.getApiUrl() + "checkVersion";
    }

    public static String getUptokenUrl(){
        return AppPrefs.getApiUrl() + "qiniu/uptokenV2";
    }
}
