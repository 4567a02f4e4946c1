/*
 * Connects page requests to ShareSDK for sharing and third-party login. shareShow opens a share
 * dialog built from the request. login reports an already valid authorization at once or starts a
 * login flow. Results reach the page as AUTH_GET or AUTH_ABORT events through MainActivity's
 * JavaScript bridge. logout clears a valid authorization.
 */
package com.beldanix.sdk.service.share;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.base.sharelogin.LoginListener;
import com.beldanix.sdk.base.sharelogin.PlatformLogin;
import com.beldanix.sdk.base.sharelogin.UserInfo;
import com.beldanix.sdk.entry.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：分享功能接口
 */
public class ShareService {

    private Context mContext;

    public ShareService(Context context) {
        this.mContext = context;
    }

    /**
     * 显示分享用户界面
     */
    public void shareShow(JSONObject body) throws Exception {

        // getString throws if content, title or url is missing, and the exception propagates to
        // the caller before any dialog is built.
        final String content = body.getString("content");
        final String title = body.getString("title");
        final String url = body.getString("url");
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        oks.setText(content);
        // image is optional, and when present it must be a string because the value is cast
        // directly.
        final Object oImage = body.opt("image");
        if (oImage != null) {
            final String image = (String) oImage;
            oks.setImageUrl(image);
        }
        oks.setTitleUrl(url);
        // 链接
        oks.setUrl(url);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()   //新浪微博定制版本
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 如果分享的平台是新浪微博
                if (platform.getName().equals("SinaWeibo")) {
                    // For this platform the link is not sent as its own field but is folded into
                    // the text. Title "T", content "C" and url "U" give "【T】CU".
                    paramsToShare.setUrl(null);
                    paramsToShare.setText("【" + title + "】" + content + url);
                }
            }
        });
        // 启动分享GUI
        oks.show(mContext);
    }

    /**
     * Maps WXOpen to Wechat and QQOpen to QQ. Any other value, null included, comes back
     * unchanged.
     */
    public String getType(String type) {
        if ("WXOpen".equals(type)) {
            type = "Wechat";
        } else if ("QQOpen".equals(type)) {
            type = "QQ";
        }
        return type;
    }

    /**
     * 第三方登录接口
     */
    @JavascriptInterface
    public void login(final String platformName) {
        PlatformLogin platformLogin = new PlatformLogin();
        platformLogin.setPlatformName(platformName);
        platformLogin.setLoginListener(new LoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res) {
                Log.d("shareSDK", " login UserInfo =" + platform);
                callLoginJs(platformName);
                return true;
            }

            @Override
            public boolean onRegister(UserInfo userInfo) {
                Log.d("shareSDK", " login UserInfo =" + userInfo.toString());
                return true;
            }

            @Override
            public boolean onCancel() {
                callCancelJs();
                return true;
            }

            @Override
            public void onError(Throwable e) {
                // Only the simple class name is compared. These three Wechat exceptions send code
                // 301 as SYS_RESULT, and other errors send nothing.
                final String message = e.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(message)
                        || "WechatTimelineNotSupportedException".equals(message)
                        || "WechatFavoriteNotSupportedException".equals(message)) {
                    MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 301, "微信未安装");
                }
            }
        });
        // An authorization still valid in ShareSDK's store skips the login flow and reports the
        // stored user at once.
        if (ShareSDK.getPlatform(platformName).isAuthValid()) {
            final String userId = ShareSDK.getPlatform(platformName).getDb().getUserId();
            callLoginJs(platformName);
            Log.i("appLogin", userId);
        } else {
            platformLogin.login(SdkBuilder.getAppContext());
        }
    }

    /**
     * 返回登录成功json格式
     */
    private void callLoginJs(String platformName) {
        // Each field is read afresh from the platform's stored data. The page receives headImage,
        // name, openid and access_token under AUTH_GET.
        ShareSDK.getPlatform(platformName).getDb().getUserGender();
        final String icon = ShareSDK.getPlatform(platformName).getDb().getUserIcon();
        final String userName = ShareSDK.getPlatform(platformName).getDb().getUserName();
        final String userId = ShareSDK.getPlatform(platformName).getDb().getUserId();
        ShareSDK.getPlatform(platformName).getDb().getToken();
        JSONObject resultInfo = new JSONObject();
        try {
            resultInfo.put("headImage", icon);
            resultInfo.put("name", userName);
            resultInfo.put("openid", userId);
            resultInfo.put("access_token", ShareSDK.getPlatform(platformName).getDb().getToken());
            // 返回参数
            JSONObject result = new JSONObject();
            result.put("event", "AUTH_GET");
            result.put("data", resultInfo);
            // 转义后作为JS单引号字符串传入
            final String execJs = String.format("javascript: onTsEvent('%s')",
                    result.toString().replace("\\", "\\\\").replace("'", "\\'"));
            // Backslashes are doubled before quotes are escaped, so no added backslash is doubled
            // again.
            MainActivity.mJavaScriptInterface.callJs(execJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消授权
     */
    private void callCancelJs() {
        JSONObject result = new JSONObject();
        try {
            result.put("event", "AUTH_ABORT");
            // No escaping is needed here, because {"event":"AUTH_ABORT"} holds no quote or
            // backslash.
            final String execJs = String.format("javascript: onTsEvent('%s')", result.toString());
            MainActivity.mJavaScriptInterface.callJs(execJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行登出操作
     */
    public void logout(final String platformName) {
        // An account is removed only for a valid authorization; otherwise the call does nothing.
        if (ShareSDK.getPlatform(platformName).isAuthValid()) {
            ShareSDK.getPlatform(platformName).removeAccount(true);
        }
    }

}
