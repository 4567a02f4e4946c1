/*
 * Runs one task on a cron4j scheduler at each time matched by a list of cron patterns. The caller
 * sets the pattern list and the task before start. startScheduler registers that task once per
 * pattern and then starts the scheduler. stop halts it.
 */
package com.beldanix.sdk.service.scheduler;

import android.util.Log;

import it.sauronsoftware.cron4j.InvalidPatternException;

import java.util.List;

public class CronScheduler extends Scheduler {

    public List getCronList() {
        return cronList;
    }

    public void setCronList(List<String> cronList) {
        this.cronList = cronList;
    }

    private it.sauronsoftware.cron4j.Scheduler scheduler; // cron任务的调度器

    public Runnable getTask() {
        return task;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    private List<String> cronList; // 运行的cron表达式 脚本

    private Runnable task;

    public CronScheduler(String biz, String code) {
        super(biz, code);
        this.scheduler = new it.sauronsoftware.cron4j.Scheduler();
    }


    @Override
    public void stop() {
        scheduler.stop();
        Log.i(TAG, "id=" + getId() + ", cronList=" + cronList.toString() + " cron任务停止了");
    }

    @Override
    public void startScheduler() {
        // This guard keeps a repeated start from registering every pattern a second time on a
        // scheduler that is already running.
        if (!scheduler.isStarted()) {
            //使用cron4j调度
            for (String cron : cronList) {
                try {
                    scheduler.schedule(cron, task);
                } catch (InvalidPatternException e) {
                    // A bad pattern is only logged, so the loop goes on to schedule the remaining
                    // patterns.
                    Log.e(TAG, "startScheduler: cron表达式异常", e);
                }
            }
            //启动调度
            scheduler.start();
        }
    }
}
