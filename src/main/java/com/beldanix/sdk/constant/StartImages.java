package com.beldanix.sdk.constant;

import android.graphics.drawable.Drawable;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;

/**
 * 启动窗口
 * @ClassName: StartImages
 */
public class StartImages {
    /** 欢迎窗口 */
    public static Drawable welcomeDrawable = SdkBuilder.getAppContext().getResources().getDrawable(AppResources.Drawable.ic_welcome);
    /** 启动窗口1 */
    public static Drawable splash1Drawable = SdkBuilder.getAppContext().getResources().getDrawable(AppResources.Drawable.ic_splash_1);
    /** 启动窗口2 */
    public static Drawable splash2Drawable = SdkBuilder.getAppContext().getResources().getDrawable(AppResources.Drawable.ic_splash_2);
}
