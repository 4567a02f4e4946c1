/*
 * Drives resource bundle updates. updateBundle either appends the bundle to the handler's to-do
 * list when isHandling reports true, or looks up its stored status and picks a path. Bundles
 * already handled by the app or the web side only get a result callback. Downloaded, undownloaded
 * or unknown ones are fetched as a zip by downloadBundleZip. On success the bytes are written,
 * unzipped, saved with DOWNLOADED status and passed to handlePackageData. The already-handled
 * cases and every download, write or unzip failure report through ResBundleHandler.callBack and
 * then call handleNextResBundle.
 */
package com.beldanix.sdk.service.bizpad;

import android.content.Context;
import android.util.Log;

import com.beldanix.sdk.base.helper.AsyncHttpHelper;
import com.beldanix.sdk.base.report.ErrorReporter;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.upgrade.CommonPageUpdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

import cz.msebera.android.httpclient.Header;

public class BizPadService implements ResBundleHandler.IResHandler {
    private static final String TAG = "";
    /**
     * Used only to upload log text when a zip is invalid or a download fails.
     */
    private ErrorReporter exceptionReport;

    /**
     * Shared handler that holds the stored statuses, the to-do list and the callbacks; this class
     * only drives it.
     */
    public ResBundleHandler resBundleHandler;

    /**
     * Registers itself as the handler's IResHandler, so bundles the handler passes back come in
     * through updateResBundle and take the same queue-or-handle decision.
     */
    public BizPadService(Context context) {
        resBundleHandler = new ResBundleHandler(context);
        exceptionReport = new ErrorReporter(context, TAG);
        //设置处理完回调的接口
        resBundleHandler.setIResHandler(this);
    }

    /**
     * 更新资源包
     * 资源包更新
     */
    public void updateBundle(ResBundle resBundle) {
        //判断当前有没有资源包正在处理
        if(resBundleHandler.isHandling()) {
            // A bundle arriving while another is in progress is only queued; its stored status is
            // not read or changed here.
            resBundleHandler.getToDoList().add(resBundle);
            Log.i(TAG, "当前有资源包再处理中...该包会加入到任务列表中" + resBundle.toString());
            return;
        }
        // The four case groups below cover all five HandleStatusEnum constants, so each stored
        // status takes exactly one branch.
        switch (resBundleHandler.getHandleStatus(resBundle)) {
            // The app already applied this bundle, so code 0 is sent with the bundle's resource
            // list and nothing is downloaded.
            case STATUS_APP_HANDLED:
                //App已更新但未告知前端, APP 将资源是否更新的信息返回给前端
                ResBundleHandler.callBack(0,
                        Integer.valueOf(resBundle.getBundleId()),
                        "APP 已经处理过, 前端未处理",
                        resBundleHandler.getResourceList(resBundle.getName()));
                resBundleHandler.handleNextResBundle(resBundle);
                Log.i(TAG, "APP 已经处理过, 前端未处理 " + resBundle.toString());
                break;
            // The front end already applied it, so code 0 is reported without a resource list and
            // the handler moves on.
            case STATUS_WEB_HANDLED:
                //前端已处理
                ResBundleHandler.callBack(0,
                        Integer.valueOf(resBundle.getBundleId()),
                        "前端已经处理过了!");
                resBundleHandler.handleNextResBundle(resBundle);
                Log.i(TAG, "前端已经处理过了 " + resBundle.toString());
                break;
            // A bundle stored as downloaded but not finished, or never downloaded, is fetched
            // again from scratch.
            case STATUS_DOWNLOADED:
            case STATUS_UNDOWNLOAD:
                resBundleHandler.setHandlerStatus(true);
                //前端未处理, 去下载资源包zip包
                downloadBundleZip(resBundle);
                Log.i(TAG, "上次该资源包处理有问题,或下载失败,重新下载处理" + resBundle.toString());
                break;

            // An unknown bundle is first persisted with UNDOWNLOAD (code 5), so a stored record
            // exists before the asynchronous download can succeed or fail.
            case STATUS_NOT_EXIST:
                //从数据库中取出没有 说明没下过 新增一个进去
                resBundle.setHandleStatus(HandleStatusEnum.STATUS_UNDOWNLOAD.getCode());
                resBundleHandler.saveOrUpdateResBundle(resBundle);
                // Marked as handling before the asynchronous download starts.
                resBundleHandler.setHandlerStatus(true);
                //取下载的文件
                downloadBundleZip(resBundle);
                Log.i(TAG, "开始下载资源包" + resBundle.toString());
                break;
        }
    }

