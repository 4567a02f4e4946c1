/*
 * A VideoView whose size ignores the video's own dimensions. onMeasure takes whatever the parent's
 * measure specs allow, so the view fills its layout slot instead of keeping the video's aspect
 * ratio.
 */
package com.beldanix.sdk.service.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
* 自定义VideoView
*
*/
public class MyVideoView extends VideoView{
    
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 获取宽和高
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the fallback, getDefaultSize returns the spec size for AT_MOST and EXACTLY,
        // and returns 0 only for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
