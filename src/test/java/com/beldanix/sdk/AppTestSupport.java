package com.beldanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.service.upgrade.UpgradeHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowWebView;

/**
 * What the tests share: waiting for the app's background work, reading what the WebView was given,
 * and clearing the SDK's process-wide state between tests of one class.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system WebView inside the X5 WebView, whose shadow records what was loaded. */
    public static ShadowWebView shadowWebView(com.tencent.smtt.sdk.WebView webView) {
        return shadowOf((WebView) webView.getView());
    }

    /** Clears the statics that the SDK keeps across activities, so the next test's application starts afresh. */
    public static void reset() {
        setStatic(SdkBuilder.class, "instance", null);
        setStatic(UpgradeHelper.class, "upgradeHelper", null);
        AppPrefs.prefs = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
