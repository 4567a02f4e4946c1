/*
 * A layout that hosts the app's web page view and the overlay views drawn above it, and passes
 * page events back to the activity. The MainActivity constructor builds a GestureWebView, applies
 * settings, clears stored web data when requested, installs ViewClient and ChromeClient, adds
 * overlays for the run mode and loads the welcome URL. ViewClient handles load errors, special URL
 * prefixes and SSL failures, and after each page load it unblocks images, hides the loading view
 * and registers for upgrade events. ChromeClient dispatches titles containing cmd:, shows
 * JavaScript alerts and confirms in CommonDialog, opens a file chooser and uploads console errors.
 */
package com.beldanix.sdk.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.beldanix.AppResources;
import com.beldanix.sdk.base.report.ErrorReporter;
import com.beldanix.sdk.base.utils.NetUtils;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.download.WebViewHelper;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.bizpad.carousel.CarouselContainerNew;
import com.beldanix.sdk.service.event.UpgradeEvent;
import com.beldanix.sdk.service.upgrade.UpgradeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.FROYO)
public class WebControl extends RelativeLayout {
    /**
     * Set by ChromeClient just before the chooser opens and never read in this class; the chooser
     * result for request code 1005 arrives in the activity.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    public GestureWebView webView = null;
    private CenteredImageView loadingView;
    private GuideView appView;
    public CarouselContainerNew carouselContainer;
    public WebSettings webSettings = null;

    /**
     * onUrlListener gets the URL of each finished page, and onTitleListener gets titles containing
     * cmd:. Either may be null, in which case Dispatcher skips it.
     */
    private EventPool.NoOpListener onTitleListener, onUrlListener;

    private MainActivity activity;

    /**
     * Uses the Looper of the thread that builds this view. Messages 0 (error code -2) and 1 (no
     * network during a request) both send code 306 to the page; message 3 loads the url held in
     * the message data.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    activity.getJavaScriptInterface().callNoDataJs("SYS_RESULT", 306, "");
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    webView.loadUrl(url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the MainActivity constructor creates the page view; these inflation constructors leave
     * webView and activity null.
     */
    public WebControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebControl(MainActivity app, LayoutParams params) {
        super(app);
        this.activity = app;
        this.setLayoutParams(params);

        // WebView 初始化
        webView = new GestureWebView(this.getContext().getApplicationContext());
        initWebSettings();
        // 需要时清除WebView数据
        if (AppPrefs.getNeedClear().equals("1")) {
            WebViewHelper.clearWebViewData(app, webView);
            AppPrefs.setNeedClear("0");
        }

        // isInteractive returns true, so in LOCAL and SERVICE modes the long press is consumed and
        // no text selection starts.
        if (RunConstants.runMode == RunConstants.RunMode.LOCAL || RunConstants.runMode == RunConstants.RunMode.SERVICE) {
            // 取消WebView长按选中的区域
            webView.setOnLongClickListener(WebControl::isInteractive);
        }

        webView.setWebViewClient(new ViewClient()); // 自定义webview视图
        webView.setWebChromeClient(new ChromeClient());
        // web调用文件下载
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                downloadFile(app, url, userAgent, contentDisposition, mimeType, contentLength));
        webView.requestFocus();
        // The page view gets the same width and height as the params given for this layout.
        LayoutParams lp = new LayoutParams(params.width,
                params.height);
        this.addView(webView, lp);

        // Overlays are added after the page view so they are drawn on top of it.
        initChildViews(); // 添加需要遮盖在web view上面的组件

