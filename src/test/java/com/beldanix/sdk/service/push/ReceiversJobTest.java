/*
 * Robolectric tests that send the push and boot broadcasts to the app's registered receivers and
 * check what each one changes. Every broadcast goes through the broadcast helper, which also runs
 * the main looper. After that, the badge count in AppPrefs and the activities and services
 * recorded on the shadow Application can be checked.
 */
package com.beldanix.sdk.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.sys.DelayedStartAppService;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 and 5: what Android delivers to the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    /**
     * Robolectric's shared Application receives the broadcasts and records every activity and
     * service started from it, which the assertions then read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric queues receiver calls on the main looper, so without the idle below no receiver
     * would have run by the time the assertions read its effects.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three cases are covered. A received notification bumps the stored badge count by one. An
     * opened notification starts MainActivity, with a url taken from the extras JSON when there is
     * one. Extras that are not JSON start nothing.
     */
    @Test
    public void pushReceivedRaisesTheBadgeAndOpenedStartsTheAppWithItsUrl() {
        // Starting from 3, one received notification should leave the count at 4, which shows the
        // receiver adds one rather than setting a fixed value.
        AppPrefs.setBadgerCount(3);
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        assertEquals(4, AppPrefs.getBadgerCount());

        // The url key in the EXTRA_EXTRA JSON should come through unchanged as the url string
        // extra of the activity intent, with the receiver's JPUSH_OPEN_ACTION as the action.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"http://h/#/news\"}"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MyJPushReceiver.JPUSH_OPEN_ACTION, opened.getAction());
        assertEquals("http://h/#/news", opened.getStringExtra("url"));

        // With an empty Bundle and no EXTRA_EXTRA at all, MainActivity is still opened, only
        // without a url extra.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(new Bundle()));
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getStringExtra("url"));

        // A value that cannot be parsed as JSON leaves no started activity at all, unlike the
        // missing-extras case above.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheAppAfterADelay() {
        // Services started earlier in the run are dropped, so the next started service can only
        // come from the boot broadcast.
        shadowOf(app).clearStartedServices();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DelayedStartAppService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records startService, so the service is created and given its start
        // command here (flags 0, startId 1), as the system would do it.
        Robolectric.buildService(DelayedStartAppService.class, service).create().startCommand(0, 1);
        // Just after the start command no activity has been opened yet, so the start must wait on
        // a delayed main-looper task.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advancing the looper clock by three seconds runs the delayed task, and MainActivity must
        // then appear as the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
