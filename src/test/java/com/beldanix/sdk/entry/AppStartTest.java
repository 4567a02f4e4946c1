/*
 * Follows a first start. The bundle's index.html is copied into the files folder and the WebView
 * loads it as a file URL. Once the page is reported finished, a GuideView child of WebControl is
 * visible. A Back key press then reaches the page as an onTsEvent call naming SYS_BACK.
 */
package com.beldanix.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.view.GuideView;
import com.beldanix.sdk.view.WebControl;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    @Test
    public void firstStartCopiesTheBundleLoadsTheStartPageShowsTheGuideAndPassesBackToThePage() {
        // The activity is built directly instead of through startApp, so only the copy is awaited
        // and the splash state is not.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File index = new File(activity.getFilesDir(), "page/eastnb/index.html");
        AppTestSupport.await(index::exists);

        WebControl webControl = activity.getWebControl();
        ShadowWebView web = AppTestSupport.shadowWebView(webControl.webView);
        String startPage = "file://" + index.getAbsolutePath();
        assertEquals(startPage, web.getLastLoadedUrl());

        // Robolectric never reports the page as finished, so the test does it before looking for
        // the guide.
        AppTestSupport.finishPage(activity, startPage);
        GuideView guide = null;
        // The loop keeps the last GuideView child. If there is none, guide stays null and the next
        // line throws NullPointerException instead of failing an assertion.
        for (int i = 0; i < webControl.getChildCount(); i++) {
            if (webControl.getChildAt(i) instanceof GuideView) {
                guide = (GuideView) webControl.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, guide.getVisibility());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The wait runs the main looper until the loaded URL mentions SYS_BACK.
        AppTestSupport.await(() -> web.getLastLoadedUrl().contains("SYS_BACK"));
        assertTrue(web.getLastLoadedUrl().startsWith("javascript: onTsEvent("));
    }
}
