/*
 * Unpacks the downloaded page-template zip into a page directory and keeps page-update state in
 * AppPrefs. The six unzip methods differ only in source path, target path and zip helper: the
 * first three catch IOException and print it, the last three let ZipException reach the caller.
 * Each sets the need-update flag to "0" only after its unzip returns without throwing. The flag
 * methods store a template version and set need-clear, and some also set need-update to "1", so a
 * finished download marks an unzip as pending and a later unzip clears it.
 */
package com.beldanix.sdk.service.upgrade;

import com.beldanix.sdk.base.utils.ZipUtil;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.download.ZipUtils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public class CommonPageUpdate {
    // 解压页面版本的压缩包到页面版本目录
    public static void upzipPage(String cTemplateZipPath, String distPath) {
        try {
            ZipUtil.unzip(new File(cTemplateZipPath), new File(distPath));
            // Skipped when unzip throws, so a failed unzip leaves the need-update flag as it was.
            AppPrefs.setNeedUpdate("0");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 解压页面版本的压缩包到页面版本目录
    public static void upzipPage(String distPath) {
        try {
            // The source is downloadDir concatenated directly with templateZipName, with no
            // separator added, so downloadDir must end with one for the path to fall inside it.
            ZipUtil.unzip(new File(AppPaths.downloadDir + AppPaths.templateZipName), new File(distPath));
            AppPrefs.setNeedUpdate("0");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 解压页面版本的压缩包到页面版本目录, 返回是否解压成功
    public static boolean upzipPage() {
        File pageDirFile = new File(AppPaths.pageDir);
        // Creates the target before unzipping so it exists; the mkdirs result is not checked.
        if (!pageDirFile.exists()) {
            pageDirFile.mkdirs();
        }

        try {
            ZipUtil.unzip(new File(AppPaths.downloadDir + AppPaths.templateZipName), pageDirFile);
            AppPrefs.setNeedUpdate("0");
            // True only when unzip finished without an IOException; otherwise the trace is printed
            // and false is returned below.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same source and target as upzipPage(), but through ZipUtils with String paths, without
     * creating pageDir, and a failure is thrown instead of swallowed.
     */
    public static void upZipPage() throws ZipException {
        ZipUtils.unzip(AppPaths.downloadDir + AppPaths.templateZipName, AppPaths.pageDir);
        AppPrefs.setNeedUpdate("0");
    }

    public static void unZipPage(String distPath) throws ZipException {
        ZipUtils.unzip(AppPaths.downloadDir + AppPaths.templateZipName, distPath);
        AppPrefs.setNeedUpdate("0");
    }

    public static void unZipPage(String cTemplateZipPath, String distPath) throws ZipException {
        ZipUtils.unzip(cTemplateZipPath, distPath);
        AppPrefs.setNeedUpdate("0");
    }

    // 更新缓存页面版本
    public static void updateDownFinishFlag(String pageVersion) {
        // 更新页面版本
        updatePageVersion(pageVersion);
        // 需要更新页面显示
        AppPrefs.setNeedClear("1");
        // 需要解压
        AppPrefs.setNeedUpdate("1");
    }

    /**
     * Unlike updateDownFinishFlag, this leaves need-update untouched and points the start URL at
     * versionPageUrl.
     */
    public static void upgradePageDownloadFinishFlag(String pageVersion) {
        // 更新页面版本
        updatePageVersion(pageVersion);
        // 更新页面跳转url
        AppPrefs.setUrlIndex(AppPaths.versionPageUrl);
        // 需要更新页面显示
        AppPrefs.setNeedClear("1");
    }
    

    public static void updateDownFinishToTempFlag(String pageVersion) {
    	// Stores the version as the temporary template version, leaving the current template
    	// version unchanged.
    	AppPrefs.setTempTemplateVersion(pageVersion);
        // 更新页面跳转url
        AppPrefs.setUrlIndex(AppPaths.versionPageUrl);
        // 需要更新页面显示
        AppPrefs.setNeedClear("1");
        // 需要解压
        AppPrefs.setNeedUpdate("1");
    }
    
    public static void updatePageVersion(String pageVersion) {
        // 更新页面版本
        AppPrefs.setTemplateVersion(pageVersion);
    }

    public static void updateClearFlag() {
        AppPrefs.setNeedClear("1");
    }

    public static void resetClearFlag(String status) {
        AppPrefs.setNeedClear("0");
    }
}
