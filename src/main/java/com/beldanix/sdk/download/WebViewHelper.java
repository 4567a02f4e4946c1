/*
 * Static helpers for a com.tencent.smtt WebView. They wipe its cache along with the app's cache
 * directory, load a URL by posting its query string, download a file and then install or offer to
 * open it, and tear the view down. The methods share no state, and each works only on the Context
 * or WebView it is given.
 */
package com.beldanix.sdk.download;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.beldanix.AppResources;
import com.beldanix.sdk.base.helper.ApkDownloader;
import com.beldanix.sdk.base.utils.ApkInstaller;
import com.beldanix.sdk.view.CommonDialog;
import com.beldanix.sdk.view.EventPool;

import java.io.File;
import java.util.Locale;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class WebViewHelper {

    /**
     * 清除缓存
     * @param act
     * @param wv
     */
    public static void clearWebViewData(Context act, WebView wv) {
        // Detaching both clients and turning off JavaScript first means no page events reach the
        // app while the data is being cleared.
        wv.setWebChromeClient(null);
        wv.setWebViewClient(null);
        wv.getSettings().setJavaScriptEnabled(false);
        wv.clearCache(true);

        /**
         * 清除数据库
         */
        try {
            // deleteDatabase returns false when the database does not exist, so these calls have
            // no effect on devices that never created them.
            act.deleteDatabase("webview.db");
            act.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 清除缓存
         */
        File appCacheDir = new File(act.getApplicationContext().getCacheDir().getAbsolutePath());
        Log.i("cachelog","appCacheDir path=" + appCacheDir.getAbsolutePath());
        // The webviewCache folder sits inside the app cache directory, so it is deleted first. The
        // whole cache directory, including the directory itself, is removed afterwards.
        File webviewCacheDir = new File(act.getApplicationContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.i("cachelog","webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        // 删除webview的缓存目录
        if (webviewCacheDir.exists()) {
            deleteFileTree(webviewCacheDir);
        }
        // 删除应用的缓存目录
        if (appCacheDir.exists()) {
            deleteFileTree(appCacheDir);
        }
    }

    public static void deleteFileTree(File file){
        // Deletes depth first, removing children before their folder, because File.delete fails on
        // a directory that is not empty. A path that does not exist is only logged.
        Log.i("cachelog","delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFileTree(files[i]);
                }
            }
            file.delete();
        }else {
            Log.e("cachelog","delete file no exists " + file.getAbsolutePath());
        }
    }


    /**
     * 加载URL
     *
     * @param url
     * @param act
     * @param wv
     */
    public static void loadUrl(String url, Context act, WebView wv) {
        // An empty string does nothing. A null url throws NullPointerException here, outside the
        // try block.
        if (!url.equals("")) {
            try {
                if (URLUtil.isNetworkUrl(url)) {
                    String params = "";
                    if(url.contains("?")){
                        params = url.substring(url.indexOf("?")+1);
                        url = url.substring(0,url.indexOf("?"));
                    }
                    if(wv != null){
                        wv.postUrl(url, EncodingUtils.getBytes(params, "base64"));
                    }
                } else if(url.indexOf("file:///") != -1){
                    wv.loadUrl(url);
                }else {
                    Toast.makeText(act, act.getString(AppResources.String.UrlIsWrong), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){}
        }
    }

    /**
     * 下载文件
     */
    public static void downloadFile(String downloadUrl,Context act){
        ApkDownloader apkDownloader = new ApkDownloader(act, downloadUrl, act.getString(AppResources.String.ex_downloading));
        // The complete listener receives the saved file's path as the event parameter.
        apkDownloader.setCompleteListener(new EventPool().new NoOpListener(){
            @Override
            public void onEvent(EventPool.OperateEvent event) {
                String path = event.getPara().toString();
                try {
                    // A path ending in .apk, in any letter case, goes straight to the installer.
                    // Other files get a dialog whose confirm button tries to open the file and
                    // whose cancel button closes the dialog.
                    if (path.toLowerCase(Locale.getDefault()).endsWith(".apk")){
                        ApkInstaller.openFile(act, path);
                    }else {
                        new CommonDialog(act).setTitleText(act.getString(AppResources.String.Tips))
                                .setMessage(act.getString(AppResources.String.FileSavedSuccess)).setIconResource(AppResources.Mipmap.ic_launcher_xyz)
                                .setConfirmButton(act.getString(AppResources.String.Confirm),
                                        (d,b) -> {
                                            try {
                                                ApkInstaller.openFile(act, path);
                                            } catch (Exception e) {
                                            }
                                        }
                                )
                                .setCancelButton(act.getString(AppResources.String.Cancel),
                                        (d,b) -> d.cancel()
                                )
                                .show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 清空webview
     *
     */
    public static void destroyWebView(WebView wv) {
        if (wv != null) {
            // Loading empty content and clearing history leaves nothing displayed. The view must
            // still be attached, because it is removed from its parent before destroy is called.
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();

            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
        }
    }
}
