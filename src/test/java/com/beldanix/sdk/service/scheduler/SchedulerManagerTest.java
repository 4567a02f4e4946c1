/*
 * Checks the scheduler registry through the factory. Creating a second TimerScheduler for the same
 * business and code ("biz" and "code", found under "biz-code") replaces the first in the registry
 * and cancels the first one's Timer. The test then stops the scheduler through the manager: the
 * first stop removes it and returns true, and a second stop returns false.
 */
package com.beldanix.sdk.service.scheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerManagerTest {

    /**
     * This empty task is used only to probe a Timer. java.util.Timer rejects any new task with
     * IllegalStateException once it has been cancelled.
     */
    private static TimerTask noop() {
        return new TimerTask() {
            @Override
            public void run() {
            }
        };
    }

    @Test
    public void sameIdReplacesAndStopsTheOldScheduler() {
        TimerScheduler first = SchedulerFactory.createTimerScheduler("biz", "code");
        TimerScheduler second = SchedulerFactory.createTimerScheduler("biz", "code");

        // The lookup by the joined id returns the newest instance, not the first one.
        assertSame(second, SchedulerManager.getInstance().findScheduler("biz-code"));
        try {
            first.getTimer().schedule(noop(), 0);
            throw new AssertionError("the replaced scheduler's timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no task
        }

        // Stopping returns true only while the id is registered. After removal, the lookup gives
        // null and a repeated stop gives false.
        assertTrue(SchedulerManager.getInstance().stopScheduler("biz-code"));
        assertNull(SchedulerManager.getInstance().findScheduler("biz-code"));
        assertFalse(SchedulerManager.getInstance().stopScheduler("biz-code"));
    }
}
