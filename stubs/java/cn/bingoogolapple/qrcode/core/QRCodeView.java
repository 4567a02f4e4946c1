/*
 * Stand-in for BGAQRCode's QRCodeView (not served by any registry reached here). The camera is a
 * device and is not rebuilt: this is a plain view that starts no camera, lights no flashlight and
 * never reports a scan by itself.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** startSpot() */
    public void c() {
    }

    /** stopSpot() */
    public void b() {
    }

    /** openFlashlight() */
    public void e() {
    }

    /** closeFlashlight() */
    public void f() {
    }

    /** onDestroy() */
    public void g() {
    }

    /** The worker that switches the camera between scanning (0) and manual input (1). */
    public class b extends Thread {
        public b(int mode) {
        }
    }

    /** Stand-in for QRCodeView.Delegate: what the scanner reports. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
