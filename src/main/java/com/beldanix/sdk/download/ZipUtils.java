package com.beldanix.sdk.download;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {
    public static void unzip(String filePath, String destDir) throws ZipException {
        net.lingala.zip4j.g.c.d(filePath);
        net.lingala.zip4j.a.b zipFile = new net.lingala.zip4j.a.b(filePath);
        if (!zipFile.a()) {
            throw new ZipException("无效的zip文件");
        }
        File destDirFile = new File(destDir);
        if (!destDirFile.exists()) {
            destDirFile.mkdir();
        }

        zipFile.a(destDir);
    }
}