    /**
     * The zip arrives as raw bytes in onSuccess; okCallBack is left empty, so no text response is
     * used.
     */
    private void downloadBundleZip(final ResBundle resBundle) {
        //下载zip包
        AsyncHttpHelper.getText(resBundle.getUrl(), new AsyncHttpHelper.ResponseCallback() {
            @Override
            public void okCallBack(String content) throws Exception {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                Log.i("local", "" + resBundle.getName());
                //保存资源包使用新的资源包替换掉原始的资源包
                File dirDownLoadFile = new File(AppPaths.downloadDir);
                if (!dirDownLoadFile.exists()) {
                    //如果不存在就创建
                    dirDownLoadFile.mkdirs();
                }
                //新建要写入的zip文件
                File file = new File(dirDownLoadFile, AppPaths.templateZipName);
                //        生成文件
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(responseBody);
                    //关闭
                    fos.flush();
                    fos.close();

                    //解压下载下来的资源包
                    File dirTempFile = new File(AppPaths.tempDir);
                    if (!dirTempFile.exists()) {
                        //如果不存在就创建
                        dirTempFile.mkdirs();
                    }
                    // A ZipException thrown here skips the DOWNLOADED status update and
                    // handlePackageData, jumping to the zip failure branch.
                    CommonPageUpdate.unZipPage(AppPaths.tempDir);

                    //更新资源包的数据库表数据
                    resBundle.setHandleStatus(HandleStatusEnum.STATUS_DOWNLOADED.getCode());
                    resBundleHandler.saveOrUpdateResBundle(resBundle);

                    //处理zip包内容
                    resBundleHandler.handlePackageData(resBundle);
                    Log.i(TAG, "onSuccess: " + Thread.currentThread().getName());
                } catch (FileNotFoundException e) {
                    // Write and unzip failures all report code -2 with the exception message and
                    // continue with the next bundle.
                    e.printStackTrace();
                    //通知更新失败
                    ResBundleHandler.callBack(-2, Integer.valueOf(resBundle.getBundleId()), "" + e.getMessage());
                    resBundleHandler.handleNextResBundle(resBundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    //通知更新失败
                    ResBundleHandler.callBack(-2, Integer.valueOf(resBundle.getBundleId()), "" + e.getMessage());
                    resBundleHandler.handleNextResBundle(resBundle);
                } catch (ZipException e) {
                    e.printStackTrace();
                    // Only the invalid zip case is also uploaded through the error reporter.
                    exceptionReport.uploadLog("invalid zip" + e.getMessage());
                    //通知处理失败
                    ResBundleHandler.callBack(-2, Integer.valueOf(resBundle.getBundleId()), "" + e.getMessage());
                    resBundleHandler.handleNextResBundle(resBundle);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //通知下载失败
                ResBundleHandler.callBack(-2, Integer.valueOf(resBundle.getBundleId()), "");
                // An HTTP failure reports code -2 with an empty message, uploads the status code,
                // response text and throwable message, and then continues with the next bundle.
                exceptionReport.uploadLog("download fail " + resBundle.toString() + " code=" + statusCode + " responseString=" + responseString + " throwable=" + throwable.getMessage());
                Log.i("", "" + resBundle.getName());
                resBundleHandler.handleNextResBundle(resBundle);
            }
        });
    }

    public String getDownloadHistory() {
        return resBundleHandler.getDownLoadList();
    }

    /**
     * Callback from the handler: the bundle goes through the same queue-or-handle decision as a
     * fresh request.
     */
    @Override
    public void updateResBundle(ResBundle resBundle) {
        updateBundle(resBundle);
    }

    /**
     * Records STATUS_WEB_HANDLED (code 0) for the id, which is the status updateBundle answers
     * without downloading.
     */
    public void setResBundleStatusToHandled(int bundleId) {
        resBundleHandler.updateResBundleStatus(bundleId, HandleStatusEnum.STATUS_WEB_HANDLED);
    }
}
