/*
 * Extracts every entry of a zip archive into a target directory using zip4j, throwing ZipException
 * when the source path is missing or is not a valid zip.
 */
package com.beldanix.sdk.download;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {
    public static void unzip(String filePath, String destDir) throws ZipException {
        net.lingala.zip4j.util.Zip4jUtil.checkFileExists(filePath);
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filePath);
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("无效的zip文件");
        }
        File destDirFile = new File(destDir);
        if (!destDirFile.exists()) {
            // mkdir creates only the last path segment, so the parent of destDir must already
            // exist before extractAll writes into it.
            destDirFile.mkdir();
        }

        zipFile.extractAll(destDir);
    }
}
