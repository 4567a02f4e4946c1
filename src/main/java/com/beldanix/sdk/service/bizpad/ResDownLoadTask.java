/*
 * Downloads the resources listed in a local descriptor file for one resource type and name, and
 * records each resource's progress through BizPadDao. execute() reads the descriptor as a JSON
 * object mapping resource names to URLs and queues the entries whose download has not been
 * recorded as finished. It then fetches each one: html entries arrive as archives that are
 * unpacked into saveDir, "software" entries are skipped, and all other types are written as plain
 * files. resultMap is shared between the queueing step and the download methods; each successful
 * download sets its entry to true, and that map decides the overall result.
 */
package com.beldanix.sdk.service.bizpad;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.beldanix.sdk.base.report.ErrorReporter;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.base.utils.AssetCopier;
import com.beldanix.sdk.service.bizpad.db.BizPadDao;
import com.beldanix.sdk.service.bizpad.db.model.ResDownLoad;
import com.beldanix.sdk.service.upgrade.CommonPageUpdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResDownLoadTask {
    private static final int BUFFER_SIZE = 10 * 1024; // 10 KB
    private String type;
    private String name;
    private BizPadDao bizPadDao;
    public static final String sourceDir = AppPaths.tempDir;
    /**
     * Root directory for saved resources: html archives are unpacked directly here, and other
     * types go into a per-type subfolder.
     */
    public static final String saveDir = AppPaths.pageDir + AppPaths.sdkTag + "/";
    /**
     * With name "x" and type "t", the descriptor is read from sourceDir + "t/x.file".
     */
    public static final String FILE_NAME_FORMAT = "%s.file";
    private static final String TAG = "ResDownLoadTask";
    /**
     * Holds one entry per resource queued for this run; the value starts at false and is set to
     * true only after that resource is fully saved and its status is recorded.
     */
    private Map<ResDownLoad, Boolean> resultMap = new HashMap<>();
    private ErrorReporter exceptionReport;
    /**
     * Maps a resource type to the subfolder name used under saveDir by downloadNormalRes.
     */
    private Map<String,String> typeMap;
    private Context mContext;

    public ResDownLoadTask(Context context, String type, String name, Map<String, String> typeMap) {
        this.typeMap=typeMap;
        this.type = type;
        this.name = name;
        this.bizPadDao = new BizPadDao();
        this.mContext = context;
        this.exceptionReport = new ErrorReporter(context, "");
    }

    // 读取资源描述文件中存储的json字符串
    private String getDownLoadInfo() {
        // Stays null when the file is missing or a read fails, and callers then treat the
        // descriptor as having no resources.
        String downLoadInfo = null;
        BufferedReader reader = null;
        File file = new File(sourceDir + type + "/" + String.format(FILE_NAME_FORMAT, name));
        if (file.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, which is harmless for JSON because
                    // newlines inside it are only whitespace.
                    sb.append(line);
                }
                downLoadInfo = sb.toString();
            } catch (IOException e) {
                Log.e(TAG, "getDownLoadInfo: ", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return downLoadInfo;
    }

    private List<ResDownLoad> getDownloadList() {
        List<ResDownLoad> resDownLoadList = null;
        String json = getDownLoadInfo();
        // A missing descriptor yields a null list rather than an empty one, so initResultMap adds
        // nothing.
        if (json != null) {
            resDownLoadList = new ArrayList<>();
            Map<String, String> gson = new Gson().fromJson(json, Map.class);
            Iterator<String> iterator = gson.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ResDownLoad resDownLoad = new ResDownLoad();
                resDownLoad.setName(key);
                resDownLoad.setType(type);
                resDownLoad.setUrl(gson.get(key));
                resDownLoadList.add(resDownLoad);
            }
        }
        return resDownLoadList;
    }

    /**
     * Returns true only if every queued entry ended as true; with nothing queued both loops are
     * skipped and the result is true. Queued "software" entries stay false, so they make the
     * result false.
     */
    public boolean execute() {
        initResultMap();
        for (ResDownLoad resDownLoad : resultMap.keySet()) {
            // The type is fixed for the whole task, so every resource in one run takes the same
            // branch.
            switch (type) {
                case "html":
                    downloadHtml(resDownLoad);
                    break;
                case "software":
                    // 软件类型的资源不在此处下载
                    break;
                default:
                    downloadNormalRes(resDownLoad);
                    break;
            }
        }
        boolean result = true;
        for (ResDownLoad resDownLoad : resultMap.keySet()) {
            if (!resultMap.get(resDownLoad)) {
                result = false;
                break;
            }
        }

        Log.i(TAG, "execute: " + result);
        return result;
    }

    // 获取需要进行下载的文件列表
    private void initResultMap() {
        // The list already excludes resources recorded as finished, so only pending ones get an
        // entry.
        List<ResDownLoad> resDownLoadList = getNeedDownloadList();
        if (resDownLoadList != null) {
            for (ResDownLoad resDownLoad : resDownLoadList) {
                resultMap.put(resDownLoad, false);
            }
        }
    }

    // 下载普通资源文件并保存到对应类型的目录
    private void downloadNormalRes(ResDownLoad resDownLoad) {
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File saveFile = null;
        Log.i(TAG, "" + resDownLoad);
        try {
            url = new URL(resDownLoad.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000 * 1);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            is = conn.getInputStream();
            // For a type "t" that typeMap maps to "d", the file ends up at saveDir + "d/file/" +
            // name. The folder is created first because FileOutputStream does not create parent
            // directories.
            saveFile = new File(saveDir+ typeMap.get(type) +"/file");
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            saveFile = new File(saveFile, resDownLoad.getName());
            fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // Copies in 10 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            Log.i(TAG, "downloadRes: 资源下载成功" + resDownLoad.toString());
            // Status 0 marks the resource done, so getNeedDownloadList skips it on later runs. It
            // is written only after the whole body has been saved.
            resDownLoad.setStatus(0);
            bizPadDao.saveOrUpdateResDownload(resDownLoad);
            resultMap.put(resDownLoad, true);
        } catch (Exception e) {
            // Removes a partly written file. The database status stays at 1, so the resource is
            // queued again on the next run.
            if (saveFile != null) {
                AssetCopier.deleteFile(saveFile);
            }
            Log.e(TAG, "图片资源下载失败" + resDownLoad.toString() + e.getMessage());
            // The failure is reported and the result stays false; execute goes on to the next
            // resource.
            exceptionReport.uploadLog("img download fail "+resDownLoad.toString() + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    // 下载html资源压缩包并解压到saveDir
    private void downloadHtml(ResDownLoad resDownLoad) {
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        Log.i(TAG, "" + resDownLoad);
        try {
            url = new URL(resDownLoad.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000 * 1);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            is = conn.getInputStream();
            // The archive is first saved to a temporary download directory under the resource's
            // name.
            File downloadDir = new File(AppPaths.downloadDir); // 下载文件的临时目录
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            File saveFile = new File(downloadDir, resDownLoad.getName()); // 下载得到的压缩包
            fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            Log.i(TAG, "downloadHtml: 资源下载成功" + resDownLoad.toString());
            // Unpacks into saveDir and then deletes the archive. An exception during unpacking
            // skips the status update, so the resource stays pending.
            CommonPageUpdate.unZipPage(saveFile.getAbsolutePath(), saveDir);
            AssetCopier.deleteFile(saveFile);
            Log.i(TAG, "" + resDownLoad.toString());
            resDownLoad.setStatus(0);
            bizPadDao.saveOrUpdateResDownload(resDownLoad);
            resultMap.put(resDownLoad, true);
        } catch (Exception e) {
            Log.e(TAG, "html资源下载失败" + resDownLoad.toString() + e.getMessage());
            exceptionReport.uploadLog("html download fail " + resDownLoad.toString() + e.getMessage());
        } finally {
            if (fos != null) {
                try {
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
    }

    /**
     * Sorts descriptor entries by their stored name and URL pair. A pair not yet in the database
     * is saved with status 1 and queued. A known pair is queued again only while its status is
     * still 1, meaning an earlier attempt did not finish. A changed URL forms a new pair, so that
     * resource is downloaded again.
     */
    private List<ResDownLoad> getNeedDownloadList() {
        List<ResDownLoad> newList = null;
        // 解析资源描述文件，返回资源列表
        List<ResDownLoad> resDownLoadList = getDownloadList();
        if (resDownLoadList != null) {
            newList = new ArrayList<>();
            for (ResDownLoad resDownLoad : resDownLoadList) {
                if (!bizPadDao.getResDownloadByNameAndUrl(resDownLoad.getName(), resDownLoad.getUrl())) {
                    newList.add(resDownLoad);
                    // Records the pending status before any download starts, so an interrupted run
                    // leaves a retryable record.
                    resDownLoad.setStatus(1);
                    bizPadDao.saveOrUpdateResDownload(resDownLoad);
                } else {
                    if (bizPadDao.getResDownloadStatus(resDownLoad.getName(), resDownLoad.getUrl()) == 1) {
                        newList.add(resDownLoad);
                    }
                }
            }
        }
        return newList;
    }
}
