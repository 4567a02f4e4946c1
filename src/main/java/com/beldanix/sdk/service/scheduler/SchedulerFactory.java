/*
 * Builds timer or cron schedulers and registers each one in the SchedulerManager singleton before
 * returning it. Registering replaces and stops any scheduler already held under the same biz-code
 * id.
 */
package com.beldanix.sdk.service.scheduler;

public class SchedulerFactory {
    public static Scheduler createScheduler(String type, String biz, String code) throws Exception {
        Scheduler scheduler;
        switch (type) {
            case Scheduler.TIMER:
                scheduler = SchedulerManager.getInstance().addScheduler(new TimerScheduler(biz, code));
                break;
            case Scheduler.CRON:
                scheduler = SchedulerManager.getInstance().addScheduler(new CronScheduler(biz, code));
                break;
            default:
                // Any type other than "timer" or "cron" ends here with an exception, and nothing
                // is registered.
                throw new Exception("类型不存在");
        }
        return scheduler;
    }

    public static CronScheduler createCronScheduler(String biz, String code) {
        return (CronScheduler) SchedulerManager.getInstance().addScheduler(new CronScheduler(biz, code));
    }

    public static TimerScheduler createTimerScheduler(String biz, String code) {

        return (TimerScheduler) SchedulerManager.getInstance().addScheduler(new TimerScheduler(biz, code));

    }

}
