/*
 * Holds the WeChat app ID, WeChat Pay merchant number, QQ app ID and Xiaomi ID and key as mutable
 * public static strings.
 */
package com.beldanix.sdk.constant;

public class ThirdPartyKeys {
    public static String wxAppId = "YOUR_WX_APP_ID"; //微信开放平台appId
    public static String wxPartnerId = "YOUR_WX_PARTNER_ID"; //微信支付商户号
    public static String qqAppId = "YOUR_QQ_APP_ID";         //Tencent open appId
    public static String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
    public static String xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";
}