        WebViewHelper.loadUrl(AppPrefs.getWelcomeUrl(), app, webView);
    }


    public void setOnGetTitleListener(EventPool.NoOpListener listener) {
        this.onTitleListener = listener;
    }

    public void setOnUrlChangedListener(EventPool.NoOpListener listener) {
        this.onUrlListener = listener;

    }

    /**
     * 初始化Web设置
     */
    private void initWebSettings() {

        GestureWebView.setWebContentsDebuggingEnabled(RunConstants.debugEnabled);
        // WebView直接使用本地网页时，需要设置JavaScriptEnabled。
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        webSettings.setBuiltInZoomControls(false); // 去除缩放按钮
        // Images stay blocked until onPageFinished unblocks them, so the page text renders first.
        webSettings.setBlockNetworkImage(true); // 停止加载图片，加载完毕后重置
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true); // 设置DOM Storage有效，即启动localStorage
    }

    /**
     * Sticky, so an UpgradeEvent posted before onPageFinished registers this view is still
     * delivered; removing it at once stops it from being delivered again after a later register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void upgradeEvent(UpgradeEvent upgradeEvent) {
        EventBus.getDefault().removeStickyEvent(UpgradeEvent.class);
        // Runs on its own thread because pollUpgradeMessage sleeps in a loop and would block the
        // main thread.
        new Thread(() -> pollUpgradeMessage(upgradeEvent)).start();
    }

    // 每500毫秒向页面推送升级消息，直到页面确认收到
    static void pollUpgradeMessage(UpgradeEvent upgradeEvent) {
        while (!UpgradeHelper.RECEIVE) {
            try {
                MainActivity.mJavaScriptInterface.callJs("UPGRADE_MESSAGE", 0, "", upgradeEvent.toJson());
                Thread.sleep(500);
            } catch (JSONException | InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The loading overlay is always created. GuideView is built only in APP mode and the carousel
     * only in LOCAL mode, so appView and carouselContainer are null otherwise. In DEV, LogoView
     * receives the carousel, which is null outside LOCAL mode.
     */
    private void initChildViews() {
        loadingView = new CenteredImageView(activity, this);
        if (RunConstants.runMode == RunConstants.RunMode.APP) {
            appView = new GuideView(activity, this);
        }
        if (RunConstants.runMode == RunConstants.RunMode.LOCAL) {
            carouselContainer = new CarouselContainerNew(activity,
                    this);
        }

        if (RunConstants.environment == RunConstants.Environment.DEV) {
            new LogoView(activity, this, carouselContainer);
        }
    }

    class ViewClient extends WebViewClient {
        /**
         * Holds the last URL reloaded after an error, so a URL that fails twice in a row is
         * reloaded only once.
         */
        private String retriedUrl;

        private ViewClient() {
        }

        /**
         * WebView在收到http error后显示的页面
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Code -2 is not retried; the handler's message 0 sends code 306 to the page instead.
            if (-2 == errorCode) {
                view.stopLoading(); // 停止加载
                view.clearView(); // 清空
                WebControl.this.handler.sendEmptyMessage(0);
            } else {
                view.stopLoading();
                view.clearView();
                // 同一地址连续出错只重新加载一次
                if (!failingUrl.equals(retriedUrl)) {
                    retriedUrl = failingUrl;
                    view.loadUrl(failingUrl);
                }
            }
        }

        /**
         * 拦截请求，判断网络状态
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // 检测网络
            if (NetUtils.getNetState(activity) == NetUtils.NetState.NET_NO) {
                handler.sendEmptyMessage(1);
            }

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * 动态处理链接跳转
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means this client handled the URL and the page view will not load it;
            // the final branch returns false so the page view loads it itself.
            boolean ret = true;
            if (url.startsWith("")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else if (url.startsWith("alipays:")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    new AlertDialog.Builder(activity).setMessage("").setPositiveButton("", this::openAlipayDownloadPage).setNegativeButton("", null).show();
                }
            } else {
                ret = false;
            }
            return ret;
        }

        final void openAlipayDownloadPage(DialogInterface dialog, int which) {
            Uri uri = Uri.parse("https://d.alipay.com");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        /**
         * 当SSL认证失败时取消加载
         *
         * @param view
         * @param handler
         * @param error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page with a certificate error, and nothing is shown
            // to the user.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 注册订阅
            if (!EventBus.getDefault().isRegistered(WebControl.this)) {
                EventBus.getDefault().register(WebControl.this);
            }
            // Undoes the image block set in initWebSettings.
            webSettings.setBlockNetworkImage(false);
            // 处理页面导航状态
            EventPool pool = new EventPool();
            EventPool.Dispatcher urlAvailable = pool.new Dispatcher();
            urlAvailable.addListener(WebControl.this.onUrlListener);
            urlAvailable.dispatch(url);

            // On the first APP-mode page flagged in AppPrefs, the guide view replaces the loading
            // overlay at once, and the flag is cleared so later pages take the delayed-hide path.
            if (RunConstants.runMode == RunConstants.RunMode.APP && AppPrefs.getRefKeyFirsted()) {
                loadingView.setVisibility(View.GONE);
                appView.setVisibility(View.VISIBLE);
                AppPrefs.setRefKeyFirsted(false);
            } else {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    // 延时1秒后隐藏加载视图
                    loadingView.postDelayed(this::hideLoadingView, 1000);
                }
            }

            // Each flag is cleared before its load so the redirect happens once; if both are set,
            // the forceUpdate load is issued last.
            if (AppPaths.skipUpdate) {
                AppPaths.skipUpdate = false;
                String url_skip = AppPaths.versionPageUrl + "#" + AppPaths.checkVersionUrl;
                Log.i("", url_skip);
                view.loadUrl(url_skip);
            }
            if (AppPaths.forceUpdate) {
                AppPaths.forceUpdate = false;
                String url_skip = AppPaths.versionPageUrl + "#" + AppPaths.uptokenUrl;
                Log.i("jpush 程序关闭时打开消息：", url_skip);
                view.loadUrl(url_skip);
            }

            super.onPageFinished(view, url);
        }

        final void hideLoadingView() {
            loadingView.setVisibility(View.GONE);
        }
    }

    static boolean isInteractive(View view) {
        return true;
    }

    static void downloadFile(MainActivity app, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        WebViewHelper.downloadFile(url, app);
    }

    /**
     * WebChromeClient：辅助 WebView 处理 Javascript 的对话框
     *
     */
    class ChromeClient extends WebChromeClient {
        /**
         * Built when ChromeClient is created in the WebControl constructor, which happens after
         * activity has been assigned.
         */
        private ErrorReporter reporter = new ErrorReporter(activity, "");

        private ChromeClient() {
        }

        // 设置应用程序的Title
        @Override
        public void onReceivedTitle(WebView view, String title) {


            // Null titles become the empty string so the cmd: check cannot throw; only titles
            // containing cmd: somewhere are dispatched.
            if (title == null) {
                title = "";
            }

            if (title != null && title.indexOf("cmd:") != -1) {
                EventPool pool = new EventPool();
                EventPool.Dispatcher titleAvailable = pool.new Dispatcher();
                titleAvailable.addListener(WebControl.this.onTitleListener);
                titleAvailable.dispatch(title);
            }

            super.onReceivedTitle(view, title);
        }

        /**
         * Accepts any MIME type; the result reaches the activity's onActivityResult with request
         * code 1005.
         */
        private void openFileChooserImpl() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(intent, "chooser"), 1005);
        }

        // For Android > 4.1.1
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("beldanix", "openFileChooser api>4.1.1");
            uploadMessage = uploadMsg;
            openFileChooserImpl();
        }

        // For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("beldanix", "openFileChooser >= 5.0");
            uploadMessageArray = filePathCallback;
            openFileChooserImpl();
            // Returning true tells the page view that this client will deliver the result through
            // filePathCallback.
            return true;
        }

        /**
         * 处理Javascript的对话框
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Exceptions while building or showing the dialog are caught and ignored, and true is
            // still returned.
            try {
                new CommonDialog(activity).setTitleText(activity.getString(AppResources.String.IeConfirmDlg)).setMessage(message).setIconResource(AppResources.Mipmap.ic_launcher_xyz).setConfirmButton(activity.getString(AppResources.String.Confirm), (dialog, which) -> alertConfirm(result, dialog, which)).show();
            } catch (Exception e) {
            }
            return true; // 表示完全接管js弹出框的响应，若返回false，则系统采用默认的方式展示
        }

        /**
         * Confirming unblocks the page script that is waiting on the alert.
         */
        static void alertConfirm(JsResult result, DialogInterface dialog, int which) {
            if (result != null) {
                result.confirm();
            }
        }

        // System: Javascript Confirm 弹出框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Confirm calls result.confirm(), so the page sees true; Cancel calls result.cancel(),
            // so the page sees false.
            try {
                new CommonDialog(activity).setTitleText(activity.getString(AppResources.String.IeConfirmDlg)).setMessage(message).setIconResource(AppResources.Mipmap.ic_launcher_xyz).setConfirmButton(activity.getString(AppResources.String.Confirm), (dialog, which) -> jsConfirmOk(result, dialog, which)).setCancelButton(activity.getString(AppResources.String.Cancel), (dialog, which) -> jsConfirmCancel(result, dialog, which)).show();
            } catch (Exception e) {
            }
            return true;
        }


        static void jsConfirmOk(JsResult result, DialogInterface dialog, int which) {
            if (result != null) {
                result.confirm();
            }
        }


        static void jsConfirmCancel(JsResult result, DialogInterface dialog, int which) {
            if (result != null) {
                result.cancel();
            }
        }


        // 记录h5的错误信息
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only ERROR-level messages are uploaded; all levels still go to the default handling.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                reporter.uploadLog(consoleMessage.message());
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public CarouselContainerNew getCarouselContainer() {
        return  carouselContainer;
    }

    public void setOnGetUrlListener(EventPool.NoOpListener listener) {
        this.onTitleListener = listener;
    }
}
