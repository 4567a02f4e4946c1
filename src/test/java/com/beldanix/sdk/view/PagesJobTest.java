/*
 * Walks one MainActivity through the ways the page and its WebView reach the app. Bridge calls
 * open external links and a third-party page, and WebView downloads lead either to the installer
 * or to a confirm dialog. Chrome client callbacks cover alerts, confirms, the file chooser,
 * console logging and a title command. WebView client callbacks cover load errors and requests
 * made while offline. The steps run in order on the same activity, so each one reads only intents,
 * dialogs or events produced after the step before it.
 */
package com.beldanix.sdk.view;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.ApiServerProcess;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.thirdpart.ThirdPartActivity;
import com.beldanix.sdk.service.video.PlayerActivity;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Links, third-party pages, the player, downloads and what the WebView asks of the app. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobTest {
    /**
     * As a per-test Rule, each test gets its own server with its own published files.
     */
    @Rule
    public ApiServerProcess server = new ApiServerProcess();

    /** What the page's alert or confirm was settled with. */
    static class Result implements JsResult {
        /**
         * Stays null until the dialog calls confirm or cancel, so the assertions show which button
         * settled the page's JS call.
         */
        String settled;

        @Override
        public void cancel() {
            settled = "cancel";
        }

        @Override
        public void confirm() {
            settled = "confirm";
        }
    }

    /**
     * Polls the Application's started activities until one appears and returns it, consuming it so
     * the next call waits for a new one.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        AppTestSupport.await(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void linksPagesDownloadsAndTheWebViewsRequestsReachTheApp() throws Exception {
        server.publish("app-3.0.apk", "apk");
        server.publish("doc.pdf", "pdf");
        MainActivity activity = AppTestSupport.startApp();
        com.tencent.smtt.sdk.WebView x5 = activity.getWebControl().webView;
        WebChromeClient chrome = x5.getWebChromeClient();
        // Activities started while the app launched are dropped, so the first intent read is the
        // one from goUrl.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // goUrl hands the URL to an external viewer as ACTION_VIEW and does not load it in the
        // app's WebView.
        invoke("goUrl", new JSONObject().put("url", "https://example.org/"));
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());

        invoke("loadThirdpart", new JSONObject().put("url", "https://example.org/3p").put("title", "Partner"));
        // The intent loadThirdpart started is used to build ThirdPartActivity. That activity shows
        // the given title and loads the given URL in its own WebView.
        ThirdPartActivity third = Robolectric.buildActivity(ThirdPartActivity.class, nextStarted(activity)).setup().get();
        assertEquals("Partner", ((TextView) third.findViewById(AppResources.Id.tv_title)).getText().toString());
        assertEquals("https://example.org/3p", shadowOf((WebView) third.findViewById(AppResources.Id.webView)).getLastLoadedUrl());

        // Built without an intent, PlayerActivity still sets a video URI that ends in .mp4 on its
        // VideoView.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertTrue(shadowOf((android.widget.VideoView) player.findViewById(AppResources.Id.videoView)).getVideoURIString().endsWith(".mp4"));

        // An APK download goes straight to the installer MIME type. A PDF first shows a
        // CommonDialog, and only its confirm button opens the downloaded file.
        shadowOf((WebView) x5.getView()).getDownloadListener().onDownloadStart(server.base + "files/app-3.0.apk", "", "", "", 3);
        assertEquals("application/vnd.android.package-archive", nextStarted(activity).getType());
        shadowOf((WebView) x5.getView()).getDownloadListener().onDownloadStart(server.base + "files/doc.pdf", "", "", "", 3);
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.confirm).performClick();
        assertTrue(nextStarted(activity).getData().getPath().endsWith("doc.pdf"));

        Result alert = new Result();
        // Alerts and confirms are shown as app dialogs. The confirm button settles the JsResult
        // with confirm, and the cancle button settles it with cancel.
        chrome.onJsAlert(x5, "file:///index.html", "hello", alert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(AppResources.Id.confirm).performClick();
        assertEquals("confirm", alert.settled);
        Result confirm = new Result();
        chrome.onJsConfirm(x5, "file:///index.html", "sure?", confirm);
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.cancle).performClick();
        assertEquals("cancel", confirm.settled);

        Uri[][] chosen = new Uri[1][];
        // The file chooser is started for a result with request code 1005, and the loop skips any
        // other started-for-result intent. An OK result with data hands that URI to the callback.
        chrome.onShowFileChooser(x5, value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        while (chooser.requestCode != 1005) {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        assertEquals("content://picked/1", chosen[0][0].toString());
        // A second chooser that ends with RESULT_CANCELED passes null to the callback. The earlier
        // request intent is reused for this result.
        chrome.onShowFileChooser(x5, value -> chosen[0] = value, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // An ERROR-level console message is kept in the app log, and readLog returns its text.
        chrome.onConsoleMessage(new ConsoleMessage() {
            public MessageLevel messageLevel() {
                return MessageLevel.ERROR;
            }

            public String message() {
                return "boom";
            }

            public String sourceId() {
                return "index.html";
            }

            public int lineNumber() {
                return 1;
            }
        });
        assertTrue(invoke("readLog", null).contains("boom"));

        // a load error reloads the page once, not again while the error persists
        x5.getWebViewClient().onReceivedError(x5, -6, "", "file:///index.html");
        assertEquals("file:///index.html", AppTestSupport.shadowWebView(x5).getLastLoadedUrl());
        x5.loadUrl("about:blank");
        x5.getWebViewClient().onReceivedError(x5, -6, "", "file:///index.html");
        assertEquals("about:blank", AppTestSupport.shadowWebView(x5).getLastLoadedUrl());

        // With no active network, a request for the page is answered by a SYS_RESULT event with
        // code 306 instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        x5.getWebViewClient().shouldInterceptRequest(x5, "file:///index.html");
        AppTestSupport.await(() -> lastEvent(activity) != null);
        assertEquals(306, lastEvent(activity).getJSONObject("data").getInt("code"));

        // A title starting with cmd: finishes the activity with RESULT_OK and returns the whole
        // title as the res extra.
        chrome.onReceivedTitle(x5, "cmd:Success");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cmd:Success", shadowOf(activity).getResultIntent().getStringExtra("res"));
    }
}
