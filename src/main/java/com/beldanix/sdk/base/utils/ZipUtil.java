package com.beldanix.sdk.base.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * unzip file to path
	 */
	public static void unzip(File zipfile, File path) throws IOException {
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
		try {
			ZipEntry entry;
			final byte[] buf = new byte[8192];
			int count;
			final String targetDir = path.getCanonicalPath();
			while ((entry = zip.getNextEntry()) != null) {
				final File file = new File(path, entry.getName());
				// reject entries that would be written outside the target directory
				final String filePath = file.getCanonicalPath();
				if (!filePath.equals(targetDir) && !filePath.startsWith(targetDir + File.separator)) {
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}
				final File parentDir = entry.isDirectory() ? file : file.getParentFile();
				if (!parentDir.isDirectory() && !parentDir.mkdirs()) {
					throw new FileNotFoundException("Failed to ensure directory: " + parentDir.getAbsolutePath());
				}
				if (entry.isDirectory()) {
					continue;
				}
				// Open output stream and copy data between streams.
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zip.read(buf)) != -1) {
						fout.write(buf, 0, count);
					}
				} finally {
					fout.close();
				}
			}
			// if invalid zip archive, IOException will be thrown on getNextEntry() and propagate to caller
		} finally {
			zip.close();
		}
	}
}
