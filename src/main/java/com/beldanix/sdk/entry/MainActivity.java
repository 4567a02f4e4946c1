/*
 * Hosts the SDK's web view screen. Depending on RunConstants.runMode it applies a theme and
 * orientation, then either loads a remote base URL directly or requests storage permission,
 * refreshes the local asset package and builds a web view with a JsBridge registered as
 * "beldanix". Push and deep-link intents read in onCreate set static AppPaths fields before
 * anything loads, while intents that arrive later become hash-fragment loads of the version page.
 * Results from camera, gallery, crop, scan, pay and file-chooser screens return through
 * onActivityResult and reach the page as onTsEvent JavaScript calls, with picked images uploaded
 * using a token fetched over HTTP. Static mContext and mJavaScriptInterface expose the latest
 * instance and bridge, and setupWebView must have run before handlers that read webControl.
 */
package com.beldanix.sdk.entry;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.helper.AsyncHttpHelper;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;
import com.beldanix.sdk.base.utils.FileOpenUtils;
import com.beldanix.sdk.base.utils.NetUtils;
import com.beldanix.sdk.bridge.JsBridge;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.download.PermissionHelper;
import com.beldanix.sdk.download.WebViewHelper;
import com.beldanix.sdk.service.camera.CameraService;
import com.beldanix.sdk.service.scan.ScanActivity;
import com.beldanix.sdk.service.upgrade.CommonPageUpdate;
import com.beldanix.sdk.service.upgrade.CopyAssetToSdTask;
import com.beldanix.sdk.service.upgrade.UpgradeHelper;
import com.beldanix.sdk.view.EventPool;
import com.beldanix.sdk.view.WebControl;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.leolin.shortcutbadger.ShortcutBadger;

