/*
 * Shows a message as a short Toast in the given context.
 */
package com.project.blackydex.sysframeworklibrary.sort;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
