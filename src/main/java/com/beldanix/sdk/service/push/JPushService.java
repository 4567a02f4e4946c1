/*
 * Manages the JPush alias and the push on/off status, persisting both through AppPrefs. setAlias
 * and cancelJPushAlias only post messages to mHandler, which calls setAliasAndTags with
 * mAliasCallback. The callback stores the confirmed alias, or an empty one after cancelling, and
 * on timeout code 6002 posts the same alias back to the handler. setAlias acts only when no alias
 * is stored yet and cancel only when one is, so the stored value gates both calls.
 */
package com.beldanix.sdk.service.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.beldanix.sdk.download.AppPrefs;

import java.util.Set;

public class JPushService {

    private static final String TAG = "JPushService";

    private static final int MSG_SET_ALIAS = 1001;

    private static final int MSG_CANCEL_ALIAS = 1002;

    private Context mContext;
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_STOP = "stop";

    // 设置极光别名回调
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    if (TextUtils.isEmpty(alias)) {
                        logs = "取消别名成功";
                        Log.i(TAG, logs);
                        // An empty alias is stored, which lets a later setAlias go through again.
                        AppPrefs.setJpushAlias(alias);

                    } else {
                        logs = "别名设置成功:" + alias;
                        Log.i(TAG, logs);
                        AppPrefs.setJpushAlias(alias);

                    }
                    break;

                case 6002:
                    logs = "设置超时，60秒后重新设置";
                    Log.i(TAG, logs);

                    // Retries through the handler with the alias from the callback; the delay is
                    // 1000 * 60 ms = 60 s.
                    mHandler.sendMessageDelayed( // 延迟重试
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;

                default:
                    logs = "别名设置错误，错误码 = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * JPushService, which must have one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(mContext,
                            (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_CANCEL_ALIAS:
                    Log.d(TAG, "cancel alias in handler");
                    // Cancels by setting an empty alias, which the callback treats as a successful
                    // cancel when the code is 0.
                    JPushInterface.setAliasAndTags(mContext, "",
                            null, mAliasCallback);
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    public JPushService(Context context) {
        this.mContext = context;
    }

    // 设置别名
    public void setAlias(String alias) {
        if (TextUtils.isEmpty(AppPrefs.getJpushAlias())) {

            if (!TextUtils.isEmpty(alias)) {
                mHandler.sendMessage(mHandler.obtainMessage(JPushService.MSG_SET_ALIAS, alias));
            }
        }
    }

    //取消极光注册
    public void cancelJPushAlias() {
        if (!TextUtils.isEmpty(AppPrefs.getJpushAlias())) {
            mHandler.sendMessage(mHandler.obtainMessage(JPushService.MSG_CANCEL_ALIAS));
        }
    }

    // 设置极光状态
    public void setJPushStatus(String status) {
        // A null status throws NullPointerException in this String switch; any other unknown value
        // changes nothing.
        switch (status) {
            case STATUS_OPEN:
                // 开启极光
                JPushInterface.resumePush(mContext);
                AppPrefs.setJpushStatus(STATUS_OPEN);
                break;
            case STATUS_STOP:
                // 暂停极光
                JPushInterface.stopPush(mContext);
                AppPrefs.setJpushStatus(STATUS_STOP);

                break;
        }

    }

    //获取极光状态
    public String getJPushStatus() {
        return AppPrefs.getJpushStatus();
    }
}
