/*
 * Receives how a platform sign-in ends; PlatformLogin calls onLogin, onError or onCancel.
 */
package com.beldanix.sdk.base.sharelogin;

import java.util.HashMap;

/**
 * How a platform sign-in ends.
 */
public interface LoginListener {
    boolean onLogin(String platform, HashMap<String, Object> res);

    boolean onRegister(UserInfo userInfo);

    boolean onCancel();

    void onError(Throwable e);
}
