/*
 * Shows a CommonDialog with a title, a message and one button. Pressing the button runs notifyFn()
 * as JavaScript on the page through MainActivity.mJavaScriptInterface, which must be set by then.
 */
package com.beldanix.sdk.service.dialog;

import android.app.Activity;

import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.view.CommonDialog;

/**
 * A dialog that the page asks for; its button calls the page's notifyFn.
 */
public class DialogService {
    private final Activity activity;

    public DialogService(Activity activity) {
        this.activity = activity;
    }

    public void dialog(String title, String msg, String btn, final String notifyFn) {
        // notifyFn is inserted as is: "onClose" becomes "javascript: onClose()".
        new CommonDialog(activity).setTitleText(title).setMessage(msg)
                .setConfirmButton(btn, (dialog, which) -> MainActivity.mJavaScriptInterface.callJs(String.format("javascript: %s()", notifyFn)))
                .show();
    }
}
