/*
 * Registers the WeChat app id from ThirdPartyKeys with the WeChat SDK whenever this receiver gets
 * a broadcast, building a new API instance each time.
 */
package com.beldanix.sdk.service.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beldanix.sdk.constant.ThirdPartyKeys;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		// 到微信注册
		msgApi.registerApp(ThirdPartyKeys.wxAppId);
	}
}
