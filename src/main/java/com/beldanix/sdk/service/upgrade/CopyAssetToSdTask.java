/*
 * Copies the sdkTag asset folder out through AssetCopier on a background thread, after deleting
 * the existing pageDir plus sdkTag copy on the UI thread. showSplash is true from before the copy
 * until it ends. Afterwards the start URL is set to versionPageUrl and the clear flag to "1".
 */
package com.beldanix.sdk.service.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.beldanix.sdk.base.utils.AssetCopier;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.download.AppPrefs;

import java.io.File;

public class CopyAssetToSdTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;

	public CopyAssetToSdTask(Context context) {
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		AppPaths.showSplash = true;
		// Runs on the UI thread before doInBackground, so the old copy is gone before copying
		// starts.
		AssetCopier.deleteFile(new File(AppPaths.pageDir + AppPaths.sdkTag));
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// 将assets目录下sdkTag文件夹复制到外部存储
		String externalPath = AppPaths.sdkTag;
		AssetCopier.copyAssets(context, externalPath);
		// Always null; onPostExecute does not read it.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		//页面版本更新
		AppPaths.showSplash = false;
		AppPrefs.setUrlIndex(AppPaths.versionPageUrl);
		CommonPageUpdate.updateClearFlag();
		
			// The toast appears only in LOCAL or SERVICE run mode; the log line is written in
			// every mode.
			if(RunConstants.runMode==RunConstants.RunMode.LOCAL||RunConstants.runMode==RunConstants.RunMode.SERVICE)
				Toast.makeText(context, "本地包复制完成", Toast.LENGTH_LONG).show();
		Log.i("orange", "assent本地包copy完成");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
