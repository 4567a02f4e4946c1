package com.beldanix.sdk.base.sharelogin;

/**
 * The user that a sign-in registers.
 */
public class UserInfo {
}
