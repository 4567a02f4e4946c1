/*
 * Dialog button listener for a script alert: it keeps the page's JsResult and, on each press,
 * hands that result, the dialog and the button index to WebControl.ChromeClient.alertConfirm.
 */
package com.beldanix.sdk.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

final class AlertConfirmClickListener implements DialogInterface.OnClickListener {
    private final JsResult result;

    private AlertConfirmClickListener(JsResult result) {
        this.result = result;
    }

    public static DialogInterface.OnClickListener create(JsResult result) {
        return new AlertConfirmClickListener(result);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebControl.ChromeClient.alertConfirm(result, dialog, which);
    }
}
