/*
 * Starts a WeChat app payment from values the caller already holds: the prepay id, nonce,
 * timestamp and signature are passed in and copied into a PayReq, not computed here. PayByWeichat
 * reports code 301 to the page through the JavaScript bridge when WeChat is missing. Otherwise it
 * registers the app id, starts GetPrepayIdTask and then stores its arguments in fields. The task
 * does no background work; its onPostExecute runs genPayReq then sendPayReq, which read those
 * fields and the shared req and msgApi.
 */
package com.beldanix.sdk.service.pay.wxpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beldanix.AppResources;
import com.beldanix.sdk.base.utils.Base64Encoder;
import com.beldanix.sdk.base.utils.UrlEncoder;
import com.beldanix.sdk.constant.ThirdPartyKeys;
import com.beldanix.sdk.entry.MainActivity;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class WeichatPayment {
	private IWXAPI msgApi;
	PayReq req;
	/**
	 * Holds only prepay_id, rebuilt in onPostExecute from the caller-supplied prepayId.
	 */
	Map<String, String> resultunifiedorder;
	private Context context;

	public WeichatPayment(Context context) {
		this.context = context;
	}

	public void PayByWeichat(String body, String detail, String orderNo, double money, String prepayId, String nonceStr, String timeStamp, String paySign) {

		msgApi = WXAPIFactory.createWXAPI(context, null);
		if (!msgApi.isWXAppInstalled()) {
			MainActivity.mJavaScriptInterface.callNoDataJs("SYS_RESULT", 301, "微信未安装");
		} else {
			req = new PayReq();
			msgApi.registerApp(ThirdPartyKeys.wxAppId);
			// execute() runs onPreExecute at once, but onPostExecute comes later on the main
			// thread, where it reads the fields assigned below.
			new GetPrepayIdTask().execute();
			this.price = money;
			this.body = body;
			this.detail = detail;
			this.orderNo = orderNo;
			this.prepayId = prepayId;
			this.nonceStr = nonceStr;
			this.timeStamp = timeStamp;
			this.paySign = paySign;
		}
	}

	private String body;
	private String detail;
	private String orderNo;
	private double price;

	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, context.getString(AppResources.String.Tips), context.getString(AppResources.String.wechat_pay_tip1));
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			resultunifiedorder = new HashMap<>();
			resultunifiedorder.put("prepay_id", prepayId);
			try {
				genPayReq();
				sendPayReq();
			} catch (Exception e) {
				// Any failure while building or sending the request is shown as a long toast with
				// the exception message.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Flattens a one-level XML reply into a map of tag name to text, skipping the root xml tag;
	 * for example <xml><a>1</a></xml> gives {a=1}. Any parse error returns null.
	 */
	public Map<String, String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						if (!"xml".equals(nodeName)) {

							// nextText leaves the parser on the element's end tag, so the
							// following next() moves past it.
							xml.put(nodeName, parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {

		}
		return null;

	}

	private String getEncodeValue() {
		// A random decimal from 0 to 9999, Base64-encoded and then URL-encoded.
		String nonceStr = String.valueOf(new Random().nextInt(10000));
		nonceStr = UrlEncoder.encode(Base64Encoder.encode(nonceStr.getBytes()));
		return nonceStr;
	}

	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String paySign;

	private void genPayReq() {

		req.appId = ThirdPartyKeys.wxAppId;

		req.partnerId = ThirdPartyKeys.wxPartnerId;
		req.prepayId = resultunifiedorder.get("prepay_id");

		req.packageValue = "Sign=WXPay";

		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;

		req.sign = paySign;
	}

	private void sendPayReq() {
		msgApi.registerApp(ThirdPartyKeys.wxAppId);

		msgApi.sendReq(req);
	}

}
