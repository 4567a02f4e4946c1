/*
 * Serves file requests from the web layer as JSON. handleFile resets the shared code and message
 * fields and reads type and path. It dispatches to write, content, list, delete or copy and
 * returns a JSON string with code (0 success, 1 error), message and, for content and list, data.
 * write, content, list and copy resolve paths under BUNDLE_PATH and reject any whose canonical
 * path leaves it; delete also accepts the app's files directory. getDirFiles browses that files
 * directory and wraps its answer through the JavaScript interface. Because code and message are
 * instance fields, concurrent requests on one instance can mix their results.
 */
package com.beldanix.sdk.service.bizpad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.entry.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileService {

    private Context context;
    /**
     * Root for write, content, list and copy; request paths are concatenated directly onto it.
     */
    public static final String BUNDLE_PATH = AppPaths.pageDir + AppPaths.sdkTag + "/";
    /**
     * Result of the current request: restMessage resets code to 0 and message to empty, helpers
     * set code to 1 on failure, and handleFile copies both into the reply.
     */
    private int code = 0;
    private String message = "";
    private static final int SUCCESS_CODE = 0;
    private static final int ERROR_CODE = 1;

    private static final String TAG = "handleFS";
    /**
     * The app's internal files directory; delete accepts it as a second allowed root and
     * getDirFiles browses it.
     */
    private String rootPath;

    private static final String WRITE_MODE_APPEND = "append";
    private static final String WRITE_MODE_COVER = "cover";

    /**
     * 获取保存文件的根路径
     *
     * @param context
     */
    public FileService(Context context) {
        this.context = context;

        rootPath = context.getFilesDir().getAbsolutePath();
    }


    /**
     * 处理文件操作请求
     *
     * @param data
     * @return
     */
    public String handleFile(JSONObject data) {
        //重置code和message
        restMessage();

        // Stays empty when a required field is missing, which throws JSONException, or when type
        // matches no case, so the caller then gets an empty string rather than JSON.
        String resultData = "";
        try {
            String type = data.getString("type");
            String path = data.getString("path");
            switch (type) {
                case "write":  //写文件
                    // write needs both content and mode; mode must be exactly append or cover.
                    String content = data.getString("content");
                    String mode = data.getString("mode");
                    writeFile(path, mode, content);

                    JSONObject writeObject = new JSONObject();
                    writeObject.put("code", this.code);
                    writeObject.put("message", message);
                    resultData = writeObject.toString();
                    break;
                case "content":
                    JSONObject contentProject = readFileContent(path);
                    JSONObject contentObject = new JSONObject();
                    contentObject.put("code", this.code);
                    contentObject.put("message", message);
                    // A missing, outside or non-JSON file yields data as an empty string with code
                    // 1.
                    contentObject.put("data", contentProject == null ? "" : contentProject);
                    resultData = contentObject.toString();
                    break;
                case "list":
                    String suffix = data.getString("suffix");
                    List<String> listData = getListFile(path, suffix);
                    JSONObject listObject = new JSONObject();
                    listObject.put("code", this.code);
                    listObject.put("message", message);
                    listObject.put("data", new JSONArray(listData));
                    resultData = listObject.toString();
                    break;
                case "delete":
                    // Unlike the other operations, delete uses the path as given, not appended to
                    // BUNDLE_PATH. It proceeds only when the canonical path lies inside
                    // BUNDLE_PATH or the files directory, and either base directory itself counts
                    // as inside.
                    File pathF = new File(path);
                    if (isInside(pathF, BUNDLE_PATH) || isInside(pathF, rootPath)) {
                        deleteFile(pathF);
                    } else {
                        code = 1;
                        message = "";
                    }
                    JSONObject deleteObject = new JSONObject();
                    deleteObject.put("code", this.code);
                    deleteObject.put("message", message);
                    resultData = deleteObject.toString();
                    break;
                case "copy":
                    JSONObject copyObject = data.getJSONObject("copyPath");
                    String pathFrom = copyObject.getString("from");
                    String pathTo = copyObject.getString("");
                    copyFile(pathFrom, pathTo);
                    JSONObject copyFileObj = new JSONObject();
                    copyFileObj.put("code", this.code);
                    copyFileObj.put("message", message);
                    resultData = copyFileObj.toString();
                    break;
            }
            // Reached only when no JSONException was thrown; the type and reply, including failure
            // replies, are appended to ResBundleHandler's shared log.
            ResBundleHandler.logUtils.appendLog(type,resultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * 写文件操作
     *
     * @param path
     * @param mode
     * @param content
     */
    private void writeFile(String path, String mode, String content) {
        // The path is resolved under BUNDLE_PATH and checked canonically, so "../" segments that
        // leave the bundle directory are rejected before anything is created.
        File file = new File(BUNDLE_PATH + path);
        if (!isInside(file, BUNDLE_PATH)) {
            code = 1;
            message = "文件写入错误";
            return;
        }
        if (!file.exists()) {
            // Missing parent directories are created; the FileWriter then creates the file itself.
            file.getParentFile().mkdirs();
        }
        FileWriter fw = null;
        try {
            // Modes match exactly and case-sensitively: append keeps existing text and cover
            // truncates it. Any other mode is an error and no file is opened, though the parent
            // directories may already have been created.
            if (mode.equals(WRITE_MODE_APPEND)) {   //追加
                        /*
                          构造方法摘要（其实是用于是否将数据追加到原文件后面）
                         FileWriter(File file, boolean append)
                          */
                fw = new FileWriter(file, true);
            } else if (mode.equals(WRITE_MODE_COVER)) { //覆盖
                fw = new FileWriter(file, false);
            } else {
                code = 1;
                message = "文件写入错误";
                return;
            }
            //写数据
            fw.write(content);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            code = 1;
            message = "文件写入错误";
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件内容
     *
     * @param path
     * @return
     */
    public JSONObject readFileContent(String path) {
        //读取文本文件的内容
        StringBuffer sb = new StringBuffer();
        try {
            // exists is checked before containment, and either failure gives code 1 and a null
            // result. The lines read below are joined without line breaks before being parsed.
            File file = new File(BUNDLE_PATH + path);
            if (!file.exists() || !isInside(file, BUNDLE_PATH)) {
                code = 1;
                message = "";
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            Log.i(TAG, "readFileContent: " + sb);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject content = null;
        try {
            // The text must be a JSON object: an array, an empty file or text left empty after a
            // read error fails here with code 1 and a null result.
            content = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            code = 1;
        }
        return content;
    }

    /**
     * 根据路径读取文件
     *
     * @param path
     * @return
     */
    public List<String> getListFile(String path, final String suffix) {
        // Only regular files directly inside the directory are listed, by name alone; subfolders
        // are neither listed nor entered.
        File file = new File(BUNDLE_PATH + path);
        List<String> fileList = new ArrayList<>();
        if (!file.isDirectory() || !isInside(file, BUNDLE_PATH)) {
            code = 1;
            message = "";
        } else {
            //过滤文件
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    //判断是否为文件
                    if (pathname.isFile()) {
                        String name = pathname.getName();
                        //根据后缀名进行过滤文件名
                        if (name.endsWith(suffix)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
            //将文件名添加到集合中
            for (int i = 0; i < files.length; i++) {
                fileList.add(files[i].getName());
            }
        }
        return fileList;
    }

    /**
     * 删除文件
     *
     * @param pathF
     */
    public void deleteFile(File pathF) {
        // Recurses depth-first, deleting children before their directory, since File.delete does
        // not remove a non-empty directory.
        if (pathF.exists()) {
            if (pathF.isFile()) {
                pathF.delete();
            } else if (pathF.isDirectory()) {
                File[] files = pathF.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                pathF.delete();
            }
        } else {
            // A path that does not exist is reported as code 1.
            code = 1;
            message = "";
        }
    }

    /**
     * 设置默认值
     */
    private void restMessage() {
        // Called at the start of every handleFile, so a result never carries over from the
        // previous request.
        code = 0;
        message = "";
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInside(File file, String base) {
        // Canonical paths resolve ".." and symbolic links before comparing; for example, with base
        // /a/b the file /a/b/../c becomes /a/c and is outside. Adding the separator to the prefix
        // keeps a sibling such as /a/bx from counting as inside /a/b. The base itself counts as
        // inside, and any IOException while resolving counts as outside.
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 文件复制
     *
     * @param pathFrom
     * @param pathTo
     */
    private void copyFile(String pathFrom, String pathTo) {
        // Both ends are resolved under BUNDLE_PATH; the source must exist and both paths must stay
        // inside it, otherwise code 1.
        File fileFrom = new File(BUNDLE_PATH + pathFrom);
        File fileTo = new File(BUNDLE_PATH + pathTo);
        if (!fileFrom.exists() || !isInside(fileFrom, BUNDLE_PATH) || !isInside(fileTo, BUNDLE_PATH)) {
            code = 1;
            message = "";
        } else {
            // copy treats fileTo as a target directory, so a single file lands inside it under its
            // own name.
            try {
                //文件拷贝
                copy(fileFrom, fileTo);
            } catch (IOException e) {
                e.printStackTrace();
                code = 1;
            }
        }
    }


    /**
     * Copies the contents of source into dest recursively; mkdir suffices because each
     * subdirectory's parent was created in the step before.
     */
    public void copyFolder(File source, File dest) throws IOException {
        File[] sourceFiles = source.listFiles();
        //循环子文件进行拷贝
        for (File sourceFile : sourceFiles) {
            //判断是否为文件夹
            if (sourceFile.isDirectory()) {     //是文件夹 创建目标文件并递归调用
                String sourceName = sourceFile.getName();
                File newDest = new File(dest, sourceName);
                newDest.mkdir();
                copyFolder(sourceFile, newDest);
            } else {    //文件直接复制
                copyFile(sourceFile, new File(dest, sourceFile.getName()));
            }
        }
    }

    /**
     * 判断是文件还是文件夹
     * 文件: 直接拷贝
     * 文件夹：循环调用拷贝文件
     *
     * @param source
     * @param dest
     */
    public void copy(File source, File dest) throws IOException {
        // dest is always created as a directory, even for a single file. Copying a.txt to out
        // gives out/a.txt, while a folder's contents go directly into dest and not into a
        // subfolder named after the source.
        if (!dest.exists()) {//如果目标文件或文件夹不存在就创建
            dest.mkdirs();
        }
        if (source.isFile()) {  //拷贝文件
            copyFile(source, new File(dest, source.getName()));
        } else {    //拷贝文件夹
            copyFolder(source, dest);
        }
    }

    /**
     * 文件拷贝
     *
     * @param source
     * @param dest
     * @throws IOException
     */
    public void copyFile(File source, File dest) throws IOException {
        // Requests the whole source size in one transferTo call from position 0; the
        // FileOutputStream creates dest or truncates an existing one.
        FileChannel sourceChanel = null;
        FileChannel destChanel = null;
        try {
            sourceChanel = new FileInputStream(source).getChannel();
            destChanel = new FileOutputStream(dest).getChannel();
            sourceChanel.transferTo(0, sourceChanel.size(), destChanel);
            sourceChanel.close();
        } finally {
            if (sourceChanel != null) {
                sourceChanel.close();
            }
            if (destChanel != null) {
                destChanel.close();
            }
        }
    }

    /**
     * params is a path relative to the files directory, and an empty value or the literal "null"
     * lists that directory itself. A directory yields its entries, a file yields a one-entry list
     * with its content, and a missing or outside path yields ERROR_CODE with null data.
     */
    public JSONObject getDirFiles(String params, String s) {

        JSONObject json = new JSONObject();
        JSONObject result;
        try {
            if (TextUtils.isEmpty(params) || "null".equals(params)) {
                //参数为空默认取根目录
                File baseDir = new File(rootPath);
                json.put("list", getFileListTypeArray(baseDir));
                result = MainActivity.mJavaScriptInterface.syncStandardCallJs(SUCCESS_CODE, "", json);
            } else {
                //参数不为空去对应目录取
                File baseDir = new File(rootPath + params);
                if (baseDir.exists() && isInside(baseDir, rootPath)) {
                    if (baseDir.isDirectory()) {//文件夹
                        json.put("list", getFileListTypeArray(baseDir));
                        result = MainActivity.mJavaScriptInterface.syncStandardCallJs(SUCCESS_CODE, "", json);
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject obj = new JSONObject();
                        obj.put("name", baseDir.getName());
                        obj.put("path", baseDir.getAbsolutePath().replace(rootPath, ""));
                        obj.put("type", getType(baseDir));
                        // Only this single-file case includes content, read as text whatever its
                        // type.
                        obj.put("content", readContent(baseDir));
                        jsonArray.put(obj);
                        json.put("list", jsonArray);
                        result = MainActivity.mJavaScriptInterface.syncStandardCallJs(SUCCESS_CODE, "", json);
                    }
                } else {
                    result = MainActivity.mJavaScriptInterface.syncStandardCallJs(ERROR_CODE, "", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = MainActivity.mJavaScriptInterface.syncStandardCallJs(ERROR_CODE, "", null);
        }

        return result;
    }

    /**
     * The ".txt" check is case-sensitive; anything that is neither a directory nor a .txt file is
     * "other".
     */
    public String getType(File baseDir) {
        if (baseDir.isDirectory()) {
            return "folder";
        } else {
            if (baseDir.getName().endsWith(".txt")) {
                return "text";
            } else {
                return "other";
            }
        }
    }

    /**
     * Each line gets a trailing "\n", so a file without a final newline gains one. A missing file
     * returns an empty string, and a read error returns what was read so far.
     */
    public String readContent(File baseDir) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader;
        try {
            bufferedReader = new BufferedReader(new FileReader(baseDir));
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str).append("\n");
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Lists direct children only, without their content; a missing path or a plain file yields an
     * empty array.
     */
    public JSONArray getFileListTypeArray(File baseDir) {

        JSONArray jsonArray = new JSONArray();
        if (baseDir.exists() && baseDir.isDirectory()) {

            File[] files = baseDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    //name 文件名 path 文件路径 type 文件类型text :txt文本，folder:文件夹，other:其他类型
                    JSONObject obj = new JSONObject();
                    obj.put("name", files[i].getName());
                    obj.put("path", files[i].getAbsolutePath().replace(rootPath, ""));
                    obj.put("type", getType(files[i]));
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

}