import net.lingala.zip4j.exception.ZipException;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Assigned in onCreate to the instance being created; restart() and the upload callback rely
     * on it, so they must only run after some onCreate has set it.
     */
    public static MainActivity mContext;

    /**
     * A RESULT_OK with this request code makes onActivityResult rebuild the web view through
     * setupWebView.
     */
    public static final int REQUEST_FORCE_UPDATE = 0x393;
    /**
     * Besides coming back from another activity, this code is reused by onNewIntent to route an
     * intent carrying a "result" extra into the pay branch of onActivityResult.
     */
    public static final int REQUEST_WEICHAT_PAY = 0x73;

    /**
     * 用于其他Activity中反馈文件选择的处理
     */
    private WebControl webControl;
    /**
     * Created only in setupWebView outside remote mode, so in REMOTE mode it holds whatever an
     * earlier instance left, possibly null; onKeyDown checks it for null before use.
     */
    public static JsBridge mJavaScriptInterface;
    /**
     * Captured from SdkBuilder.getBaseUrl() in onCreate; remoteMode tells setupWebView to load
     * this URL instead of registering the bridge.
     */
    private String remoteUrl;
    private boolean remoteMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before applyTheme so hideOption's Toast and other static users have a context
        // during setup.
        mContext = this;

        // The theme is applied here because setupWebView calls setContentView later, and the theme
        // must be set before the content view.
        applyTheme();
        // Intents are parsed before any web view exists, so AppPaths.skipUpdate, forceUpdate and
        // the URLs they carry are set before initResources or setupWebView run.
        handleIntents();

        // Remote mode skips the permission request and asset handling and only builds the web
        // view, which then loads remoteUrl.
        if (RunConstants.runMode == RunConstants.RunMode.REMOTE) {
            remoteMode = true;
            remoteUrl = SdkBuilder.getBaseUrl();
            setupWebView();
        } else {
            // The permission request returns immediately, so initResources runs without waiting;
            // denials are only reported by dialogs in onRequestPermissionsResult.
            PermissionHelper.requestStoragePermissions(this);
            initResources();
        }
    }

    /**
     * Three cases: on first run it only clears the first-run flag; if the stored welcome URL
     * equals AppPaths.versionPageUrl and the TBS flag is set, the system UI flags and translucent
     * format are applied, and only below API 19; otherwise a long Toast says the resource package
     * or x5 kernel is not ready. Called from applyTheme for SERVICE and LOCAL modes.
     */
    public void hideOption() {
        //设置隐藏虚拟按钮
        if (AppPrefs.getRefKeyFirsted()) {
            AppPrefs.setRefKeyFirsted(false);
        } else if (AppPrefs.getWelcomeUrl().equals(AppPaths.versionPageUrl) && AppPrefs.isTbsInited()) {
            int version = Build.VERSION.SDK_INT;
            // 仅在 API 19 以下设置系统界面标志
            if (version < 19) {
                getWindow().getDecorView().setSystemUiVisibility(8);
                getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
        } else {
            Toast.makeText(mContext, "资源包未复制完成 或 x5内核未初始化完成", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * APP and REMOTE use MyAppTheme and clear notifications and the badge; SERVICE and LOCAL use
     * FullTheme and run hideOption. LOCAL configures the activity from the stored orientation,
     * while the other three pass SdkBuilder.getAppKey().
     */
    private void applyTheme() {
        switch (RunConstants.runMode) {
            case APP:
                setTheme(AppResources.Style.MyAppTheme);
                ActivityConfigUtils.configure(SdkBuilder.getAppKey(), this);
                clearNotifications();
                break;
            case SERVICE:
                setTheme(AppResources.Style.FullTheme);
                hideOption();
                ActivityConfigUtils.configure(SdkBuilder.getAppKey(), this);
                break;
            case LOCAL:
                setTheme(AppResources.Style.FullTheme);
                hideOption();
                ActivityConfigUtils.configure(AppPrefs.getOrientation(), this);
                break;
            case REMOTE:
                setTheme(AppResources.Style.MyAppTheme);
                ActivityConfigUtils.configure(SdkBuilder.getAppKey(), this);
                clearNotifications();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the launcher badge and the stored badge count to zero, then cancels every
     * notification posted by this app; onNewIntent repeats this for each new intent.
     */
    private void clearNotifications() {
        ShortcutBadger.removeCount(this);
        AppPrefs.setBadgerCount(0);
        //noinspection ConstantConditions
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Both handlers read getIntent(), so they only see the intent that created this instance;
     * later intents go to onNewIntent.
     */
    private void handleIntents() {
        handleViewIntent();
        handlePushIntent();
    }

    /**
     * Handles a push that started the app: a "url" extra that splits into exactly two parts on '#'
     * sets forceUpdate and stores the second part as AppPaths.uptokenUrl. Example: "page#abc"
     * stores "abc", while "a#b#c" or a URL without '#' changes nothing.
     */
    private void handlePushIntent() {
        Intent intent = getIntent();
        if ("com.beldanix.sdk.service.push.MyJPushReceiver".equals(intent.getAction())) {
            Log.i("jPush", "程序未启动,存在JPushMessage");
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                Log.i("jPush url:", url);
            }
            if (!TextUtils.isEmpty(url) && url.split("#").length == 2) {
                AppPaths.forceUpdate = true;
                AppPaths.uptokenUrl = url.split("#")[1];
            }
        }
    }

    private void handleViewIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Logged on every creation, whatever the intent's action.
        Log.i("beldanix", "外部链接打开APP");

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            // String.split drops trailing empty strings, so "x#" yields one part and is ignored,
            // while "#y" yields two and sets checkVersionUrl to "y".
            if (uri != null && uri.toString().split("#").length == 2) {
                AppPaths.skipUpdate = true;

                AppPaths.checkVersionUrl = uri.toString().split("#")[1];
                Log.i("beldanix", uri.toString());
            }
        }
    }

    /**
     * 推送或外部链接打开APP时加载对应页面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the running activity receives a new intent; webControl must already exist
        // because its webView is read without a null check on webControl itself.
        clearNotifications();
        if (webControl.webView != null) {
            String action = intent.getAction();
            if ("com.beldanix.sdk.service.push.MyJPushReceiver".equals(action)) {
                Log.i("jPush", "程序正在运行,存在JPushMessage");
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url) && url.split("#").length == 2) {
                    // Only the pushed URL's fragment is kept and re-based onto the version page:
                    // "any#home" loads versionPageUrl + "#home".
                    String changeUrl = AppPaths.versionPageUrl + "#" + url.split("#")[1];
                    webControl.webView.loadUrl(changeUrl);
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null && uri.toString().split("#").length == 2) {
                    String changeUrl = AppPaths.versionPageUrl + "#" + uri.toString().split("#")[1];
                    webControl.webView.loadUrl(changeUrl);
                }
            } else if (intent.hasExtra("result")) {
                // An intent with neither the push nor the view action but carrying "result" is
                // treated as a pay result with RESULT_OK.
                onActivityResult(REQUEST_WEICHAT_PAY, RESULT_OK, intent);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay branch ignores resultCode and reads data.getExtras(), so data must be non-null
        // with extras; the value is wrapped as event PAY_RESULT with type WEIXIN and sent to the
        // page's onTsEvent.
        if (requestCode == REQUEST_WEICHAT_PAY) {
            try {
                JSONObject resultJson = new JSONObject();

                resultJson.put("type", "WEIXIN");
                resultJson.put("result", data.getExtras().get("result"));

                JSONObject j = new JSONObject();
                j.put("event", "PAY_RESULT");
                j.put("data", resultJson);
                String jsStr = String.format("javascript: onTsEvent('%s')", j.toString());
                mJavaScriptInterface.callJs(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CameraService.MSG_CHOOSE_CAMERA && resultCode == RESULT_OK) {
            // Camera capture is read from the fixed file othertmpimg.jpg under
            // CameraService.mSdcardPath; the stored image request id lets the page match this
            // IMAGE_GET event to its request.
            String imagePath;
            imagePath = CameraService.mSdcardPath + "othertmpimg.jpg";
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("requestId", AppPrefs.getImageRequestId());
                resultJson.put("imagePath", "file://" + imagePath);

                JSONObject j = new JSONObject();
                j.put("event", "IMAGE_GET");
                j.put("data", resultJson);
                String jsStr = String.format("javascript: onTsEvent('%s')", j.toString());
                mJavaScriptInterface.callJs(jsStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CameraService.MSG_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            // Gallery selection uses the fixed file tmpimg.jpg but otherwise sends the same
            // IMAGE_GET payload as the camera branch.
            String imagePath;
            imagePath = CameraService.mSdcardPath + "tmpimg.jpg";
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("requestId", AppPrefs.getImageRequestId());
                resultJson.put("imagePath", "file://" + imagePath);

                JSONObject j = new JSONObject();
                j.put("event", "IMAGE_GET");
                j.put("data", resultJson);
                String jsStr = String.format("javascript: onTsEvent('%s')", j.toString());
                mJavaScriptInterface.callJs(jsStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_FORCE_UPDATE && resultCode == RESULT_OK) {
            // setupWebView creates a new WebControl and replaces the content view, so the page is
            // rebuilt after a forced update.
            setupWebView();
        } else if (requestCode == UpgradeHelper.REQUEST_MANUAL_UPDATE && resultCode == RESULT_OK) {
            // After a manual update this instance finishes and MainActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above it in the task.
            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();

            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        } else if (requestCode == ScanActivity.REQUEST_SCAN && resultCode == RESULT_OK) {
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("content", data.getExtras().get("content"));

                JSONObject j = new JSONObject();
                j.put("event", "SCAN_GET");
                j.put("data", resultJson);
                // Scan content may hold backslashes or quotes, so backslashes are doubled first
                // and single quotes then prefixed with one, keeping the single-quoted JS literal
                // intact; reversing the order would double the backslashes added for quotes.
                // Example: it's becomes it\'s.
                String jsStr = String.format("javascript: onTsEvent('%s')", j.toString().replace("\\", "\\\\").replace("'", "\\'"));
                mJavaScriptInterface.callJs(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            // Exactly one photo goes to cropping, whose result returns under UCrop.REQUEST_CROP
            // and is uploaded; two or more are uploaded uncropped one by one; an empty list
            // uploads nothing; a missing list shows the invalid-image Toast.
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (selectedPhotos != null) {
                if (selectedPhotos.size() == 1) {
                    CameraService.cropPhoto(this, selectedPhotos.get(0));
                } else {
                    for (String imgUrl : selectedPhotos) {
                        uploadImageToQiNiu(mContext, Uri.fromFile(new File(imgUrl)), null);
                    }
                }
            } else {
                Toast.makeText(this, "图片无效", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // A null output URI means nothing is uploaded and the page gets no event.
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                uploadImageToQiNiu(mContext, resultUri, null);
            }
        } else if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                if (webControl.uploadMessage != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    webControl.uploadMessage.onReceiveValue(result);
                    webControl.uploadMessage = null;
                }

                if (webControl.uploadMessageArray != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    webControl.uploadMessageArray.onReceiveValue(new Uri[]{result});
                    webControl.uploadMessageArray = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (webControl.uploadMessage != null) {
                    webControl.uploadMessage.onReceiveValue(null);
                    webControl.uploadMessage = null;
                }

                if (webControl.uploadMessageArray != null) {
                    webControl.uploadMessageArray.onReceiveValue(null);
                    webControl.uploadMessageArray = null;
                }
            }
        }

    }

    /**
     * 上传图片的文件
     */
    public void uploadImageToQiNiu(final Context context, final Uri resultUri, final String filename) {
        // Two steps: an empty JSON object is posted to AppPaths.getUptokenUrl() and data.uptoken
        // is read from the reply, then the file at resultUri.getPath() is uploaded with that token
        // under the given key. An empty reply or token stops silently, while a missing "data" or
        // "uptoken" field throws out of okCallBack. Upload completion is moved to the UI thread
        // because it calls the bridge and shows Toasts.
        AsyncHttpHelper.postJson(
                context, AppPaths.getUptokenUrl(),
                new JSONObject().toString(),
                new AsyncHttpHelper.ResponseCallback() {
                    @Override
                    public void okCallBack(String response) throws Exception {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            String token = data.getString("uptoken");

                            if (!TextUtils.isEmpty(token)) {
                                // A null RunConstants.uploadHost uses UploadManager defaults;
                                // otherwise uploads go over plain HTTP to that single fixed host.
                                UploadManager uploadManager = RunConstants.uploadHost == null ? new UploadManager()
                                        : new UploadManager(new Configuration.Builder().useHttps(false)
                                        .zone(new FixedZone(new String[]{RunConstants.uploadHost})).build());
                                uploadManager.put(resultUri.getPath(), filename, token,
                                        (upKey, upInfo, upResponse) -> runOnUiThread(() -> onUploadComplete(upKey, upInfo, upResponse)), null);
                            }
                        }
                    }

                    // On success the image URL is RunConstants.staticBaseUrl plus the returned
                    // key, so base B and key k give B + k. It is sent as IMAGE_GET with code 0,
                    // then the crop image is deleted. On failure only a Toast is shown and the
                    // page receives no event.
                    final void onUploadComplete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            Log.i("beldanix", "Upload Success");
                            try {
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("url", RunConstants.staticBaseUrl + response.getString("key"));

                                mJavaScriptInterface.callJs("IMAGE_GET", 0, "上传成功", resultJson);
                                CameraService.deleteCropImage();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("qiniu", "获取token失败");
                    }
                }
        );
    }

    /**
     * When the stored app version differs from the installed one, as on first install or an APK
     * upgrade, the index URL is reset, the assets are copied by a background task, the page
     * version is set, and the new app version is stored right away. Modes other than LOCAL and
     * SERVICE then apply a pending template, build the web view and request the API and welcome
     * URLs; LOCAL and SERVICE only build the web view.
     */
    private void initResources() {

        //本地版本更新，资源包需要重新复制
        if (!AppPrefs.getAppVersion().equals(FileOpenUtils.getAppVersion(mContext))) {
            AppPrefs.setUrlIndex(AppPaths.baseUrl);
            CopyAssetToSdTask task = new CopyAssetToSdTask(mContext);
            // The copy task runs in the background, so setupWebView below can run before the copy
            // finishes.
            task.execute();

            //外部APK升级,更新页面版本号
            CommonPageUpdate.updatePageVersion(AppPaths.bigPadAppUrl);
            AppPrefs.setAppVersion(FileOpenUtils.getAppVersion(mContext));
        }

        if (RunConstants.runMode != RunConstants.RunMode.LOCAL
                && RunConstants.runMode != RunConstants.RunMode.SERVICE) {

            // A template flagged "1" is unzipped and its version recorded before the web view is
            // built; an unzip failure is only logged, and the flag is not reset in this method.
            if (AppPrefs.getNeedUpdate().equals("1")) {
                try {
                    CommonPageUpdate.upZipPage();
                    CommonPageUpdate.updatePageVersion(AppPrefs.getTempTemplateVersion());
                } catch (ZipException e) {
                    e.printStackTrace();
                    Log.i("beldanix", "解压失败");
                }
            }

            setupWebView();
            getApiUrl();
            getWelComeUrl();
        } else {
            setupWebView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理权限回调
        if (requestCode == 4) {
            if (grantResults.length == 3) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    AlertView alertView = new AlertView("权限开启提醒", "您还没有开启存储权限，无法正常接下来使用功能." +
                            "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开存储权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                    alertView.e();
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    AlertView alertView = new AlertView("权限开启提醒", "您还没有开启定位权限，无法正常接下来使用功能." +
                            "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开定位权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                    alertView.e();
                }
                if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    AlertView alertView = new AlertView("权限开启提醒", "您还没有开启电话权限，无法正常接下来使用功能." +
                            "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开电话权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                    alertView.e();
                }
            }
        } else {
            //处理独立权限的回调
            if (requestCode == 2 || requestCode == 3) {
                if (grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // Permission Denied
                        AlertView alertView = new AlertView("权限开启提醒", "您还没有开启存储权限，无法正常接下来使用功能." +
                                "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开存储权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                        alertView.e();
                    }
                }
            } else if (requestCode == 1) {
                if (grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // Permission Denied
                        AlertView alertView = new AlertView("权限开启提醒", "您还没有开启相机权限，无法正常接下来使用功能." +
                                "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开相机权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                        alertView.e();
                    }
                }
            } else if (requestCode == 5) {
                if (grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // Permission Denied
                        AlertView alertView = new AlertView("权限开启提醒", "您还没有开启联系人权限，无法正常接下来使用功能." +
                                "请前往设置-应用管理-" + getString(AppResources.String.app_name) + "-权限-打开联系人权限", null, new String[]{"确定"}, null, this, AlertView.Style.Alert, null);
                        alertView.e();
                    }
                }
            }
        }
    }

    /**
     * Builds a new WebControl on every call, from onCreate, initResources or a forced update. It
     * turns on cookies (third-party ones from Lollipop), JavaScript, DOM storage, an app cache in
     * the cache directory and file access. APP mode also enables the database and picks a cache
     * mode from the network state.
     */
    private void setupWebView() {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webControl = new WebControl(this, params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webControl.webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = webControl.webSettings;
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        //设置缓存地址
        String dir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(dir);
        //允许访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        if (RunConstants.runMode == RunConstants.RunMode.APP) {
            webSettings.setDatabaseEnabled(true);

            //检查网络设置缓存策略
            NetUtils.NetState netstate = NetUtils.getNetState(this);
            // With no network, LOAD_CACHE_ELSE_NETWORK lets cached pages show while offline.
            if (netstate == NetUtils.NetState.NET_NO) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webControl.webView.setScrollBarSize(0);
        }

        // Any event from WebControl finishes the activity. If its parameter text contains
        // "cmd:Success", RESULT_OK and a "res" extra holding that text are set first, so a caller
        // that used startActivityForResult receives it; otherwise the default canceled result is
        // returned.
        webControl.setOnGetUrlListener(new EventPool().new NoOpListener() {
            @Override
            public void onEvent(final EventPool.OperateEvent operateEvent) {
                String s = operateEvent.getPara().toString();
                if (s.contains("cmd:Success")) {
                    Intent res = new Intent();
                    res.putExtra("res", s);
                    setResult(Activity.RESULT_OK, res);
                }

                finish();
            }
        });

        setContentView(webControl);

        // Remote mode loads the URL with no bridge; the other modes register the bridge under
        // "beldanix" and load no URL in this method.
        if (remoteMode) {
            webControl.webView.loadUrl(remoteUrl);
        } else {
            mJavaScriptInterface = new JsBridge(this, webControl.webView);
            webControl.webView.addJavascriptInterface(mJavaScriptInterface, "beldanix");
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Back is always consumed. In REMOTE mode it goes back in web history, and with no history it
     * needs two presses within 3000 ms to exit: a press at 10000 shows the hint, one at 12500
     * (2500 later) finishes, one at 14000 would show the hint again. Other modes send SYS_BACK to
     * the page and leave the decision to it. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (RunConstants.runMode == RunConstants.RunMode.REMOTE) {
                if (webControl.webView.canGoBack()) {
                    webControl.webView.goBack();
                } else {
                    if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                        Toast.makeText(this, getString(AppResources.String.back_tips), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                }
            } else {
                try {
                    JSONObject j = new JSONObject();
                    j.put("event", "SYS_BACK");
                    String jsStr = String.format("javascript: onTsEvent('%s')", j.toString());
                    if (mJavaScriptInterface != null) {
                        mJavaScriptInterface.callJs(jsStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 请求ApiUrl
     */
    public void getApiUrl() {
        // Any non-empty body is stored unchanged as the API URL, and only then, when no splash is
        // shown, does the version check start, so it sees the new URL. Failures are ignored,
        // keeping the stored URL and skipping the check.
        AsyncHttpHelper.get(RunConstants.apiPageUrl, new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String response) throws Exception {
                if (response != null && !"".equals(response)) {
                    AppPrefs.setApiUrl(response);
                    if (!AppPaths.showSplash) {
                        UpgradeHelper.getInstance(MainActivity.this).initCheckVersion();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }
        });
    }

    /**
     * 请求欢迎界面
     */
    public void getWelComeUrl() {

        // The reply is handled in the onSuccess override rather than okCallBack: the raw bytes are
        // decoded with the platform default charset and data.pic is stored as the welcome URL. A
        // malformed body is only logged. hideOption compares this stored value with versionPageUrl
        // on later launches.
        AsyncHttpHelper.postJson(this, AppPaths.getWelcomeUrl(), "", new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String responseString) throws Exception {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                super.onSuccess(statusCode, headers, body);
                String responseBody = new String(body);

                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject data = json.getJSONObject("data");
                    String welcomeUrl = data.getString("pic");
                    AppPrefs.setWelcomeUrl(welcomeUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the static bridge, which may have been created by another instance or be null in
     * remote mode.
     */
    public JsBridge getJavaScriptInterface() {
        return mJavaScriptInterface;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebControl is unregistered from the default EventBus and its web view is torn down
        // through WebViewHelper before super.onDestroy runs.
        EventBus.getDefault().unregister(webControl);
        if (webControl != null) {
            WebViewHelper.destroyWebView(webControl.webView);
        }

        super.onDestroy();
    }

    /**
     * Works on the latest instance held in mContext: it finishes that instance and starts
     * MainActivity from it with FLAG_ACTIVITY_CLEAR_TOP, so it must not be called before any
     * onCreate.
     */
    public static void restart() {
        mContext.finish();
        Intent in = new Intent(mContext, MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(in);
    }

    /**
     * Returns null until setupWebView has run, and after a forced update it returns the newly
     * built WebControl.
     */
    public WebControl getWebControl() {
        return webControl;
    }
}
