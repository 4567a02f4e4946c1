/*
 * Connects the page shown in the web view to native services. JavaScript calls invokeApp with a
 * JSON request, and the method dispatches on its fn field to a service built in the constructor or
 * to a static helper, then returns a string. Native code sends events back through callJs, which
 * wraps an event name, code, message and data in an onTsEvent call run on the web view's thread.
 * replyOnTsEvent completes the bundle-update exchange by marking a bundle handled once the page
 * reports success. Most services share the MainActivity given to the constructor, and reloadIndex
 * also uses its web view.
 */
package com.beldanix.sdk.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.project.blackydex.sysframeworklibrary.SysFrameworkHelper;
import com.tencent.smtt.sdk.WebView;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.bizpad.BizPadService;
import com.beldanix.sdk.service.bizpad.CarouselService;
import com.beldanix.sdk.service.bizpad.FileService;
import com.beldanix.sdk.service.bizpad.ResBundleHandler;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.camera.CameraService;
import com.beldanix.sdk.service.contact.ContactManager;
import com.beldanix.sdk.service.dialog.DialogService;
import com.beldanix.sdk.service.location.LocationService;
import com.beldanix.sdk.service.pay.PayService;
import com.beldanix.sdk.service.push.JPushService;
import com.beldanix.sdk.service.scan.ScanActivity;
import com.beldanix.sdk.service.scheduler.SchedulerService;
import com.beldanix.sdk.service.share.ShareService;
import com.beldanix.sdk.service.sys.SystemService;
import com.beldanix.sdk.service.thirdpart.ThirdPart;
import com.beldanix.sdk.service.upgrade.UpgradeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private static final String TAG = "MyJavaScriptInterface";
    private MainActivity mContext;
    private WebView mWebView;
    private LocationService locationService;
    private ShareService shareService;
    private UpgradeHelper upgradeHelper;
    private CameraService cameraService;
    private JPushService jPushService;
    private FileService fileService;
    private ResBundleHandler resBundleHandler;
    private SchedulerService schedulerService;
    private BizPadService bizPadService;
    private CarouselService carouseService;

    /**
     * Builds all services up front, and most of them receive the activity, so one bridge serves
     * one activity. The upgrade helper comes from its own getInstance instead of being constructed
     * here.
     */
    public JsBridge(MainActivity context, WebView mWebView) {
        this.mContext = context;
        this.mWebView = mWebView;
        locationService = new LocationService(mContext);
        shareService = new ShareService(mContext);
        upgradeHelper = UpgradeHelper.getInstance(mContext);
        cameraService = new CameraService(mContext);
        jPushService = new JPushService(context);
        fileService = new FileService(context);
        resBundleHandler = new ResBundleHandler(context);
        schedulerService = new SchedulerService();
        bizPadService = new BizPadService(context);
        // The carousel service exists only when the run mode is LOCAL at construction time; the
        // swiper and updateSwiper requests use it.
        if (RunConstants.RunMode.LOCAL == RunConstants.runMode) {
            carouseService = new CarouselService(context);
        }
    }

    /**
     * H5调用原生的入口：
     * fn: 要调用的业务接口
     * data: 入参
     * 返回值：出参
     */
    @JavascriptInterface
    public String invokeApp(String js) {
        // Requests look like {"fn": name, "data": ...}, and fn is required: without it getString
        // throws and the reply is empty. data is read with optString, so an object arrives as its
        // JSON text, which each case parses again. A missing data becomes an empty string, which
        // makes any case that parses it throw and reply with an empty string.
        Log.e("coresdk", "invokeApp: " + js);
        Log.i("hostapp", js);
        // Stays empty for cases that produce no result, for unknown fn values, and when an
        // exception stops a case before it assigns a value.
        String returnInfo = "";
        try {
            JSONObject json = new JSONObject(js);
            String fn = json.getString("fn");
            String dta = json.optString("data");
            switch (fn) {
                // getData and setData are accepted but do nothing and return an empty string.
                case "getData":
                    break;
                case "setData":
                    break;
                case "getAppVersion":
                    //获取APP版本
                    returnInfo = SystemService.getAppVersionCode(mContext);
                    break;
                case "getAppPageVersion":
                    //获取APP本地页面版本号
                    returnInfo = SystemService.getPageVersion();
                    // The page version is wrapped in an object, so a raw value "12" is returned as
                    // {"version":"12"}.
                    JSONObject obj = new JSONObject();
                    obj.put("version", returnInfo);
                    returnInfo = obj.toString();
                    break;
                case "getMobile":
                    returnInfo = SystemService.getMobile(mContext);
                    break;
                case "getNetwork":
                    returnInfo = SystemService.getNetwork(mContext);
                    break;
                case "toast":
                    // msg is required; without it the toast is not shown and the reply is empty.
                    JSONObject data = new JSONObject(dta);
                    SystemService.toast(data.getString("msg"), mContext);
                    break;
                case "dialog":
                    // title, msg, btn and notifyFn are all required, so a dialog request missing
                    // any one of them shows nothing.
                    JSONObject dialogJson = new JSONObject(dta);
                    String title = dialogJson.getString("title");
                    String msg = dialogJson.getString("msg");
                    String btn = dialogJson.getString("btn");
                    String notifyFn = dialogJson.getString("notifyFn");
                    new DialogService(mContext).dialog(title, msg, btn, notifyFn);
                    break;
                case "quit":
                    SystemService.quit(mContext);
                    SystemService.hideQuit(mContext);
                    break;

                case "hideQuit":
                    SystemService.hideQuit(mContext);
                    break;

                case "goUrl":
                    JSONObject goUrlJson = new JSONObject(dta);
                    SystemService.goUrl(goUrlJson.getString("url"), mContext); // 外链跳转
                    break;
                case "getLocation":
                    //获取经纬度
                    locationService.getLocation();
                    break;
                case "getImage":
                    // source and requestId are both required and are passed on unchanged to the
                    // camera service.
                    JSONObject params = new JSONObject(dta);
                    String returnUrl = params.getString("source");
                    String requestId = params.getString("requestId");
                    cameraService.getImage(returnUrl, requestId);
                    break;
                case "updateApp":
                    // APP更新
                    upgradeHelper.checkVersion();
                    break;
                case "getPhoneNum":
                    //获取手机号
                    returnInfo = SystemService.getPhoneNum(mContext);
                    // The phone number is wrapped, so the page receives {"phone": value} rather
                    // than the bare string.
                    JSONObject phoneJson = new JSONObject();
                    phoneJson.put("phone", returnInfo);
                    returnInfo = phoneJson.toString();
                    break;
                case "updatedTemplate":
                    //模板更新
                    upgradeHelper.updatedTemplate();
                    break;
                case "auth":
                    //授权登录
                    JSONObject mData = new JSONObject(dta);
                    // The page's type value is first mapped through shareService.getType;
                    // cancelAuth and pay use the same mapping.
                    String type = shareService.getType(mData.getString("type"));
                    shareService.login(type);
                    break;
                case "cancelAuth":
                    //取消授权登录
                    JSONObject cancelAuthJson = new JSONObject(dta);
                    String cancelAuthType = shareService.getType(cancelAuthJson.getString("type"));
                    shareService.logout(cancelAuthType);
                    break;
                case "share":
                    //分享
                    JSONObject shareJson = new JSONObject(dta);
                    shareService.shareShow(shareJson);
                    break;
                case "updatePage":
                    //更新APP模版包（页面包）
                    upgradeHelper.manualUpdatePage();
                    break;
                case "pay":
                    //支付
                    JSONObject payJson = new JSONObject(dta);
                    String payType = shareService.getType(payJson.getString("type"));//微信支付：WEIXIN、支付宝支付：ALIPAY
                    String orderNo = payJson.getString("orderNo");
                    String payContent = payJson.getString("payContent");
                    String payMoney = payJson.getString("payMoney");
                    // Every type needs orderNo, payContent and payMoney. WEIXIN also needs
                    // prepayId, nonceStr, timeStamp and paySign, and ALIPAY also needs aliSign.
                    // For any other type the signing fields stay empty strings.
                    String nonceStr = "";
                    String prepayId = "";
                    String timeStamp = "";
                    String sign = "";
                    String aliSign = "";
                    if (payType.equals("WEIXIN")) {
                        prepayId = payJson.getString("prepayId");
                        nonceStr = payJson.getString("nonceStr");
                        timeStamp = payJson.getString("timeStamp");
                        sign = payJson.getString("paySign");
                    } else if (payType.equals("ALIPAY")) {
                        aliSign = payJson.getString("aliSign");
                    }
                    PayService payService = new PayService(mContext);
                    // payMoney arrives as a string and is parsed here. A non-numeric value throws
                    // NumberFormatException, which the catch at the end absorbs, so no payment
                    // starts.
                    payService.pay(payType, orderNo, payContent, payContent, Double.parseDouble(payMoney), aliSign, prepayId, nonceStr, timeStamp, sign);
                    break;
                case "scan":
                    //扫码
                    ScanActivity.startScan(mContext);
                    break;
                case "getAddressBook":
                    //获取通讯录
                    String contact = ContactManager.getContacts(mContext);
                    // The contacts string becomes the value of data, so the page receives
                    // {"data":"..."} with the contact text inside a JSON string that it must parse
                    // again.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", contact);
                    returnInfo = jsonObject.toString();
                    break;
                case "setJPushAlias":
                    //设置推送别名
                    String userId = new JSONObject(dta).getString("userId");
                    jPushService.setAlias(userId);
                    break;

                case "cancelJPushAlias":
                    //取消推送别名
                    jPushService.cancelJPushAlias();
                    break;

                case "setJPushStatus":
                    //设置极光推送状态
                    String status = new JSONObject(dta).getString("status");
                    jPushService.setJPushStatus(status);
                    break;

                case "getJPushStatus":
                    //获取极光推送状态
                    JSONObject jPushStatusJson = new JSONObject();
                    String jPushStatus = jPushService.getJPushStatus();
                    jPushStatusJson.put("status", jPushStatus);
                    returnInfo = jPushStatusJson.toString();
                    break;

                case "pickImage":
                    // 获取本地图片  需要传入入参供组件使用
                    JSONObject jsonArgs = new JSONObject(dta);
                    boolean isOpenCamera = jsonArgs.getBoolean("isOpenCamera");
                    int imageCount = jsonArgs.getInt("imageCount");
                    int width = jsonArgs.getInt("width");
                    int height = jsonArgs.getInt("height");
                    CameraService.pickPhoto(mContext, isOpenCamera, imageCount, width, height);
                    break;
                case "handleFS":
                    // 文件与文件夹的操作
                    JSONObject argsFS = new JSONObject(dta);
                    // The whole data object goes to the file service, and its string result is
                    // returned as is.
                    returnInfo = fileService.handleFile(argsFS);
                    break;

                case "systemInfo":
                    // 获取系统信息
                    returnInfo = SystemService.getSystemInfo(mContext);
                    break;

                case "updateBundle":
                    //更新展示数据 根据id更新
                    JSONObject argsBundle = new JSONObject(dta);
                    ResBundle bundle = new ResBundle();
                    bundle.setBundleId(argsBundle.getInt("id"));
                    bundle.setBundleTime(argsBundle.getLong("time"));
                    String url = argsBundle.getString("url");
                    bundle.setUrl(url);
                    bundle.setName(url.substring(url.lastIndexOf("/") + 1, url.length()));
                    bizPadService.updateBundle(bundle);
                    break;

                case "getDownloadHistory":
                    //下载资源的历史记录
                    returnInfo = bizPadService.getDownloadHistory();
                    break;

                case "restartApp":
                    //重启APP
                    SystemService.restartApp();
                    break;

                case "reloadIndex":
                    //重新加载首页
                    SystemService.reloadIndex(mWebView);
                    break;

                case "genQrCode":
                    //生成二维码
                    boolean isCreateComplete = resBundleHandler.generateQRCodeList(new JSONObject(dta).getJSONArray("data"));
                    returnInfo = new JSONObject().put("isCreateComplete", isCreateComplete).toString();
                    break;

                case "cancelUpgrade":
                    // 取消更新
                    JSONObject cancelJson = new JSONObject(dta);
                    // Both fields are optional: a missing downloading reads as false and a missing
                    // type as an empty string.
                    boolean downloading = cancelJson.optBoolean("downloading");
                    String cancelType = cancelJson.optString("type");
                    upgradeHelper.cancelUpgrade(downloading, cancelType);
                    break;

                case "upgrade":
                    // 按类型、地址与版本升级
                    JSONObject upJson = new JSONObject(dta);
                    // type, url and version are all required; note that the helper takes version
                    // before url.
                    String upgradeType = upJson.getString("type");
                    String upUrl = upJson.getString("url");
                    String version = upJson.getString("version");
                    upgradeHelper.upgrade(upgradeType, version, upUrl);
                    break;

                case "manualUpgrade":
                    // 手动升级 包含token信息
                    JSONObject updateAppJson = new JSONObject(dta);
                    String upType = updateAppJson.getString("type");
                    // type is required, while a missing token becomes an empty string.
                    String upToken = updateAppJson.optString("token");
                    upgradeHelper.manualUpgrade(upType, upToken);
                    break;

                case "downloadedConfirm":
                    //确认下载完毕
                    JSONObject downloadedConfirmJson = new JSONObject(dta);
                    String confirmType = downloadedConfirmJson.getString("type");
                    upgradeHelper.downloadedConfirm(confirmType);
                    break;

                case "msgReceive":
                    //接收消息 参数为消息的类型 type
                    JSONObject receiveMsgJson = new JSONObject(dta);
                    String messageType = receiveMsgJson.getString("type");
                    // Only UPGRADE_MESSAGE changes anything: it sets the static
                    // UpgradeHelper.RECEIVE flag to true. Other types are accepted and ignored,
                    // and nothing here sets the flag back to false.
                    if ("UPGRADE_MESSAGE".equals(messageType)) {
                        UpgradeHelper.RECEIVE = true;
                    }
                    break;

                case "readLog":
                    // Reads through the static log helper on ResBundleHandler, so it needs no
                    // instance state, and returns the result's toString text.
                    returnInfo = ResBundleHandler.logUtils.readLogs().toString();
                    break;

                case "loadThirdpart":
                    //加载其他第三方 h5
                    JSONObject thirdPartJson = new JSONObject(dta);
                    String thirdPartUrl = thirdPartJson.getString("url");
                    String thirdPartTitle = thirdPartJson.getString("title");
                    // url and title are both required before the third-party page is opened from
                    // the current activity.
                    ThirdPart.builder()
                            .setUrl(thirdPartUrl)
                            .setTitle(thirdPartTitle)
                            .start(mContext);

                    break;

                case "createSchedule":
                    //创建定时任务
                    JSONObject createSchedulerJson = new JSONObject(dta);
                    // The whole request object goes to the scheduler, whose returned string
                    // becomes the reply.
                    returnInfo = schedulerService.createScheduler(createSchedulerJson);
                    break;

                case "stopSchedule":
                    // 根据定时任务的id 停止任务
                    JSONObject stopScheduleJson = new JSONObject(dta);
                    schedulerService.stopScheduler(stopScheduleJson.getString("scheduleId"));
                    break;

                case "inTimeRange":
                    // 当前时间是否在时间段内
                    returnInfo = schedulerService.inTimeRange(new JSONObject(dta).getJSONArray("cronList"));
                    break;

                case "setScreenDirection":
                    SystemService.setScreenDirection(new JSONObject(dta).getString("direction"), mContext);
                    break;

                case "getScreenDirection":
                    returnInfo = SystemService.getScreenDirection();
                    break;

                case "replyOnTsEvent":
                    // Parse errors in the reply propagate as JSONException and end in the catch
                    // below, leaving the reply empty.
                    replyOnTsEvent(dta);
                    break;

                case "swiper":
                    //切换图片
                    carouseService.swiper(new JSONObject(dta).getString("type"));
                    break;

                case "updateSwiper":
                    carouseService.updateSwiper(new JSONObject(dta).getJSONArray("data"));
                    break;

                case "manualUpgradeBigPad":
                    upgradeHelper.manualUpgradeBigPad();
                    break;

                case "getDirFiles":
                    //获取文件 参数 path  名称 name
                    JSONObject getDirFilesJson = new JSONObject(dta);
                    // path and name are optional and become empty strings when absent; the result
                    // is returned as its toString text.
                    String path = getDirFilesJson.optString("path");
                    String name = getDirFilesJson.optString("name");
                    returnInfo = fileService.getDirFiles(path, name).toString();
                    break;

                case "reboot":
                    //重启
                    new SysFrameworkHelper().reboot(mContext);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "returnInfo: " + returnInfo);
        return returnInfo;
    }

    /**
     * Expects {"method": name, "data": {...}} with both keys present. Only UPDATE_BUNDLE_RESULT is
     * acted on, and any other method is ignored.
     */
    private void replyOnTsEvent(String dta) throws JSONException {
        JSONObject replyData = new JSONObject(dta);
        String method = replyData.getString("method");
        JSONObject data = replyData.getJSONObject("data");
        switch (method) {
            //根据反馈修改的数据状态
            case "UPDATE_BUNDLE_RESULT":

                // A missing code defaults to 0 and so counts as success. A missing id reads as 0,
                // and bundle 0 is then marked handled.
                int code = data.optInt("code", 0);
                if (code == 0) {
                    int updateBundleSuccessId = data.optInt("id");
                    bizPadService.setResBundleStatusToHandled(updateBundleSuccessId);
                }
                break;
        }
    }

    /**
     * 原生调用h5
     */
    public void callJs(final String js) {
        Log.i("coresdk", "callJs: " + js);
        // loadUrl is posted to the web view's message queue so that it runs on the thread that
        // owns the view. This lets callers use the method from any thread, but it returns before
        // the script runs.
        mWebView.post(() -> mWebView.loadUrl(js));
    }

    /**
     * 原生调用js
     * javascript: onTsEvent('')
     *
     * @param event   当前事件
     * @param code    错误码
     * @param message 错误信息
     * @param data    代表 data入参
     */
    public void callJs(String event,
                       int code,
                       String message,
                       JSONObject data) {
        // Adds message and code to the caller's own data object, so the caller sees those keys
        // afterwards. It sends {"event": event, "data": {...data, "message", "code"}}. A null data
        // goes to callNoDataJs, which sends the same shape with only code and message.
        if (data == null) {
            callNoDataJs(event, code, message);
        } else {
            // The JSON text is placed inside a single-quoted JavaScript string. Backslashes are
            // doubled first and quotes escaped second; the other order would double the
            // backslashes just added for the quotes. For example, it's becomes it\'s, and a \/ in
            // the JSON becomes \\/, which the JavaScript string turns back into \/ for the page to
            // parse.
            JSONObject errInfo = new JSONObject();
            try {
                data.put("message", message);
                data.put("code", code);
                errInfo.put("event", event);
                errInfo.put("data", data);
                // 转义后放入js单引号字符串
                callJs(String.format("javascript: onTsEvent('%s')", errInfo.toString().replace("\\", "\\\\").replace("'", "\\'")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends {"event": event, "data": {"code": code, "message": message}} with the same escaping as
     * the four-argument callJs. If building the JSON fails, the error is only printed and nothing
     * is sent.
     */
    public void callNoDataJs(String event, int code, String message) {
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("event", event);
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("message", message);
            errorData.put("data", data);
            // 转义后放入js单引号字符串
            callJs(String.format("javascript: onTsEvent('%s')", errorData.toString().replace("\\", "\\\\").replace("'", "\\'")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装包含 code、msg、data 的标准返回对象
     */
    public JSONObject syncStandardCallJs(int code, String msg, JSONObject data) {
        // Only builds the object and sends nothing. Its key is msg, unlike the message key callJs
        // uses, and a null data makes put remove the key, leaving only code and msg.
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("code", code);

            dataObj.put("msg", msg);

            dataObj.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj;
    }
}
