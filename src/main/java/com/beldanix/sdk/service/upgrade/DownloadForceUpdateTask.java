/*
 * Downloads a page-template zip by HTTP GET into downloadDir/templateZipName, showing percent
 * progress in a TextView. On the same background thread it then unzips through
 * CommonPageUpdate.upzipPage() and, only if that succeeds, stores the new version and sets the
 * clear flag. The isSuccess field carries the outcome of download and unzip to onPostExecute,
 * which sets the activity result to OK or CANCELED and finishes it. The context must be a
 * ForceUpdateActivity, because onPostExecute casts it.
 */
package com.beldanix.sdk.service.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.beldanix.sdk.constant.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadForceUpdateTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "DownloadForceUpdateTask";
    /**
     * Read buffer of 10 KB, so progress is checked once per chunk of at most that size.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    private Context context;
    private TextView progresstt;// 下载进度框
    private String urlStr;
    private String version;
    /**
     * Starts true, becomes false on any download exception, and is then replaced by the unzip
     * result.
     */
    private boolean isSuccess = true;

    public DownloadForceUpdateTask(Context context, TextView progresstt, String urlStr, String version) {// 下载地址和页面版本号
        this.context = context;
        this.progresstt = progresstt;
        this.urlStr = urlStr;
        this.version = version;
    }

    // 此方法将在doInBackground方法执行之前执行
    @Override
    protected void onPreExecute() {
        Log.i(TAG,"开始下载");
        progresstt.setText("开始下载");
    }

    // 该方法将在onPreExecute方法执行后马上执行，该方法运行在后台线程中
    // 此方法用于后台执行
    @Override
    protected Boolean doInBackground(Void... params) {

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 获取URL对象
            URL url = new URL(urlStr);
            // 获取连接对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置数据请求方式GET/POST
            //设置URL的请求方法，默认为  GET, 如果设置为 POST,就可以以application/x-www-form-utlencoded表格形式向服务器发送一些数据。
            conn.setRequestMethod("GET");
            // 因为是down数据,所以在此不用输出数据给服务器
            // 设置是否向HttpURLConnection输出
            conn.setDoOutput(false);
            // 设置连接超时的时间值
            conn.setConnectTimeout(10 * 1000);
            // 设置读取超时的时间值
            conn.setReadTimeout(10 * 1000);
            // 设置请求头
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();//链接到服务器

            // Is -1 when the server sends no length; rate then stays 0, equal to lastRate, and no
            // progress is published.
            long rawLength = conn.getContentLength();

            long current = 0;
            int lastRate = 0;


            is = conn.getInputStream();
            /*
             * 存储文件路径
             * 1 建立一个文件对象
             * 2 建立文件流对象
             */
            File hotApkFile = new File(AppPaths.downloadDir);
            if (!hotApkFile.exists()) {
            	hotApkFile.mkdirs();
            }
            File file = new File(hotApkFile, AppPaths.templateZipName);
            // Overwrites any zip left by an earlier download.
            fos = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((len = is.read(buffer)) != -1) {
                current += len;
                fos.write(buffer, 0, len);
                // Computed in long so current*100 cannot overflow int; for example, 500000 of
                // 2000000 bytes gives 25.
                int rate = rawLength > 0 ? (int) (current * 100 / rawLength) : 0;
                // Publishes once per percent step, not once per chunk, which keeps UI updates few.
                if (rate != lastRate) {
                    publishProgress(rate);
                }
                lastRate = rate;
            }
        } catch (Exception e) {
            // Catches any failure, such as a bad URL or a connect or read timeout of 10 seconds.
            isSuccess = false;
            Log.e(TAG,"download pagezip file error");
        } finally {
            // 关闭所有连接
            if (fos != null) {
                try {
                    // Close errors are ignored and do not change isSuccess.
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // 在后台线程解压, 解压成功才记录新版本
        if (isSuccess) {
            // Unzips only after a complete download and before the version is written, so a failed
            // unzip keeps the old version in prefs.
            isSuccess = CommonPageUpdate.upzipPage();
            if (isSuccess) {
                CommonPageUpdate.updatePageVersion(version);
                CommonPageUpdate.updateClearFlag();
            }
        }
        return true;
    }

    // 由publishProgress()方法触发，也在UI线程中执行
    @Override
    protected void onProgressUpdate(Integer... values) {
        // 百分比显示进度
        progresstt.setText(values[0] + "%");

    }

    /* 完成后会调用这个方法，并将doInBackground方法的返回值传入
     * 这里，result是一个boolean类型的值
     *
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Intent intent = new Intent();

        // Decided by isSuccess, which covers both the download and the unzip.
        if (isSuccess) {
            Log.i(TAG,"下载完成正在安装");
            // 提示UI线程进行更新
            progresstt.setText("下载完成,正在安装,请稍等....");

            ((ForceUpdateActivity)context).setResult(Activity.RESULT_OK, intent);
        } else {
            progresstt.setText("下载失败....");
            ((ForceUpdateActivity)context).setResult(Activity.RESULT_CANCELED, intent);
        }

        ((ForceUpdateActivity)context).finish();
    }

}
