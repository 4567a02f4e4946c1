/*
 * A process-wide map from scheduler id to Scheduler, reached through a lazily created singleton.
 * Adding under an existing id stops and removes the old scheduler first, so the map holds one
 * scheduler per id. stopScheduler stops and removes an entry, while removeScheduler only drops it.
 */
package com.beldanix.sdk.service.scheduler;

import java.util.HashMap;
import java.util.Map;

public class SchedulerManager {
    private static SchedulerManager schedulerManager;
    /**
     * The map is static but is created in the private constructor, so it exists only after
     * getInstance has run.
     */
    private static Map<String, Scheduler> schedulerMap;

    private SchedulerManager() {
        schedulerMap = new HashMap<>();
    }

    public static SchedulerManager getInstance() {
        if (schedulerManager == null) {
            synchronized (SchedulerManager.class) {
                if (schedulerManager == null) {
                    schedulerManager = new SchedulerManager();
                }
            }
        }
        return schedulerManager;
    }

    public boolean stopScheduler(String id) {
        boolean isExist = false;
        if (schedulerMap.get(id) != null) {
            schedulerMap.get(id).stop();
            removeScheduler(id);
            isExist = true;
        }
        return isExist;
    }

    public Scheduler addScheduler(Scheduler scheduler) {
        // A same-id entry is stopped first; if it were only overwritten, its timer or cron
        // scheduler would keep firing.
        if (schedulerMap.get(scheduler.getId()) != null) { // 覆盖旧的计划任务
            stopScheduler(scheduler.getId());
        }
        schedulerMap.put(scheduler.getId(), scheduler);
        return scheduler;
    }


    public void removeScheduler(String id) {
        schedulerMap.remove(id);
    }


    public Scheduler findScheduler(String id) {
        return schedulerMap.get(id);
    }

}
