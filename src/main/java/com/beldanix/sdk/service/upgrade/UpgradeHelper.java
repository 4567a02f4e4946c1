/*
 * Drives the upgrade flows for the downloadable page template and for the app. Each flow posts the
 * installed version to a version endpoint and reads a JSON reply whose "latest" flag decides what
 * happens next. Depending on the flow, the result goes to the web page through
 * MainActivity.mJavaScriptInterface, to a sticky UpgradeEvent on EventBus, to an update screen or
 * dialog, or straight into a download. Page packages are written to AppPaths.downloadDir under
 * AppPaths.templateZipName and passed to CommonPageUpdate, while app packages go through
 * DownloadService. The static downloading flag is shared by the page flows and guards the silent
 * background download, which initCheckVersion can start as a repeating timer on mHandler.
 */
package com.beldanix.sdk.service.upgrade;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.base.helper.AsyncHttpHelper;
import com.beldanix.sdk.base.helper.DownloadService;
import com.beldanix.sdk.base.report.ErrorReporter;
import com.beldanix.sdk.base.utils.FileOpenUtils;
import com.beldanix.sdk.base.utils.NetUtils;
import com.beldanix.sdk.base.utils.UpdateDialog;
import com.beldanix.sdk.base.utils.DownloadNotifier;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.event.UpgradeEvent;
import com.beldanix.sdk.service.sys.SystemService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHelper {
    private static final String TAG = UpgradeHelper.class.getSimpleName();
    /**
     * Lazily created single instance; see getInstance.
     */
    private static UpgradeHelper upgradeHelper;
    public static Boolean RECEIVE = false;
    /**
     * Request code passed to startActivityForResult when manualUpdatePage opens
     * ForceUpdateActivity, so the returning result can be told apart from other requests.
     */
    public static int REQUEST_MANUAL_UPDATE = 1003;
    /**
     * Context for HTTP requests, toasts, dialogs and activity launches; fixed to the activity
     * given on the first getInstance call.
     */
    MainActivity mContext;
    /**
     * True while a page check or page download started here is in flight. downloadTemplateZip
     * refuses to start while it is set, and the timer in runnable stops rescheduling when it finds
     * it set.
     */
    public static boolean downloading = false;
    /**
     * Set once a silent template download has been written and flagged; after that, runnable
     * neither checks nor reposts itself.
     */
    public static boolean silenceUpgradeComplete = false;
    /**
     * Uploads error messages from the failing branches of the page and app flows, tagged with this
     * class name.
     */
    private ErrorReporter exceptionReport;

    private UpgradeHelper(MainActivity context) {
        this.mContext = context;
        exceptionReport = new ErrorReporter(context, TAG);
    }

    /**
     * Double-checked creation: the first caller's activity becomes mContext and later arguments
     * are ignored, so a recreated activity still gets the instance bound to the first one.
     */
    public static UpgradeHelper getInstance(MainActivity context) {
        if (upgradeHelper == null) {
            synchronized (UpgradeHelper.class) {
                if (upgradeHelper == null) {
                    upgradeHelper = new UpgradeHelper(context);
                }
            }
        }
        return upgradeHelper;
    }


    /**
     * Interactive page-template check. It posts the current template version and, on a 200 reply,
     * either shows an already-latest toast or opens ForceUpdateActivity with the returned url and
     * version. downloading is held true only while the request is pending and is cleared in both
     * the success and failure callbacks.
     */
    public void manualUpdatePage() {
        downloading = true;
        AsyncHttpHelper.cancelRequests(mContext);
        String url = AppPaths.getVersionPageUrl();
        JSONObject params = new JSONObject();
        try {
            // If put throws, the body is still sent, just without the version field.
            params.put("version", AppPrefs.getTemplateVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                super.onSuccess(statusCode, headers, responseBytes);
                // Any status other than 200 shows a connection-timeout toast instead of parsing
                // the body.
                if (statusCode == 200) {
                    String result = new String(responseBytes);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getJSONObject("data").getBoolean("latest")) {
                            Toast.makeText(mContext, "已经是最新版", Toast.LENGTH_SHORT).show();
                        } else {
                            // opt returns null for a missing key, so version and url reach the
                            // intent as null when the reply lacks them.
                            String version = (String) jsonObject.getJSONObject("data").opt("version");
                            String url = (String) jsonObject.getJSONObject("data").opt("url");
                            Log.i("old_url", url);
                            Intent intent = new Intent(mContext, ForceUpdateActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("version", version);

                            mContext.startActivityForResult(intent, REQUEST_MANUAL_UPDATE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        downloading = false;
                    }
                } else {
                    Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
                }

                // Runs after both the 200 and the non-200 branches, so the flag is released
                // whether or not parsing succeeded.
                downloading = false;
            }

            @Override
            public void okCallBack(String json) throws Exception {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // Transport failures show a network-error toast and release the flag so a later
                // check can start.
                Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                downloading = false;
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the singleton; the silent-upgrade timer
     * runs there.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Silent-upgrade timer body. While no silent download has completed and nothing is
     * downloading, it fires a background check and reposts itself 60000 ms later. If either flag
     * is set when it runs, it returns without reposting, and the cycle ends until silenceUpgrade
     * posts it again. Example: first posted for t=30 s, it checks at 30 s, 90 s, 150 s and so on,
     * until the download succeeds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!silenceUpgradeComplete && !downloading) {
                updatedTemplate();
                mHandler.postDelayed(this, 60000);
                Log.i("nimbus", "定时更新模版");
            }
        }
    };

    /**
     * Background template check. It posts the current template version and, when data.latest is
     * false, hands the returned url and version to downloadTemplateZip. Unlike manualUpdatePage,
     * it neither cancels other requests nor sets downloading itself, and it has no handling of its
     * own for request failures.
     */
    public void updatedTemplate() {
        String url = AppPaths.getVersionPageUrl();
        JSONObject params = new JSONObject();
        try {
            params.put("version", AppPrefs.getTemplateVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
            }

            @Override
            public void okCallBack(String json) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.getJSONObject("data").getBoolean("latest")) {
                        String version = (String) jsonObject.getJSONObject("data").opt("version");
                        String url = (String) jsonObject.getJSONObject("data").opt("url");
                        Log.i("old_url", url);
                        downloadTemplateZip(url, version);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves a template package without unpacking it. The check-then-set of downloading lets only
     * one download run at a time; a call made while one is pending logs and returns. On success,
     * CommonPageUpdate records the version as downloaded and silenceUpgradeComplete stops the
     * timer.
     */
    private void downloadTemplateZip(String stringUrl, String version) {
        if (!downloading) {
            downloading = true;
        } else {
            Log.i("nimbus", "downloadTemplateZip: 正在下载中");
            return;
        }
        AsyncHttpHelper.getText(stringUrl, new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                super.onSuccess(statusCode, headers, responseBytes);
                File fileDir = new File(AppPaths.downloadDir);
                // If the folder still cannot be created, FileOutputStream throws and the catch
                // below leaves silenceUpgradeComplete false.
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // upgradePage writes the same file name, so whichever download finishes last
                // replaces the other's zip.
                File file = new File(fileDir, AppPaths.templateZipName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(responseBytes);
                    fos.flush();
                    fos.close();
                    Log.i("maplecare", "静默升级完成" + version);
                    CommonPageUpdate.updateDownFinishToTempFlag(version);
                    // Set only after the write and the version flag both succeed, so after a
                    // failed write the next timer run checks again.
                    silenceUpgradeComplete = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so a write error does not block later downloads.
                    downloading = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // A network failure only releases the flag; the next timer run, if still
                // scheduled, checks again.
                downloading = false;
                Log.i("update", "静默升级失败");
            }

            @Override
            public void okCallBack(String json) throws Exception {

            }
        });
    }


    /**
     * 升级页面
     */
    public void upgradePage(String version, String url) {
        // Forced page upgrade. It downloads the package at url, writes it over the template zip,
        // unpacks it through CommonPageUpdate, records the version, and tells the page
        // DOWNLOAD_COMPLETE. Each exception type maps to its own SYS_RESULT 305 message (download,
        // unzip or parameter error) plus an uploaded log, and downloading is cleared in finally
        // either way.
        AsyncHttpHelper.cancelRequests(mContext);
        downloading = true;
        Log.i("nimbus", "upgradePage: 开始下载");
        AsyncHttpHelper.getText(url, new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                File fileDir = new File(AppPaths.downloadDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File file = new File(fileDir, AppPaths.templateZipName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(responseBytes);
                    fos.flush();
                    fos.close();
                    Log.i("maplecare", "更新包下载完成" + version);
                    // Unzipping runs before the version flag, so the version is recorded only when
                    // extraction did not throw ZipException.
                    CommonPageUpdate.upZipPage();
                    CommonPageUpdate.upgradePageDownloadFinishFlag(version);
                    JSONObject params = new JSONObject();
                    params.put("type", "page");
                    // The "type": "page" entry lets the page tell this completion apart from
                    // upgradeApp's, which sends "type": "app".
                    MainActivity.mJavaScriptInterface.callJs("DOWNLOAD_COMPLETE", 0, "下载完成", params);
                } catch (IOException e) {
                    exceptionReport.uploadLog("更新资源包 " + e.getMessage());
                    e.printStackTrace();
                    MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "下载失败");
                } catch (ZipException e) {
                    MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "解压失败");
                    exceptionReport.uploadLog("解压失败 " + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "参数错误");
                    exceptionReport.uploadLog(e.getMessage());
                    e.printStackTrace();
                } finally {
                    downloading = false;
                }
            }

            @Override
            public void okCallBack(String json) throws Exception {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                Log.i("nimbus", "onFailure: 下载失败");
                // Reports a request failure with the same 305 code and text used for a write
                // error.
                MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "下载失败");
                downloading = false;
            }
        });
    }

    /**
     * Starts the APK download through DownloadService with a callback that sends DOWNLOAD_COMPLETE
     * with type app to the page; the downloading flag is not involved.
     */
    public void upgradeApp(String url) {
        DownloadService.start(mContext, url, () -> {
            JSONObject params = new JSONObject();
            try {
                params.put("type", "app");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.mJavaScriptInterface.callJs("DOWNLOAD_COMPLETE", 0, "下载完成", params);

        });
    }


    /**
     * Native app-version check. It posts the installed app version and, when data.latest is false
     * and a network is available, shows an UpdateDialog with the returned version, description,
     * url and force flag, backed by a DownloadNotifier. A latest reply or a parse error produces
     * no message to the user.
     */
    public void checkVersion() {
        String url = AppPaths.getVersionAppUrl();
        AsyncHttpHelper.ResponseCallback responseCallback = new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                super.onSuccess(statusCode, headers, responseBytes);
                String json = new String(responseBytes);
                try {
                    JSONObject content = new JSONObject(json);
                    content.optInt("code", 0);
                    JSONObject datas = content.getJSONObject("data");
                    if (datas != null) {
                        if (!datas.getBoolean("latest")) {
                            String desc = datas.getString("desc");
                            String downUrl = datas.getString("url");
                            String latestVersion = datas.getString("latestVersion");
                            boolean force = datas.getBoolean("force");
                            // Checked against the application context rather than the activity;
                            // with no network, the dialog is simply not shown.
                            if (NetUtils.isNetworkAvailable(SdkBuilder.getAppContext())) {
                                UpdateDialog updateDialog = new UpdateDialog(mContext, new DownloadNotifier(mContext, "notification"),
                                        latestVersion, desc, downUrl, force);
                                updateDialog.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void okCallBack(String json) throws Exception {

            }
        };

        JSONObject params = new JSONObject();
        try {
            params.put("version", SystemService.getAppVersion(mContext));
            // The request is sent from inside the try, so a failed put skips the request entirely.
            AsyncHttpHelper.postJson(mContext, url, params.toString(), responseCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消升级
     */
    public void cancelUpgrade(boolean isForce, String type) {
        // Only a forced page upgrade cancels in-flight requests for mContext; app downloads and
        // optional page upgrades keep running.
        if ("page".equals(type) && isForce) {
            AsyncHttpHelper.cancelRequests(mContext);
        }
    }


    /**
     * Web-triggered page check. It sends the template version, token and device android, then
     * answers through the JavaScript bridge. The page gets SYS_RESULT 302 when already latest, or
     * otherwise UPGRADE_MESSAGE with an UpgradeEvent holding type, version and url and null for
     * the other fields. Parse errors give 305 and an uploaded log.
     */
    public void manualUpgradePage(String token) {
        String url = AppPaths.getVersionPageUrl();
        JSONObject params = new JSONObject();
        try {
            params.put("version", AppPrefs.getTemplateVersion());
            params.put("token", token);
            params.put("device", "android");
            Log.i(TAG, "manualUpgradePage: " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String json) throws Exception {
                Log.i("nimbus", "manualUpgradePage: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getJSONObject("data").getBoolean("latest")) {
                        MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 302, "最新的资源包");
                    } else {
                        String version = (String) jsonObject.getJSONObject("data").opt("version");
                        String file_url = (String) jsonObject.getJSONObject("data").opt("url");
                        String type = (String) jsonObject.getJSONObject("data").opt("type");
                        Log.i("old_url", file_url);
                        UpgradeEvent upgradeEvent = new UpgradeEvent(type, version, null, null, file_url, null);
                        MainActivity.mJavaScriptInterface.callJs("UPGRADE_MESSAGE", 0, "升级消息", upgradeEvent.toJson());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "数据解析异常");
                    exceptionReport.uploadLog("数据解析异常 " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // Request failures are logged remotely with the status code and error message, and
                // reported to the page as 305.
                exceptionReport.uploadLog("请求资源包升级接口失败" + statusCode + error.getMessage());
                MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 305, "下载失败");
            }
        });
    }


    /**
     * Web-triggered app check, using the same request shape as manualUpgradePage against the app
     * endpoint with the installed app version. A newer app becomes an UPGRADE_MESSAGE with every
     * UpgradeEvent field filled, and an up-to-date app gives SYS_RESULT 303. A request failure
     * gives 304, while a parse error is only logged, with no reply to the page.
     */
    public void manualUpgradeApp(String token) {
        String url = AppPaths.getVersionAppUrl();
        JSONObject params = new JSONObject();
        try {
            params.put("version", SystemService.getAppVersion(mContext));
            params.put("token", token);
            params.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String json) throws Exception {
                Log.i("nimbus", "manualUpgradeApp: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                    if (jsonObject != null) {
                        if (!jsonObject.getBoolean("latest")) {
                            String desc = jsonObject.getString("desc");
                            String downUrl = jsonObject.getString("url");
                            String latestVersion = jsonObject.getString("latestVersion");
                            Boolean force = jsonObject.getBoolean("force");
                            String type = jsonObject.getString("type");
                            // getString throws JSONException when "future" is absent, so such a
                            // reply lands in the catch and the page receives nothing.
                            String futureUpdate = jsonObject.getString("future");
                            UpgradeEvent upgradeEvent = new UpgradeEvent(type, latestVersion, force, desc, downUrl, futureUpdate);
                            MainActivity.mJavaScriptInterface.callJs("UPGRADE_MESSAGE", 0, "升级消息", upgradeEvent.toJson());
                        } else {
                            MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 303, "最新的app");
                        }
                    }
                } catch (JSONException e) {
                    exceptionReport.uploadLog(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                exceptionReport.uploadLog("请求资源包升级接口失败" + statusCode + error.getMessage());
                MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 304, "下载失败");
            }
        });
    }

    /**
     * 初始化检测升级接口
     */
    public void initCheckVersion() {
        // Startup check that sends both the page and app versions to one endpoint. A newer app or
        // a forced page posts a sticky UpgradeEvent, while an optional page update or an
        // up-to-date reply starts the silent timer instead. Example: latest false, type page and
        // isForce false lead to silenceUpgrade, while isForce true posts the event with version
        // and url. A type other than app or page does nothing.
        String url = AppPaths.getCheckVersionUrl();
        JSONObject params = new JSONObject();
        try {
            params.put("pageVersion", AppPrefs.getTemplateVersion());
            // The app version comes from AppPrefs here, whereas checkVersion and manualUpgradeApp
            // ask SystemService.
            params.put("appVersion", AppPrefs.getAppVersion());
            params.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String json) throws Exception {
                JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                if (!Boolean.valueOf(jsonObject.getBoolean("latest"))) {
                    String type = jsonObject.getString("type");
                    String url = jsonObject.optString("url");
                    if ("app".equals(type)) {
                        String latestVersion = jsonObject.getString("latestVersion");
                        Boolean force = jsonObject.getBoolean("force");
                        String desc = jsonObject.getString("desc");
                        String futureUpdate = jsonObject.getString("future");
                        // postSticky keeps the event on the bus, so a subscriber that registers
                        // after this reply still receives it.
                        EventBus.getDefault().postSticky(new UpgradeEvent(type, latestVersion, force, desc, url, futureUpdate));
                    } else if ("page".equals(type)) {
                        // The page branch reads isForce and version, where the app branch reads
                        // force and latestVersion.
                        Boolean force = jsonObject.getBoolean("isForce");
                        String version = jsonObject.getString("version");
                        if (force) {
                            EventBus.getDefault().postSticky(new UpgradeEvent(type, version, force, null, url, null));
                        } else {
                            silenceUpgrade();
                        }
                    }
                } else {
                    silenceUpgrade();
                }
            }
        });
    }

    /**
     * Starts the silent cycle only on Wi-Fi, with the first run 30000 ms later; on other networks
     * nothing is scheduled for this call.
     */
    private void silenceUpgrade() {
        if (NetUtils.isWifiConnected(mContext)) {
            mHandler.postDelayed(runnable, 30000);
        }
    }

    /**
     * Dispatches a confirmed upgrade by type and ignores any other type; version is used only by
     * page upgrades.
     */
    public void upgrade(String type, String version, String url) {
        if ("page".equals(type)) {
            upgradePage(version, url);
        } else if ("app".equals(type)) {
            upgradeApp(url);
        }
    }

    /**
     * Page checks are refused with a still-initialising toast while AppPaths.showSplash is set;
     * app checks are not gated.
     */
    public void manualUpgrade(String type, String token) {
        if ("app".equals(type)) {
            manualUpgradeApp(token);
        } else if ("page".equals(type)) {
            if (AppPaths.showSplash){
                Toast.makeText(mContext, "正在初始化中,请稍后再试", Toast.LENGTH_SHORT).show();
            }else{
                manualUpgradePage(token);
            }
        }
    }

    /**
     * Acts on a finished download by type: installs the APK saved at DownloadService.apkPath for
     * app, or restarts the app for page.
     */
    public void downloadedConfirm(String type) {
        if ("app".equals(type)) {
            DownloadService.installApk(mContext, new File(DownloadService.apkPath));
        } else if ("page".equals(type)) {
            SystemService.restartApp();
        }
    }


    /**
     * Pad-specific app update. It posts the version name with a type chosen by
     * RunConstants.runMode: bizpad for LOCAL, servicepad for SERVICE, and omitted for any other
     * mode. Unlike the other replies, latest and url are read from the top-level object, not from
     * data. A newer build is downloaded and installed straight away, with no prompt and no message
     * to the page.
     */
    public void manualUpgradeBigPad() {
        String url = AppPaths.getBigPadAppUrl();
        JSONObject params = new JSONObject();
        try {
            params.put("version", FileOpenUtils.getVersionName(mContext));
            if (RunConstants.runMode == RunConstants.RunMode.LOCAL) {
                params.put("type", "bizpad");
            } else if (RunConstants.runMode == RunConstants.RunMode.SERVICE) {
                params.put("type", "servicepad");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpHelper.postJson(mContext, url, params.toString(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String json) throws Exception {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("latest")) {
                    Toast.makeText(mContext, "当前是最新的", Toast.LENGTH_SHORT).show();
                } else {
                    DownloadService.start(mContext, jsonObject.getString("url"), () -> {
                        DownloadService.installApk(mContext, new File(DownloadService.apkPath));
                    });
                }
            }
        });
    }
}
