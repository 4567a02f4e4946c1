/*
 * Turns JSON requests into running schedulers and answers with JSON strings. createScheduler
 * builds a cron or timer scheduler through SchedulerFactory, attaches a NotifyTask, starts it and
 * returns {"scheduleId": id}. An unknown type, a missing field or any exception yields "{}".
 * inTimeRange tests cron begin/end pairs against the current time.
 */
package com.beldanix.sdk.service.scheduler;

import android.util.Log;

import com.google.gson.Gson;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.Predictor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerService {

    private static final String TAG = "SchedulerService";
    private SchedulerManager manager = SchedulerManager.getInstance();

    public String createScheduler(JSONObject param) {
        JSONObject result = new JSONObject();
        try {

            String type = param.getString("type");
            String code = param.getString("code");
            String biz = param.getString("biz");
            JSONObject extend = param.optJSONObject("extend");

            if (Scheduler.CRON.equals(type)) {
                JSONArray cronStr = param.getJSONArray("params");
                CronScheduler scheduler = SchedulerFactory.createCronScheduler(biz, code);
                // params must be a JSON array of cron patterns such as ["0 9 * * *"]. Gson turns
                // its text into the pattern list.
                scheduler.setCronList(new Gson().fromJson(cronStr.toString(), List.class));
                NotifyTask cronTask = new NotifyTask(biz, code, extend);
                scheduler.setTask(cronTask);
                String scheduleId = scheduler.start();
                result.put("scheduleId", scheduleId);
            } else if (Scheduler.TIMER.equals(type)) {
                JSONObject timerParams = param.getJSONObject("params");
                Long interval = timerParams.getLong("interval");
                // optBoolean gives false when once is absent, so by default the timer repeats.
                Boolean once = timerParams.optBoolean("once");
                TimerScheduler scheduler = SchedulerFactory.createTimerScheduler(biz, code);
                scheduler.setOnce(once);
                scheduler.setInterval(interval);
                NotifyTask timerTask = new NotifyTask(biz, code, extend);
                timerTask.setOnce(once);
                // The task carries the scheduler's id so that a one-shot run can remove itself
                // from the manager.
                timerTask.setId(scheduler.getId());
                scheduler.setTask(timerTask);
                String scheduleId = scheduler.start();
                result.put("scheduleId", scheduleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * Is the current time inside the window when the next end comes no later than the next begin?
     * With begin "0 9 * * *" and end "0 18 * * *", at 10:00 the next begin is tomorrow 9:00 and
     * the next end is today 18:00, giving true. At 20:00 the next end is tomorrow 18:00, after
     * tomorrow 9:00, giving false. Equal times count as inside, and an invalid pattern gives
     * false.
     */
    private boolean currentTimeWithInRange(String begin, String end) {
        boolean isRange = false;

        try {
            Predictor beginPredictor = new Predictor(begin);
            Predictor endPredictor = new Predictor(end);
            Long beginTime = beginPredictor.nextMatchingTime();
            Long endTime = endPredictor.nextMatchingTime();
            if (beginTime >= endTime) {
                isRange = true;
            }
        } catch (InvalidPatternException e) {
            Log.e(TAG, "cron表达式异常", e);
        }
        return isRange;
    }


    public void stopScheduler(String id) {
        manager.stopScheduler(id);
    }


    /**
     * Returns {"inRange": true} at the first matching pair, or {"inRange": false} otherwise,
     * including for an empty array. A missing begin or end returns null.
     */
    public String inTimeRange(JSONArray array) {
        boolean isRange = false;
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < array.length(); i++) {
                final String begin = array.getJSONObject(i).getString("begin");
                final String end = array.getJSONObject(i).getString("end");
                boolean tmpRange = currentTimeWithInRange(begin, end);
                if (tmpRange) {
                    isRange = true;
                    break;
                }
            }
            result.put("inRange", isRange);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
