/*
 * Builds an ACTION_VIEW intent for the file's file: uri, with a MIME type taken from its
 * extension, and starts it as a new task.
 */
package com.beldanix.sdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file with the app that handles its type; an APK goes to the package
 * installer.
 */
public class ApkInstaller {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName().toLowerCase(Locale.getDefault());
        // The extension is the text after the last dot, or the whole name when there is no dot:
        // "update.apk" gives "apk", "readme" gives "readme".
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type = "apk".equals(extension) ? APK_TYPE : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start this; DownloadService passes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        context.startActivity(intent);
    }
}
