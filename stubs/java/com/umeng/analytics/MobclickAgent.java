/*
 * Plain stand-in for Umeng analytics' MobclickAgent. The served SDK (com.umeng.umsdk:analytics)
 * fails bytecode verification under Robolectric, and analytics is an outside service: this records
 * nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
