/*
 * Handles WeChat SDK callbacks that arrive by intent: both onCreate and onNewIntent pass the
 * current intent to the IWXAPI, which calls back onReq or onResp on this activity. A response of
 * type 5 with error code 0 opens the SDK's MainActivity with request code 115. Every response
 * closes this activity.
 */
package com.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beldanix.sdk.entry.MainActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one and not the intent
		// that first created the activity.
		setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Type 5 with error code 0: successful payment response
		if ((resp.getType() == 5) && (resp.errCode == 0)) {
			Intent intent = new Intent();

			intent.setClass(this, MainActivity.class);
			// The extra "result" is always 0 here, because this branch runs only when errCode is
			// 0.
			intent.putExtra("result", resp.errCode);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 115);
		}

		// Runs for every response, including failed or cancelled ones, so the activity never stays
		// on screen.
		finish();
	}

}
