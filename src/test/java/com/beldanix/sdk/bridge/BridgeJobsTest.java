/*
 * Each test starts the full app, calls invokeApp by function name with a JSON payload, and checks
 * both the returned JSON string and what reached Android or the page. Replies to the page are read
 * through lastEvent, which parses the last javascript: onTsEvent URL the WebView loaded, so an
 * assertion sees only the most recent event. The After step clears the SDK's statics so that one
 * test's state does not carry into the next.
 */
package com.beldanix.sdk.bridge;

import static com.beldanix.sdk.AppTestSupport.invoke;
import static com.beldanix.sdk.AppTestSupport.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldanix.AppResources;
import com.beldanix.sdk.AppTestSupport;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.scheduler.CronScheduler;
import com.beldanix.sdk.service.scheduler.SchedulerManager;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9 and 12: what the page asks of the app through beldanix.invokeApp. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    private MainActivity activity;

    /**
     * startApp returns only once the page bundle is copied and the splash is gone, so every test
     * begins with the start page in place.
     */
    @Before
    public void start() {
        activity = AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    @Test
    public void infoAnswersAndTellsThePage() throws Exception {
        // Answers come back at once as a JSON string. getAppVersion also sends a VERSION_GET
        // event, which lastEvent reads right after.
        assertEquals(1, new JSONObject(invoke("getAppVersion", null)).getInt("version"));
        assertEquals("VERSION_GET", lastEvent(activity).getString("event"));

        assertEquals("1.0.0", new JSONObject(invoke("getAppPageVersion", null)).getString("version"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        JSONObject mobile = new JSONObject(invoke("getMobile", null));
        assertEquals("device-1", mobile.getString("deviceId"));
        assertTrue(mobile.has("type") && mobile.has("OS"));

        JSONObject network = new JSONObject(invoke("getNetwork", null));
        // The reply and the NETWORK_CHANGE event's data are compared as text, so keys and their
        // order must match too.
        assertEquals(network.toString(), lastEvent(activity).getJSONObject("data").toString());
        assertEquals("NETWORK_CHANGE", lastEvent(activity).getString("event"));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        assertEquals("13800000000", new JSONObject(invoke("getPhoneNum", null)).getString("phone"));

        JSONObject system = new JSONObject(invoke("systemInfo", null));
        // Only the unit suffixes are fixed: MB for available RAM and GB for total RAM.
        assertTrue(system.getString("availRam").endsWith("MB") && system.getString("totalRam").endsWith("GB"));
        assertTrue(system.has("ip") && system.has("mac"));
    }

    @Test
    public void toastAndDialogShowAndTheDialogButtonCallsThePage() throws Exception {
        invoke("toast", new JSONObject().put("msg", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        invoke("dialog", new JSONObject().put("title", "T").put("msg", "M").put("btn", "OK"));
        // Without notifyFn, the dialog job shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        invoke("dialog", new JSONObject().put("title", "T").put("msg", "M").put("btn", "OK").put("notifyFn", "done"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking confirm must load javascript: done(), which is the notifyFn name called with no
        // arguments, and close the dialog. Idling the main looper lets the load run before the
        // check.
        dialog.findViewById(AppResources.Id.confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript: done()", AppTestSupport.shadowWebView(activity.getWebControl().webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lifecycleCallsReachAndroid() {
        // Each call maps to one Android effect: hideQuit moves the task back, reloadIndex reloads
        // the WebView once, restartApp finishes this activity and starts MainActivity again, and
        // reboot asks PowerManager to reboot.
        invoke("hideQuit", null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        invoke("reloadIndex", null);
        assertEquals(1, AppTestSupport.shadowWebView(activity.getWebControl().webView).getReloadInvocations());

        invoke("restartApp", null);
        assertTrue(activity.isFinishing());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());

        invoke("reboot", null);
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assertEquals(1, shadowOf(power).getTimesRebooted());
    }

    @Test
    public void screenDirectionIsSetStoredAndReadBack() throws Exception {
        // x requests landscape and y requests portrait. getScreenDirection answers with the stored
        // letter, not with an orientation constant.
        invoke("setScreenDirection", new JSONObject().put("direction", "x"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("x", invoke("getScreenDirection", null));

        // An unknown direction such as z leaves the landscape request from x in place.
        invoke("setScreenDirection", new JSONObject().put("direction", "z"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        invoke("setScreenDirection", new JSONObject().put("direction", "y"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("y", invoke("getScreenDirection", null));
    }

    @Test
    public void pushAliasIsSetOnceAndCancelledAndTheStatusReachesThePushService() throws Exception {
        invoke("setJPushAlias", new JSONObject().put("userId", "u1"));
        // The alias may not be stored by the time invoke returns, so await runs the main looper
        // until AppPrefs holds u1.
        AppTestSupport.await(() -> "u1".equals(AppPrefs.getJpushAlias()));
        // A second alias while one is already set is ignored, so after idling the store still
        // holds u1.
        invoke("setJPushAlias", new JSONObject().put("userId", "u2"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("u1", AppPrefs.getJpushAlias());

        invoke("cancelJPushAlias", null);
        AppTestSupport.await(() -> AppPrefs.getJpushAlias().isEmpty());

        invoke("setJPushStatus", new JSONObject().put("status", "stop"));
        assertTrue(JPushInterface.isPushStopped(activity));
        assertEquals("stop", new JSONObject(invoke("getJPushStatus", null)).getString("status"));
        invoke("setJPushStatus", new JSONObject().put("status", "open"));
        assertFalse(JPushInterface.isPushStopped(activity));
    }

    @Test
    public void schedulesNotifyThePageUntilTheyEndOrStop() throws Exception {
        // biz and code are joined with a hyphen to form the scheduleId, here b-once. extend is
        // echoed in the event data, and once makes the schedule fire a single time.
        JSONObject once = new JSONObject().put("type", "timer").put("biz", "b").put("code", "once")
                .put("extend", new JSONObject().put("k", 1)).put("params", new JSONObject().put("interval", 50).put("once", true));
        assertEquals("b-once", new JSONObject(invoke("createSchedule", once)).getString("scheduleId"));
        // The schedule waits for an event whose data code is once. That schedule must then end
        // with SCHEDULE_COMPLETE and be gone from SchedulerManager.
        AppTestSupport.await(() -> lastEvent(activity) != null && "once".equals(lastEvent(activity).optJSONObject("data").optString("code")));
        assertEquals("SCHEDULE_COMPLETE", lastEvent(activity).getString("event"));
        assertEquals(1, lastEvent(activity).getJSONObject("data").getJSONObject("extend").getInt("k"));
        assertNull(SchedulerManager.getInstance().findScheduler("b-once"));

        JSONObject repeating = new JSONObject().put("type", "timer").put("biz", "b").put("code", "again")
                .put("params", new JSONObject().put("interval", 20));
        invoke("createSchedule", repeating);
        // Loading about:blank makes lastEvent return null until the repeating schedule sends a new
        // event, so the loop proves three separate firings.
        for (int run = 0; run < 3; run++) {
            activity.getWebControl().webView.loadUrl("about:blank");
            AppTestSupport.await(() -> lastEvent(activity) != null);
        }
        invoke("stopSchedule", new JSONObject().put("scheduleId", "b-again"));
        assertNull(SchedulerManager.getInstance().findScheduler("b-again"));

        // A cron schedule takes a list of patterns. With one pattern unparsable, it is still
        // created as a CronScheduler.
        JSONObject cron = new JSONObject().put("type", "cron").put("biz", "b").put("code", "cron")
                .put("params", new org.json.JSONArray().put("not a pattern").put("0 8 * * *"));
        assertEquals("b-cron", new JSONObject(invoke("createSchedule", cron)).getString("scheduleId"));
        assertTrue(SchedulerManager.getInstance().findScheduler("b-cron") instanceof CronScheduler);
        invoke("stopSchedule", new JSONObject().put("scheduleId", "b-cron"));

        // far fires only at midnight on January 1, and soon fires every minute. The test expects a
        // window from far to soon to contain now, and a window from soon to far not to.
        String far = "0 0 1 1 *";
        String soon = "* * * * *";
        assertTrue(new JSONObject(invoke("inTimeRange", new JSONObject().put("cronList",
                new org.json.JSONArray().put(new JSONObject().put("begin", far).put("end", soon))))).getBoolean("inRange"));
        assertFalse(new JSONObject(invoke("inTimeRange", new JSONObject().put("cronList",
                new org.json.JSONArray().put(new JSONObject().put("begin", soon).put("end", far))))).getBoolean("inRange"));
    }
}
