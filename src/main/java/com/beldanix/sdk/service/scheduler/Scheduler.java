/*
 * Base for schedulers keyed by an id of biz + "-" + code, so biz "pay" with code "poll" gives
 * "pay-poll". start runs the subclass's startScheduler, logs, and returns that id.
 */
package com.beldanix.sdk.service.scheduler;

import android.util.Log;

public abstract class Scheduler {

    protected final static String TAG = "Scheduler";
    public static final String TIMER = "timer";
    public static final String CRON = "cron";
    protected String id; // 任务Id
    protected String biz;
    protected String code;


    public Scheduler(String biz, String code) {
        this.biz = biz;
        this.code = code;
        this.id = biz + "-" + code;
    }

    protected String getId() {
        return id;
    }

    public String start() {
        this.startScheduler();
        Log.i(TAG, "start: " + getId() + "计划任务任务启动了");
        return id;
    }

    public abstract void startScheduler();

    public abstract void stop();
}
