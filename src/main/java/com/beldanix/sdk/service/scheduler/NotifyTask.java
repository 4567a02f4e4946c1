/*
 * A TimerTask that, on each run, pushes a SCHEDULE_COMPLETE event carrying biz, code and extend to
 * the page through MainActivity's JavaScript bridge. A one-shot task also removes its scheduler's
 * entry from SchedulerManager, using the id given by setId.
 */
package com.beldanix.sdk.service.scheduler;

import android.util.Log;

import com.beldanix.sdk.entry.MainActivity;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTask  extends TimerTask {

    private static final String TAG ="NotifyTask";
    private String biz;
    private String code;
    private JSONObject extend;
    private boolean once;
    private String id;
    /**
     * This is the shared registry, used here only to drop the scheduler after a single run.
     */
    private SchedulerManager manager = SchedulerManager.getInstance();

    public NotifyTask(String biz, String code, JSONObject extend){
        this.biz = biz;
        this.code = code;
        this.extend = extend;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void run(){
        JSONObject event = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("extend", extend);
            data.put("code", code);
            data.put("biz", biz);
            event.put("event", "SCHEDULE_COMPLETE");
            event.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 转义后作为JS单引号字符串传入
        String execJs = String.format("javascript: onTsEvent('%s')",
                event.toString().replace("\\", "\\\\").replace("'", "\\'"));
        // Backslashes were doubled before quotes were escaped, so the backslash added for each
        // quote is not doubled again. JSON text it's reaches onTsEvent('...') as it\'s.
        MainActivity.mJavaScriptInterface.callJs(execJs);
        // setId must have been called before a one-shot run, because the id chooses which entry is
        // removed.
        if (once){
            manager.removeScheduler(id);
            Log.i(TAG, "biz="+biz+ "code=" +code+ "单次任务结束");
        }
        Log.i(TAG, "biz="+biz+ "code=" +code+"通知任务");

    }


}
