/*
 * Runs the app in LOCAL mode and drives its carousel through bridge calls, reading both the
 * container's item list and the ViewPager that shows it. Work the calls queue on the main looper
 * is run by hand with idle or idleFor before each check. Taps are built as down, move and up
 * events sent straight to the pager. The single test walks through start and close, a list update
 * with broken videos, tap reports, and the hidden gesture that opens the manage-page password
 * dialog.
 */
package com.beldanix.sdk.service.bizpad;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.beldanix.R;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.bizpad.carousel.CarouselContainerNew;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The LOCAL-mode carousel. */
@RunWith(RobolectricTestRunner.class)
public class CarouselJobTest {
    private MainActivity activity;
    private CarouselContainerNew carousel;
    private ViewPager pager;

    @Before
    public void startInLocalMode() {
        // The run mode is set on the SdkBuilder before startApp, so the app comes up in LOCAL
        // mode.
        SdkBuilder.getInstance(RuntimeEnvironment.getApplication()).setRunMode(RunConstants.RunMode.LOCAL, null);
        activity = AppTestSupport.startApp();
        carousel = activity.getWebControl().getCarouselContainer();
        pager = (ViewPager) activity.findViewById(R.id.viewPager);
    }

    /**
     * Sends a down, a one-pixel move and an up at the same spot over 50 ms. It then runs the
     * queued main-looper work, so listeners have fired before the caller reads the event.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One carousel entry with a timeRange of 5 and an optional click url.
     */
    private static JSONObject item(String type, String path, String url) throws Exception {
        return new JSONObject().put("type", type).put("path", path).put("timeRange", 5).put("url", url);
    }

    /**
     * Start with no list shows the default image and steps on after 8 seconds, and close hides the
     * pager. An update drops missing videos, and a video that errors is removed from the list.
     * Tapping an image reports its url. Four alternating corner taps open a password dialog whose
     * trimmed input goes out as OPEN_MANAGE_PAGE.
     */
    @Test
    public void swiperShowsStepsUpdatesReportsTapsDropsBrokenVideosAndOpensTheManagePage() throws Exception {
        invoke("swiper", new JSONObject().put("type", "start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Start alone gives one entry, the bundled default image.
        assertEquals(1, carousel.getList().size());
        assertTrue(carousel.getList().get(0).getPath().endsWith("html/images/adv/adv_default.jpg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Eight seconds of looper time move the pager from item 0 to item 1.
        assertEquals(1, pager.getCurrentItem());

        invoke("swiper", new JSONObject().put("type", "close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pager.getVisibility());

        String image = "html/images/adv/adv_default.jpg";
        // clip.mp4 exists as a 16-byte file, while missing.mp4 is never written.
        Files.write(new File(activity.getFilesDir(), "page/eastnb/clip.mp4").toPath(), new byte[16]);
        invoke("updateSwiper", new JSONObject().put("data", new JSONArray()
                .put(item("video", "clip.mp4", "")).put(item("img", image, "http://shop/1")).put(item("video", "missing.mp4", ""))));
        shadowOf(Looper.getMainLooper()).idle();
        // Of the three items, missing.mp4 is dropped because its file is absent, which leaves two.
        assertEquals(2, carousel.getList().size());

        // Looks for the VideoView the pager made for clip.mp4; if there were several, the last one
        // found would be kept.
        VideoView clip = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof VideoView) {
                clip = (VideoView) pager.getChildAt(i);
            }
        }
        // Firing the video's error listener removes that item, leaving only the image with its
        // click url.
        shadowOf(clip).getOnErrorListener().onError(null, 1, 0);
        assertEquals(1, carousel.getList().size());
        assertEquals("http://shop/1", carousel.getList().get(0).getClickUrl());

        tap(160, 200);
        assertEquals("SWIPER_EVENT", lastEvent(activity).getString("event"));
        assertEquals("http://shop/1", lastEvent(activity).getJSONObject("data").getString("url"));

        // With the only item a video, its error empties the list, and the following tap must not
        // throw on an empty carousel.
        invoke("updateSwiper", new JSONObject().put("data", new JSONArray().put(item("video", "clip.mp4", ""))));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((VideoView) pager.getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(0, carousel.getList().size());
        tap(160, 200);

        // An image path that doesn't exist falls back to the default image.
        invoke("updateSwiper", new JSONObject().put("data", new JSONArray().put(item("img", "none.jpg", ""))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(carousel.getList().get(0).getPath().endsWith("adv_default.jpg"));
        // Four taps 10 px above the bottom of the root view, alternating between 5 px from the
        // left edge and 5 px from the right edge, open the password dialog.
        int width = pager.getRootView().getWidth();
        float bottom = pager.getRootView().getHeight() - 10;
        tap(5, bottom);
        tap(width - 5, bottom);
        tap(5, bottom);
        tap(width - 5, bottom);
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.et_input)).setText(" 1234 ");
        // The password is sent trimmed as pwd in OPEN_MANAGE_PAGE, and confirming closes the
        // dialog.
        password.findViewById(R.id.tv_confirm).performClick();
        assertEquals("OPEN_MANAGE_PAGE", lastEvent(activity).getString("event"));
        assertEquals("1234", lastEvent(activity).getJSONObject("data").getString("pwd"));
        assertFalse(password.isShowing());
    }
}
