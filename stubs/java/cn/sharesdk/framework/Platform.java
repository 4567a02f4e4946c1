/*
 * Stand-in for a ShareSDK platform (Wechat, QQ, ...). Sign-in is a service that is not rebuilt:
 * authorize() answers cancelled, or for Wechat that the WeChat client is missing, unless a test's
 * own call to signIn() has set the account that it then completes with.
 */
package cn.sharesdk.framework;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private PlatformDb pendingAccount;

    Platform(String name) {
        this.name = name;
    }

    /** For tests only: the next authorize() signs this account in. */
    public void signIn(String userId, String userName, String userIcon, String token) {
        pendingAccount = new PlatformDb();
        pendingAccount.userId = userId;
        pendingAccount.userName = userName;
        pendingAccount.userIcon = userIcon;
        pendingAccount.token = token;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Only a non-null token counts here; ShareSDK also checks its expiry.
     */
    public boolean isAuthValid() {
        return db.token != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = db.userName = db.userIcon = db.userGender = db.token = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener == null) {
            return;
        }
        if (pendingAccount != null) {
            db.userId = pendingAccount.userId;
            db.userName = pendingAccount.userName;
            db.userIcon = pendingAccount.userIcon;
            db.token = pendingAccount.token;
            pendingAccount = null;
            HashMap<String, Object> res = new HashMap<>();
            res.put("userId", db.userId);
            res.put("nickname", db.userName);
            listener.onComplete(this, ACTION_AUTHORIZING, res);
        } else if ("Wechat".equals(name)) {
            listener.onError(this, ACTION_AUTHORIZING, new WechatClientNotExistException());
        } else {
            listener.onCancel(this, ACTION_AUTHORIZING);
        }
    }

    /** Stand-in for ShareSDK's Platform.ShareParams: what one platform shares. */
    public static class ShareParams {
        private String text;
        private String url;

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
