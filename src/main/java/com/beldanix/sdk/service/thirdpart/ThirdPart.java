/*
 * Opens ThirdPartActivity on a chosen page. A ThirdPartBuilder, obtained from builder(), collects
 * a title and a URL in a Bundle; start() copies that Bundle into the builder's single Intent, aims
 * it at ThirdPartActivity and launches it from the given activity. The URL constants are
 * ready-made targets for setUrl.
 */
package com.beldanix.sdk.service.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 实现自定义跳转页面用于处理第三方需求
 */

public class ThirdPart {

    //第三方地址
    public static final String URL_SHH = "http://hytts.eastday.com";
    public static final String URL_GGWH = "http://zcsh.eshanghai.cn/ZcshIndex.html";
    public static final String URL_TEST = "https://github.com/";
    public static final String URL_VR = "http://vr.example/app/vr_ns/VR.htm";

    /**
     * Setters return the builder so calls can be chained; a setter called twice overwrites its
     * earlier value.
     */
    public static class ThirdPartBuilder{
        private Bundle mThirdPartBundle;
        private Intent mThirdPartIntent;

        public ThirdPartBuilder() {
            mThirdPartBundle = new Bundle();
            mThirdPartIntent = new Intent();
        }
        public ThirdPartBuilder setTitle(String title){
            mThirdPartBundle.putString("title", title);
            return this;
        }
        public ThirdPartBuilder setUrl(String url){
            mThirdPartBundle.putString("url", url);
            return this;
        }
        public void start(Activity activity){
            activity.startActivity(getIntent(activity));
        }
        private Intent getIntent(Context context){
            // The same Intent object is reused, so calling start again sends the current bundle
            // contents through the already-built intent.
            mThirdPartIntent.setClass(context, ThirdPartActivity.class);
            mThirdPartIntent.putExtras(mThirdPartBundle);
            return mThirdPartIntent;
        }
    }
    public static ThirdPartBuilder builder() {
        return new ThirdPartBuilder();
    }

}
