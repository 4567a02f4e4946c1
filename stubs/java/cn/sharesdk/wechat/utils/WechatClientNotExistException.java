/*
 * Stand-in for ShareSDK's error that the WeChat client is not installed.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
