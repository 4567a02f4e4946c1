/*
 * Picks a cache folder for the app: the external Android/data/<package>/cache folder when external
 * storage is mounted and write permission is granted, otherwise the internal folder from
 * Context.getCacheDir. The result can still be null, which callers must handle.
 */
package com.beldanix.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CacheDirUtil {
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		if ("mounted".equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			Log.w("taltarex", "Can't define system cache directory! The app should be re-installed.");
		}
		return appCacheDir;
	}

	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		// The .nomedia marker, which tells the media scanner to skip the folder, is made only when
		// the folder is first created; failing to make it is logged and the folder is still
		// returned.
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				Log.w("taltarex", "Unable to create external cache directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.i("taltarex", "Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	private static boolean hasStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return perm == PackageManager.PERMISSION_GRANTED;
	}
}
