/*
 * Dialog button listener that forwards each press, with the dialog and button index, to
 * openAlipayDownloadPage on the WebControl.ViewClient it was created with.
 */
package com.beldanix.sdk.view;

import android.content.DialogInterface;

final class DialogClickForwarder implements DialogInterface.OnClickListener {
    private final WebControl.ViewClient listener;

    private DialogClickForwarder(WebControl.ViewClient listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnClickListener create(WebControl.ViewClient listener) {
        return new DialogClickForwarder(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.openAlipayDownloadPage(dialog, which);
    }
}
