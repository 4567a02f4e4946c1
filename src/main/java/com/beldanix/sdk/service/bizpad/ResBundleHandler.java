package com.beldanix.sdk.service.bizpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldanix.sdk.base.utils.FileOpenUtils;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.download.JsonLineStore;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.bizpad.db.BizPadDao;
import com.beldanix.sdk.service.bizpad.db.model.LatestResource;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.bizpad.db.model.Resource;
import com.beldanix.sdk.service.upgrade.CommonPageUpdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResBundleHandler {

    private static final String TAG = "ResBundleHandler";
    /**
     * Folder holding fileMap.json; PATH_TARGET is the root that every copy and delete must stay
     * inside, and PATH_SRC is the unpack folder that copies read from.
     */
    private static final String PATH_DATA = AppPaths.pageDir + AppPaths.sdkTag + "/data/";
    private static final String PATH_TARGET = AppPaths.pageDir + AppPaths.sdkTag + "/";
    private static final String PATH_SRC = AppPaths.tempDir;
    private static final String FILE_NAME_PACKAGE = "package.json";
    private static final String FILE_NAME_MAP = "fileMap.json";
    private static final String OPERATE_CREATE = "create";
    private static final String OPERATE_UPDATE = "update";
    private static final String OPERATE_DELETE = "delete";
    /**
     * Result codes sent to the page in the "code" field: 0 when all went well, -1 when handling
     * failed, -2 when files were handled but a download task failed.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_DOWNLOAD_FAIL = -2;


    /**
     * Shared by all instances; handling errors append a tag and the exception message here as well
     * as to logcat.
     */
    public static JsonLineStore logUtils = new JsonLineStore(PATH_TARGET, "log.txt");

    /**
     * Per-bundle outcome flags, both set true by initData and only ever cleared by later steps, so
     * one failure anywhere in the run decides the reported code.
     */
    private boolean isDownloadSuccess;
    private boolean isHandleSuccess;

    private Context context;
    private BizPadDao bizPadDao;
    private FileService fileService;
    /**
     * Maps a resource type to its folder name under PATH_TARGET, filled from fileMap.json; a type
     * missing here gives the string "null" as the folder.
     */
    private Map<String, String> map;
    /**
     * One entry per type in map, each starting at false.
     */
    private Map<String, Boolean> flagMap;
    /**
     * Queue of bundles waiting to be handled; the head is the next one passed to mIResHandler.
     */
    private List<ResBundle> toDoList;
    /**
     * Resources reported back to the page for a successful bundle; rebuilt for each bundle in
     * handlePackageData.
     */
    private List<Resource> resultList;
    /**
     * Only changed through setHandlerStatus; handleNextResBundle sets it back to false once a
     * bundle is finished.
     */
    private boolean handling = false;
    private com.beldanix.sdk.base.report.ErrorReporter exceptionReport;

    /**
     * The bundle whose package is being applied; its id goes into every callback and it is saved
     * with its new status on success.
     */
    private ResBundle handlingResBundle;

    public ResBundleHandler(Context context) {
        this.context = context;
        bizPadDao = new BizPadDao();
        fileService = new FileService(context);
        map = new HashMap<>();
        flagMap = new HashMap<>();
        exceptionReport = new com.beldanix.sdk.base.report.ErrorReporter(context, TAG);
    }

    private IResHandler mIResHandler;

    /**
     * Receives the next queued bundle; setIResHandler must have been called before a bundle
     * finishes with others still queued, because mIResHandler is used without a null check.
     */
    interface IResHandler {
        void updateResBundle(ResBundle resBundle);
    }

    public void setIResHandler(IResHandler IResHandler) {
        mIResHandler = IResHandler;
    }

    /**
     * Called at the end of every path through handlePackageData, so the queue moves on whether the
     * bundle succeeded or failed; the next bundle is only read with get(0), not removed, until it
     * is handled in turn.
     */
    public void handleNextResBundle(ResBundle resBundle) {
        deleteHandledResBundle(resBundle);
        setHandlerStatus(false);
        if (toDoList != null && toDoList.size() > 0) {
            ResBundle nextResBundle = toDoList.get(0);
            mIResHandler.updateResBundle(nextResBundle);
        }

    }

    /**
     * Removes every queued entry whose name and bundle id both match, so duplicates of the same
     * bundle are all dropped.
     */
    public void deleteHandledResBundle(ResBundle resBundle) {
        if (toDoList != null && toDoList.size() > 0) {
            // Removal goes through the iterator because removing through the list while iterating
            // would throw ConcurrentModificationException.
            Iterator<ResBundle> iterator = toDoList.iterator();
            while (iterator.hasNext()) {
                ResBundle bundle = iterator.next();
                if (bundle.getName().equals(resBundle.getName()) && bundle.getBundleId() == resBundle.getBundleId()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Creates the queue lazily and returns the same list object, so entries a caller adds to it
     * are the ones handleNextResBundle later reads.
     */
    public List<ResBundle> getToDoList() {
        if (toDoList == null) {
            toDoList = new ArrayList<>();
        }
        return toDoList;
    }

    public boolean isHandling() {
        return handling;
    }

    public void setHandlerStatus(boolean status) {
        handling = status;
    }

    /**
     * Expects the package to be already unpacked into the temp directory; each call resets the
     * outcome flags, so bundles must be handled one at a time on a single instance.
     */
    public void handlePackageData(ResBundle resBundle) {
        initData(resBundle);
        // package.json is read from the temp directory while fileMap.json comes from the data
        // folder under the target root.
        File packFile = new File(AppPaths.tempDir, FILE_NAME_PACKAGE);
        File mapFile = new File(PATH_DATA, FILE_NAME_MAP);
        // Without either file nothing can be mapped, so the bundle is reported as failed and the
        // queue moves on before returning.
        if (!mapFile.exists() || !packFile.exists()) {
            callBack(CODE_FAIL, handlingResBundle.getBundleId(), "异常");
            handleNextResBundle(handlingResBundle);
            Log.e(TAG, "fileMap.json 或 package.json不存在");
            return;
        }

        BufferedReader readerPackFile = null;
        BufferedReader readerMapFile = null;
        try {
            readerPackFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(packFile)));
            readerMapFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(mapFile)));
            // Only the first line of each file is read, so each JSON document must be written on a
            // single line.
            String line = readerPackFile.readLine();
            map = getTypeMap(readerMapFile.readLine());
            flagMap = getFlagMap(map);
            // Built before handleRes, because handleFile adds to this list while it processes
            // entries.
            resultList = new ArrayList<>();
            JSONObject packageObj = new JSONObject(line);
            handleRes(packageObj.optJSONArray("res"));
            // The unpacked files and the downloaded zip are deleted before the result is checked,
            // so they are removed whether or not handling succeeded.
            fileService.deleteFile(new File(PATH_SRC));
            Log.i(TAG, "删除 零时解压目录下的文件");
            fileService.deleteFile(new File(AppPaths.downloadDir, AppPaths.templateZipName));
            Log.i(TAG, "删除 下载的zip文件");

            // Handling failures take precedence: with both flags false the code is -1, and only
            // when handling succeeded but a download failed is it -2; only the success path saves
            // the bundle as handled.
            if (isHandleSuccess) {
                if (isDownloadSuccess) {
                    handlingResBundle.setHandleStatus(HandleStatusEnum.STATUS_APP_HANDLED.getCode());
                    bizPadDao.saveOrUpdateResBundle(handlingResBundle);
                    callBack(CODE_SUCCESS, handlingResBundle.getBundleId(), "操作成功", resultList);
                } else {
                    callBack(CODE_DOWNLOAD_FAIL, handlingResBundle.getBundleId(), "img download fail");
                    exceptionReport.uploadLog("code=" + CODE_DOWNLOAD_FAIL + " id=" + handlingResBundle.getBundleId() + " msg=img download fail");
                }
            } else {
                callBack(CODE_FAIL, handlingResBundle.getBundleId(), "please check res file , handle res fail");
                exceptionReport.uploadLog("code=" + CODE_FAIL + " id=" + handlingResBundle.getBundleId() + " msg=please check res file , handle res fail");
            }
            handleNextResBundle(handlingResBundle);
        } catch (IOException e) {
            e.printStackTrace();
            callBack(CODE_FAIL, handlingResBundle.getBundleId(), "异常");
            handleNextResBundle(handlingResBundle);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            callBack(CODE_FAIL, handlingResBundle.getBundleId(), "异常");
            handleNextResBundle(handlingResBundle);
        } finally {
            try {
                if (null != readerMapFile) {
                    readerMapFile.close();
                }

                if (null != readerPackFile) {
                    readerPackFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before any other step of a bundle, since later helpers only ever clear the flags
     * that are set true here.
     */
    private void initData(ResBundle resBundle) {
        isHandleSuccess = true;
        isDownloadSuccess = true;
        this.handlingResBundle = resBundle;
    }

    /**
     * Applies one entry from package.json; entries whose time needUpdate does not accept are
     * skipped entirely, including deletes.
     */
    private void handleFile(String action, String fileName, String fileType,
                            Long time) {
        // needUpdate also records the new time, which is why a failed create or update resets the
        // stored time to 0 so the same resource is taken again next time.
        if (needUpdate(fileType, fileName, time)) {
            Resource resource = new Resource(action, fileType, fileName);
            switch (action) {
                case OPERATE_CREATE:
                case OPERATE_UPDATE:
                    copyFile(fileType, fileName);
                    // Runs after copyFile with the same type, name and type map; a false result
                    // marks the download as failed and the resource is neither saved nor reported.
                    ResDownLoadTask task = new ResDownLoadTask(context,
                            fileType, fileName, map);
                    if (task.execute()) {
                        bizPadDao.saveResource(handlingResBundle, resource);
                        // Saved resources of type html or software are stored in the database but
                        // left out of the list sent to the page.
                        if (!fileType.equals("html") && !fileType.equals("software")) {
                            resultList.add(resource);
                        }
                    } else {
                        isDownloadSuccess = false;
                    }
                    if (!isHandleSuccess || !isDownloadSuccess) {
                        // 未处理成功, 清除记录的时间, 同一时间的资源下次重新处理
                        bizPadDao.updateLatestResourceTime(new LatestResource(fileType, fileName, time), 0L);
                    }
                    break;
                // Deletes PATH_TARGET plus the type's folder plus the file name; for example type
                // "img" mapped to "images" and name "a.png" targets images/a.png under
                // PATH_TARGET.
                case OPERATE_DELETE:
                    File file = new File(PATH_TARGET + map.get(fileType),
                            fileName);
                    // A name that resolves outside PATH_TARGET, such as one containing "../", is
                    // not deleted and marks handling as failed.
                    if (isInside(new File(PATH_TARGET), file)) {
                        fileService.deleteFile(file);
                    } else {
                        isHandleSuccess = false;
                        Log.e(TAG, "handleFile: path outside target dir: " + file.getPath());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles one res item: its type applies to every entry in its data array, and each entry
     * needs name, time and action.
     */
    private void handleResItem(JSONObject resObj) throws JSONException {
        try {
            String fileType = resObj.getString("type");
            JSONArray resArr = resObj.optJSONArray("data");
            if (resArr != null && resArr.length() > 0) {
                for (int i = 0; i < resArr.length(); i++) {
                    String fileName = resArr.getJSONObject(i).getString("name");
                    // A missing or non-numeric time throws, which stops the remaining entries of
                    // this item but not the other items in res.
                    long time = resArr.getJSONObject(i).getLong("time");
                    handleFile(resArr.getJSONObject(i).getString("action"),
                            fileName, fileType, time);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isHandleSuccess = false;
            logUtils.appendLog("handleResItem", e.getMessage());
        }
    }

    /**
     * Walks the top-level res array; a JSONException here stops all later items and marks handling
     * as failed.
     */
    private void handleRes(JSONArray resArr) {
        try {
            if (resArr != null && resArr.length() > 0) {
                for (int i = 0; i < resArr.length(); i++) {
                    JSONObject resObj = resArr.getJSONObject(i);
                    if (resObj != null) {
                        handleResItem(resObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isHandleSuccess = false;
            logUtils.appendLog("handleRes", e.getMessage());
        }
    }

    private void handleSoftWare() {
        File softWareDir = new File(PATH_SRC + "software/file/");
        if (softWareDir.exists()) {
            String[] list = softWareDir.list();
            if (list.length > 0) {
                FileOpenUtils.openFile(context, PATH_SRC + "software/file/"
                        + list[0]);
            }
        }
    }

    private void handleHtml() {
        try {
            File htmlDir = new File(PATH_SRC + "html/file");
            if (htmlDir.exists()) {
                String[] list = htmlDir.list();
                if (list.length > 0) {
                    CommonPageUpdate.upzipPage(PATH_SRC + "html/file/" + list[0], PATH_TARGET);
                }
            }
        } catch (Exception e) {
            isHandleSuccess = false;
            logUtils.appendLog("handleHtml", e.getMessage());
        }
    }

    /**
     * Builds the event with org.json, giving
     * {"event":"UPDATE_BUNDLE_RESULT","data":{"code":..,"time":..,"id":..,"message":..}}; for code
     * 0 and id 7 the data carries code 0 and id 7 with the current time in milliseconds.
     */
    public static void callBack(int code, Integer bundleId, String msg) {
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("event", "UPDATE_BUNDLE_RESULT");
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("time", System.currentTimeMillis());
            data.put("id", bundleId);
            data.put("message", msg);
            jsonEvent.put("data", data);
            // The JSON text is placed inside single quotes as the argument of onTsEvent in the
            // page.
            String javaScript = String.format("javascript: onTsEvent('%s')",
                    jsonEvent.toString());
            MainActivity.mJavaScriptInterface.callJs(javaScript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as the other overload plus a resultList field; Gson is used so the Resource
     * objects are written out by their fields.
     */
    public static void callBack(int code, Integer bundleId, String msg, List<Resource> bundles) {
        Map<String, Object> jsonEvent = new HashMap<>();
        jsonEvent.put("event", "UPDATE_BUNDLE_RESULT");
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("time", System.currentTimeMillis());
        data.put("id", bundleId);
        data.put("resultList", bundles);
        data.put("message", msg);
        jsonEvent.put("data", data);
        // The maps are HashMaps, so key order in the produced JSON is not fixed.
        Gson gson = new Gson();
        String javaScript = String.format("javascript: onTsEvent('%s')",
                gson.toJson(jsonEvent));
        MainActivity.mJavaScriptInterface.callJs(javaScript);
    }

    /**
     * Gives each type key of the map the value false, so the result has exactly the keys of the
     * map.
     */
    private Map<String, Boolean> getFlagMap(Map<String, String> map) {
        Map<String, Boolean> flags = new HashMap<>();
        for (String key : map.keySet()) {
            flags.put(key, false);
        }
        return flags;
    }

    /**
     * Looks the status up by bundle name only, not by id.
     */
    public HandleStatusEnum getHandleStatus(ResBundle resBundle) {
        int bundleStatus = bizPadDao.getResBundleStatus(resBundle.getName());
        return HandleStatusEnum.getHandleStatusEnum(bundleStatus);
    }

    /**
     * 拷贝文件
     */
    private void copyFile(String type, String fileName) {
        // Copies PATH_SRC/type/name into the type's folder under PATH_TARGET; any failure,
        // including a path check failure, marks handling as failed but does not stop later
        // entries.
        try {
            File fileFrom = new File(PATH_SRC + type,
                    fileName);
            File fileTo = new File(PATH_TARGET + map.get(type));
            // Both ends are checked so that neither the name nor the mapped folder can lead
            // outside its base directory.
            if (!isInside(new File(PATH_SRC), fileFrom) || !isInside(new File(PATH_TARGET), fileTo)) {
                throw new IOException("path outside base dir: " + fileFrom.getPath() + " -> " + fileTo.getPath());
            }
            fileService.copy(fileFrom, fileTo);
        } catch (Exception e) {
            isHandleSuccess = false;
            e.printStackTrace();
            Log.e(TAG, "copyFile: ", e);
            exceptionReport.uploadLog("copyFile " + handlingResBundle.toString() + e.getMessage());
            logUtils.appendLog("ResBundleHandler.copyFile", e.getMessage());
        }
    }

    private void copyImg(String type) {
        if (!flagMap.get(type)) {
            try {
                File fileFrom = new File(PATH_SRC + type + "/img");
                if (!fileFrom.exists()) {
                    Log.i(TAG, "copyImg: 不能存在img文件夹");
                    return;
                } else {

                    File fileTo = new File(PATH_TARGET + map.get(type)
                            + "/img");
                    if (!isInside(new File(PATH_SRC), fileFrom) || !isInside(new File(PATH_TARGET), fileTo)) {
                        throw new IOException("path outside base dir: " + fileFrom.getPath() + " -> " + fileTo.getPath());
                    }
                    fileService.copy(fileFrom, fileTo);
                    Log.i(TAG, "copyImg 成功: type=" + type
                            + ", from=" + fileFrom.getAbsolutePath()
                            + ", to" + fileTo.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                logUtils.appendLog("ResBundleHandler.copyImg", e.getMessage());
            }
            flagMap.put(type, true);
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first;
     * the separator suffix stops a sibling such as /data/pageX from counting as inside /data/page.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // Returns false when a path cannot be resolved, so callers treat it as outside.
            return false;
        }
    }

    /**
     * Gates each entry by its time and records it: with no stored record the time is saved and the
     * entry is handled; with a record, a false result from compareResourceLatestTime stores the
     * new time and the entry is handled; otherwise it is skipped.
     */
    private boolean needUpdate(String fileType, String fileName, Long time) {
        boolean update;
        LatestResource latestResource = bizPadDao.getLatestResource(fileType, fileName);
        if (latestResource == null) {
            bizPadDao.saveLatestResource(new LatestResource(fileType, fileName, time));
            update = true;
        } else {
            if (!bizPadDao.compareResourceLatestTime(latestResource, time)) {
                bizPadDao.updateLatestResourceTime(latestResource, time);
                update = true;
            } else {
                update = false;
            }
        }
        return update;
    }

    /**
     * Parses an array of {"type","path"} objects into a type-to-path map; on a parse error the
     * pairs read so far are returned and handling is marked failed.
     */
    public Map<String, String> getTypeMap(String line) {
        Log.i(TAG, "getTypeMap: " + line);
        Map<String, String> typePathMap = new HashMap<>();
        JSONArray mapArr = null;
        try {
            // A repeated type keeps the path of its last occurrence.
            mapArr = new JSONArray(line);
            for (int i = 0; i < mapArr.length(); i++) {
                JSONObject object = mapArr.getJSONObject(i);
                typePathMap.put(object.getString("type"),
                        object.getString("path"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isHandleSuccess = false;
            logUtils.appendLog("ResBundleHandler.getTypeMap", e.getMessage());
        }
        return typePathMap;
    }

    /**
     * Each array entry gives a folder under PATH_TARGET, a file name and content; the result is
     * always true, even when entries fail.
     */
    public boolean generateQRCodeList(JSONArray qrList) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(),
                com.beldanix.AppResources.Drawable.logo);
        for (int i = 0; i < qrList.length(); i++) {
            try {
                JSONObject jsonObject = qrList.getJSONObject(i);
                String fileTo = jsonObject.getString("path");
                String name = jsonObject.getString("name");
                String content = jsonObject.getString("content");
                // optBoolean gives false when isForce is missing, so by default an existing file
                // is left unchanged.
                Boolean isForce = jsonObject.optBoolean("isForce");

                File file = new File(PATH_TARGET + fileTo, name);
                // The same call runs when the file is missing or when isForce is set; an existing
                // file without isForce is skipped.
                if (!file.exists()) {
                    cn.bingoogolapple.qrcode.zxing.a.a.a(content, logo, 260, 50, file);
                } else if (isForce) {
                    cn.bingoogolapple.qrcode.zxing.a.a.a(content, logo, 260, 50, file);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns every stored bundle as a JSON array string.
     */
    public String getDownLoadList() {
        List<ResBundle> bundleList = bizPadDao.getResBundleList();
        Gson gson = new Gson();
        // The TypeToken keeps the List<ResBundle> element type for Gson, which the bare list class
        // would not carry.
        String text = gson.toJson(bundleList,
                new TypeToken<List<ResBundle>>() {
                }.getType());
        return text;
    }

    public List<Resource> getResourceList(String status) {
        return bizPadDao.getResourceList(status);
    }

    public void saveOrUpdateResBundle(ResBundle resBundle) {
        bizPadDao.saveOrUpdateResBundle(resBundle);
    }

    /**
     * Stores the enum's numeric code, the same code getHandleStatus maps back to an enum.
     */
    public void updateResBundleStatus(int id, HandleStatusEnum status) {
        bizPadDao.updateResBundleStatus(id, status.getCode());
    }

}
