/*
 * Runs a TimerTask on its own java.util.Timer with no initial delay. It runs once when once is
 * set, and otherwise repeats every interval milliseconds. interval must be set before start unless
 * once is true, and stop cancels the Timer.
 */
package com.beldanix.sdk.service.scheduler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler extends Scheduler {

    private Timer timer;
    private Long interval;
    private boolean once; // 是否只执行一次

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public TimerTask getTask() {
        return task;
    }

    public void setTask(TimerTask task) {
        this.task = task;
    }

    private TimerTask task; // 任务执行内容

    public TimerScheduler(String biz, String code) {
        super(biz, code);
        this.timer = new Timer();
    }

    @Override
    public void stop() {
        timer.cancel();
    }

    @Override
    public void startScheduler() {
        if (once) {
            timer.schedule(task, 0);
        } else {
            // This is fixed-delay repetition: each run is timed from when the previous run
            // actually began.
            timer.schedule(task, 0, interval);
        }


    }
}
