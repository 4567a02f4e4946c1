/*
 * Shared long-click listener with no state; WebControl.isInteractive decides for each view, and a
 * true result marks the long click as consumed.
 */
package com.beldanix.sdk.view;

import android.view.View;

final class WebLongClickListener implements View.OnLongClickListener {
    private static final WebLongClickListener INSTANCE = new WebLongClickListener();

    private WebLongClickListener() {
    }

    public static View.OnLongClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onLongClick(View v) {
        return WebControl.isInteractive(v);
    }
}
