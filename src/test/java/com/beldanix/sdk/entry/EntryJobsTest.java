/*
 * Checks what MainActivity loads. REMOTE run mode loads the given URL straight away. Back walks
 * the WebView history, then asks for a second press before finishing. Deep-link and push-open
 * intents become a hash route appended to the version page URL, both when they start the activity
 * and when they arrive later through newIntent.
 */
package com.beldanix.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.beldanix.AppResources;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.service.push.MyJPushReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 2 and 3: REMOTE mode, deep links and push-open intents. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void remoteModeLoadsTheRemoteUrlAndBackWalksHistoryThenQuitsOnASecondPress() {
        // The run mode is set on the SdkBuilder singleton before the activity is built, since the
        // URL is already loaded when setup returns.
        SdkBuilder.getInstance(RuntimeEnvironment.getApplication()).setRunMode(RunConstants.RunMode.REMOTE, "http://localhost/remote.html");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = AppTestSupport.shadowWebView(activity.getWebControl().webView);
        assertEquals("http://localhost/remote.html", web.getLastLoadedUrl());

        // With two history entries, the first Back goes back once. The second Back shows the
        // back_tips toast without finishing, and only the third Back finishes.
        web.pushEntryToHistory("http://localhost/remote.html");
        web.pushEntryToHistory("http://localhost/next.html");
        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        back(activity);
        assertEquals(activity.getString(AppResources.String.back_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    private static void deepLinkGoesToItsRoute(Intent intent, String route) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The test first waits for the plain version page URL. After finishPage, the same page
        // must be loaded again with #route appended.
        AppTestSupport.await(() -> AppPaths.versionPageUrl.equals(AppTestSupport.shadowWebView(activity.getWebControl().webView).getLastLoadedUrl()));
        ShadowWebView web = AppTestSupport.shadowWebView(activity.getWebControl().webView);
        AppTestSupport.finishPage(activity, AppPaths.versionPageUrl);
        assertEquals(AppPaths.versionPageUrl + "#" + route, web.getLastLoadedUrl());

        // The second intent keeps the original's filter and extras but carries the route /again in
        // both the data URI and the url extra, so it serves both intent kinds. It applies to the
        // running activity without another finishPage.
        controller.newIntent(intent.cloneFilter().putExtras(intent).setData(Uri.parse("beldanix://open#/again")).putExtra("url", "x#/again"));
        assertEquals(AppPaths.versionPageUrl + "#/again", web.getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensItsRouteAtStartAndWhileRunning() {
        // The route is the part of the data URI after #.
        deepLinkGoesToItsRoute(new Intent(Intent.ACTION_VIEW, Uri.parse("beldanix://open#/detail")), "/detail");
    }

    @Test
    public void pushOpenIntentOpensItsRouteAtStartAndWhileRunning() {
        // For a push-open intent, the route comes from the fragment of the url extra, here /news.
        deepLinkGoesToItsRoute(new Intent(MyJPushReceiver.JPUSH_OPEN_ACTION).putExtra("url", "http://host/#/news"), "/news");
    }
}
