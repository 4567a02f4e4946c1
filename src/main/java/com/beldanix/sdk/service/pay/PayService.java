/*
 * Chooses by type. "WEIXIN" passes the order fields to WeichatPayment. "ALIPAY" runs PayTask.payV2
 * with the signed order string on a worker thread, then reports the result to the page on the UI
 * thread. Any other type does nothing.
 */
package com.beldanix.sdk.service.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.pay.wxpay.WeichatPayment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through WeChat or Alipay; Alipay's answer reaches the page as PAY_RESULT.
 */
public class PayService {
    private final Activity activity;

    public PayService(Activity activity) {
        this.activity = activity;
    }

    public void pay(String type, String orderNo, String body, String detail, double money, final String aliSign,
                    String prepayId, String nonceStr, String timeStamp, String sign) {
        if ("WEIXIN".equals(type)) {
            new WeichatPayment(activity).PayByWeichat(body, detail, orderNo, money, prepayId, nonceStr, timeStamp, sign);
        } else if ("ALIPAY".equals(type)) {
            // payV2 blocks until the payment ends, so it runs off the UI thread, and the result
            // comes back through runOnUiThread.
            new Thread(() -> {
                final Map<String, String> result = new PayTask(activity).payV2(aliSign, true);
                activity.runOnUiThread(() -> sendAlipayResult(result));
            }).start();
        }
    }

    private static void sendAlipayResult(Map<String, String> result) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("type", "ALIPAY");
            // The result map becomes a nested object, giving
            // {"event":"PAY_RESULT","data":{"type":"ALIPAY","result":{...}}}.
            resultJson.put("result", new JSONObject(result));
            JSONObject j = new JSONObject();
            j.put("event", "PAY_RESULT");
            j.put("data", resultJson);
            // The JSON text goes to onTsEvent as a single-quoted string argument.
            MainActivity.mJavaScriptInterface.callJs(String.format("javascript: onTsEvent('%s')", j.toString()));
        } catch (JSONException e) {
            // If the result cannot be built, the error is only printed and the page gets no
            // PAY_RESULT.
            e.printStackTrace();
        }
    }
}
