/*
 * Web view that watches raw touches for swipes and taps before passing each event on to the web
 * view's own handler. A down event records position and time; the matching up event compares the
 * positions against a 100-pixel threshold and calls the registered GestureListener for swipes, or
 * performClick for short presses. The listener is optional and each call to it is null-checked.
 */
package com.beldanix.sdk.view;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;

public class GestureWebView extends WebView {
    private float downX;

    private float downY;

    private float upX;

    private float upY;

    /**
     * Time of the last down event or of the last counted tap; it starts at construction time, so
     * an up with no down before it compares against that.
     */
    private long downTime = Calendar.getInstance().getTimeInMillis();

    GestureListener gestureCallBack;

    public interface GestureListener {
        /**
         * 左边
         */
        void onSwipeLeft();

        void onSwipeRight();

        /**
         * 上边
         */
        void onSwipeUp();

        /**
         * 下边
         */
        void onSwipeDown();
    }

    public void setGestureCallBack(GestureListener gestureCallBack) {
        this.gestureCallBack = gestureCallBack;
    }

    public GestureWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus end, so a finger moving right or down gives a negative
                // value: down at x 300 and up at x 100 gives 200, which calls onSwipeRight.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // 左右滑动
                if (Math.abs(deltaX) > 100 && Math.abs(deltaY) < 100) {
                    if (deltaX < 0 && gestureCallBack != null) {
                        gestureCallBack.onSwipeLeft();
                    }
                    if (deltaX > 0 && gestureCallBack != null) {
                        gestureCallBack.onSwipeRight();
                    }
                }
                // 上下滑动
                if (Math.abs(deltaY) > 100) {
                    if (deltaY < 0 && gestureCallBack != null) {
                        gestureCallBack.onSwipeUp();
                    }
                    if (deltaY > 0 && gestureCallBack != null) {
                        gestureCallBack.onSwipeDown();
                    }
                } else {
                    // An up within 1000 ms of its down counts as a click, after which downTime
                    // moves to the current time.
                    if (Calendar.getInstance().getTimeInMillis() - downTime < 1000) {
                        this.performClick();
                        downTime = Calendar.getInstance().getTimeInMillis();
                    }

                }

                break;

        }
        // The event always reaches the web view's handler afterwards; if that throws, the event is
        // reported as consumed.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
        }
        return true;
    }

}
