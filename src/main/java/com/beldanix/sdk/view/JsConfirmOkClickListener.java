/*
 * OK-button listener for a script confirm dialog: it keeps the page's JsResult and hands it, with
 * the dialog and button index, to WebControl.ChromeClient.jsConfirmOk on each press.
 */
package com.beldanix.sdk.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

final class JsConfirmOkClickListener implements DialogInterface.OnClickListener {
    private final JsResult result;

    private JsConfirmOkClickListener(JsResult result) {
        this.result = result;
    }

    public static DialogInterface.OnClickListener create(JsResult result) {
        return new JsConfirmOkClickListener(result);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebControl.ChromeClient.jsConfirmOk(result, dialog, which);
    }
}
