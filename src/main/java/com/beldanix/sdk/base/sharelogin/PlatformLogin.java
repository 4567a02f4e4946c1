/*
 * login looks up the ShareSDK platform named by setPlatformName. It attaches a listener that
 * forwards completion, error and cancel to the LoginListener, then starts authorization. Both
 * setters must be called before login. The booleans the LoginListener returns are ignored.
 */
package com.beldanix.sdk.base.sharelogin;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Signs in through a ShareSDK platform and reports the outcome to the LoginListener.
 */
public class PlatformLogin {
    private String platformName;
    private LoginListener loginListener;

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // The platform's name and ShareSDK's result map are passed through unchanged; the
                // action code is dropped.
                loginListener.onLogin(platform.getName(), res);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                loginListener.onError(t);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                loginListener.onCancel();
            }
        });
        // The outcome arrives later through the listener set above, which is why it is attached
        // before authorize.
        platform.authorize();
    }
}
