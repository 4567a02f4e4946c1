/*
 * Reacts to JPush broadcasts. When a notification is opened, it launches MainActivity with the
 * action JPUSH_OPEN_ACTION and any url found in the notification's extra JSON. When a notification
 * arrives, it raises the launcher badge count by one.
 */
package com.beldanix.sdk.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
	public static final String JPUSH_OPEN_ACTION = "com.beldanix.sdk.service.push.MyJPushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("jpush", "用户点击打开了通知");
			Bundle bundle = intent.getExtras();
			// Missing extras fall back to an empty JSON object, so the activity still opens, just
			// without a url.
			String jpushData = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");

			Log.i("jpush", jpushData);

			JSONObject dataObject;
			try {
				dataObject = new JSONObject(jpushData);
				Intent mainIntent = new Intent(context, MainActivity.class);
				Object url=dataObject.opt("url");
				if(url!=null){
				mainIntent.putExtra("url",url.toString());
				}
				mainIntent.setAction(JPUSH_OPEN_ACTION);
				// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
				// clears activities above an existing MainActivity.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(mainIntent);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("jpush", "用户收到了通知");

			int oldCount = AppPrefs.getBadgerCount();
			// Pre-increment stores and shows the same value: a stored 3 becomes 4 in both places.
			AppPrefs.setBadgerCount(++oldCount);

			ShortcutBadger.applyCount(context, oldCount);
		}

	}

}
