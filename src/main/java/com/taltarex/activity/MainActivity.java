/*
 * Hosts the app's web UI. onCreate first requests config and copies offline data when a flag asks
 * for it. It then builds the WebContainer, sets cookies and WebView settings, and exposes a
 * JsBridge to pages. Finally it posts MSG_INIT_PAGE to its handler. Camera and photo results from
 * startActivityForResult come back to the page as an IMAGE_GET event. The back key walks WebView
 * history first, and otherwise needs two presses within 3 seconds to exit.
 */
package com.taltarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.http.HttpUtils;
import com.base.util.FileUtils;
import com.taltarex.R;
import com.taltarex.web.UrlProvider;
import com.taltarex.web.WebContainer;
import com.taltarex.common.CheckUpdateTask;
import com.taltarex.common.CommonUtils;
import com.taltarex.common.Constants;
import com.taltarex.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends cn.jpush.android.a.a_2 {

	WebContainer webContainer;
	JsBridge jsBridge;
	Context appContext;

	final int MSG_INIT_PAGE = 1003;
	final int MSG_RELOAD = 1002;
	
	/**
	 * Receives MSG_INIT_PAGE, which initWebView sends once at the end of setup.
	 */
	public Handler handler = new MainHandler(this);

	/**
	 * Starts at 0, so the first back press with no history always falls into the toast branch
	 * rather than finishing.
	 */
	private long lastBackTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initWebView, so the config request and any offline copy start before the
		// WebView and bridge exist.
		copyOfflineData();
		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch(requestCode) {
		case 115:
			// Request code 115 shows the toast whatever resultCode is.
			Toast.makeText(this, "微信支付成功，处理", Toast.LENGTH_SHORT).show();
			break;
		case JsBridge.MSG_CHOOSE_CAMERA:
			if (resultCode == RESULT_OK) {
				// The image is read from a fixed file name under jsBridge.mSdcardPath, so each new
				// camera result overwrites the previous one.
				String tmpExternalPath = jsBridge.mSdcardPath + "othertmpimg.jpg";
				try {
					JSONObject result = new JSONObject();
		            result.put("requestId", CommonUtils.generateRequestId());
		            result.put("imagePath", "file://" + tmpExternalPath);
		            
		            JSONObject tsJson = new JSONObject();
		            tsJson.put("event", "IMAGE_GET");
		            tsJson.put("data", result);
		            
		            final String js = String.format("javascript: onTsEvent('%s')", tsJson.toString());
		            
		            jsBridge.callJs(js);
		            
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
			
		// Same event as the camera case; only the file name, tmpimg.jpg, differs.
		case JsBridge.MSG_CHOOSE_PHOTO:
			if (resultCode == RESULT_OK) {
				String tmpExternalPath = jsBridge.mSdcardPath + "tmpimg.jpg";
				try {
					JSONObject result = new JSONObject();
		            result.put("requestId", CommonUtils.generateRequestId());
		            result.put("imagePath", "file://" + tmpExternalPath);
		            
		            JSONObject tsJson = new JSONObject();
		            tsJson.put("event", "IMAGE_GET");
		            tsJson.put("data", result);
		            
		            final String js = String.format("javascript: onTsEvent('%s')", tsJson.toString());
		            
		            jsBridge.callJs(js);
		            
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}	
	}

	private void copyOfflineData() {
		fetchConfig();
		String offline = CommonUtils.getOfflineFlag();
		// When the flag is "1", the file is copied into Constants.dataDir and the flag is set to
		// "0", so the copy runs once. If an IOException occurs, the flag stays "1" and the copy is
		// tried again on the next launch.
		if (offline.equals("1")) {
			try {
				File srcFile = new File(Constants.offlineDir + Constants.offlineFileName);
				File desFile = new File(Constants.dataDir);
				FileUtils.copy(srcFile, desFile);
				CommonUtils.setOfflineFlag("0");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initWebView() {
		
		// 创建容器视图
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webContainer = new WebContainer(this, par);

		// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webContainer.webView, true);
		}
			
		CookieManager.getInstance().setAcceptCookie(true);
		
		webContainer.settings.setJavaScriptEnabled(true);
		webContainer.settings.setDomStorageEnabled(true);
		
		//关闭缩放按钮
        webContainer.settings.setBuiltInZoomControls(false);

		String path = getApplicationContext().getCacheDir().getAbsolutePath();
		webContainer.settings.setAppCachePath(path);
		webContainer.settings.setDatabaseEnabled(true);
		webContainer.settings.setDatabasePath(path);
		webContainer.settings.setAllowFileAccess(true);
		webContainer.settings.setAppCacheEnabled(true);
		webContainer.settings.setUseWideViewPort(true);		
		webContainer.settings.setLoadWithOverviewMode(true);		
		webContainer.settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 去掉滚动条
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			webContainer.webView.setScrollBarSize(0);
		}
		
		UrlProvider urlProvider = new UrlProvider();
		urlProvider = Objects.requireNonNull(urlProvider);
		webContainer.setOnGetUrlListener(new UrlListener(this, urlProvider));
		setContentView(webContainer);

		appContext = this;
		// jsBridge must exist before onActivityResult runs, since both image cases read its
		// mSdcardPath and call callJs.
		jsBridge = new JsBridge(this, webContainer.webView);
		// Page scripts reach the bridge's exposed methods through the global name "beldanix".
		webContainer.webView.addJavascriptInterface(jsBridge, "beldanix");
		
		// The version check runs on every launch, while CheckUpdateTask starts only when
		// CommonUtils.needsUpdate returns true.
		jsBridge.checkversion();
		if (CommonUtils.needsUpdate()) {
			CheckUpdateTask checkUpdateTask = new CheckUpdateTask(appContext);
			checkUpdateTask.execute();
		}

		try {
			// Loading the first page is left to the handler's MSG_INIT_PAGE case rather than done
			// inline here.
			handler.sendEmptyMessage(MSG_INIT_PAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as consumed, so the default back behaviour never runs.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webContainer.webView.canGoBack()) {
				// 可以后退时加载历史页面
				webContainer.webView.goBack();

			} else if ((System.currentTimeMillis() - lastBackTime) > 3000) {
				Toast.makeText(this, getString(R.string.back_tips), Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();

			} else {
				finish();
			}
		} else {
			// Keys other than back are passed to the base class unchanged.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	public void fetchConfig() {
		String url = "https://www.service.example/api.html";
		HttpUtils.get(url, new ConfigCallback(this, MyApplication.getAppContext()));
	}

}
