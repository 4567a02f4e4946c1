package com.beldanix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.upgrade.UpgradeHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the tests share: waiting for the app's background work, reading what the WebView was given,
 * and clearing the SDK's process-wide state between tests of one class.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the launcher as Android does and waits until the page bundle is copied. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app is ready only once the page bundle's index.html is in files and the splash flag
        // has cleared.
        await(() -> new File(activity.getFilesDir(), "page/eastnb/index.html").exists() && !AppPaths.showSplash);
        return activity;
    }

    /** What the page gets back from beldanix.invokeApp({"fn": fn, "data": data}). */
    public static String invoke(String fn, Object data) {
        try {
            return MainActivity.mJavaScriptInterface.invokeApp(new JSONObject().put("fn", fn).put("data", data).toString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The event that the page got last through onTsEvent, as its JSON, once the WebView has run it. */
    public static JSONObject lastEvent(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowWebView(activity.getWebControl().webView).getLastLoadedUrl();
        String prefix = "javascript: onTsEvent('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        try {
            // Drops the prefix and the trailing "')" and undoes the escaping of quotes and
            // backslashes. For example, javascript: onTsEvent('{"a":1}') gives {"a":1}.
            return new JSONObject(url.substring(prefix.length(), url.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(url, e);
        }
    }

    /** Writes a zip of the given entry names and texts. */
    public static File zip(File zip, String... namesAndTexts) throws java.io.IOException {
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // Arguments alternate name, text. An odd count throws ArrayIndexOutOfBoundsException
            // on the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new java.util.zip.ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // Idles the main looper before every check so callbacks posted by background work get run.
        // It checks every 20 ms and throws AssertionError after 10 s.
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

    /** Tells the WebView client that the page at url has finished loading, as the WebView would; Robolectric's never does. */
    public static void finishPage(MainActivity activity, String url) {
        shadowWebView(activity.getWebControl().webView).getWebViewClient()
                .onPageFinished((WebView) activity.getWebControl().webView.getView(), url);
    }

    /** The system WebView inside the X5 WebView, whose shadow records what was loaded. */
    public static ShadowWebView shadowWebView(com.tencent.smtt.sdk.WebView webView) {
        return shadowOf((WebView) webView.getView());
    }

    /** Clears the statics that the SDK keeps across activities, so the next test's application starts afresh. */
    public static void reset() {
        // These are set by reflection on the named fields. Renaming either field makes this throw
        // IllegalStateException.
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
