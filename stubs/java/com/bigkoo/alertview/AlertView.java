/*
 * Small working replacement for com.bigkoo.alertview.AlertView (not served by any registry reached
 * here), on an AlertDialog: a title, a message and its buttons. e() shows it (the obfuscated
 * show()); a button press reports its position to the listener, cancel being -1.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener listener) {
        final List<String> buttons = new ArrayList<>();
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (!buttons.isEmpty()) {
            builder.setPositiveButton(buttons.get(0), (dialog, which) -> {
                if (listener != null) {
                    listener.onItemClick(this, 0);
                }
            });
        }
        // Only two buttons fit: a third and later are dropped, unlike AlertView, which lists them
        // all.
        if (buttons.size() > 1) {
            builder.setNeutralButton(buttons.get(1), (dialog, which) -> {
                if (listener != null) {
                    listener.onItemClick(this, 1);
                }
            });
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, (dialog, which) -> {
                if (listener != null) {
                    listener.onItemClick(this, -1);
                }
            });
        }
    }

    /** show() */
    public void e() {
        builder.show();
    }
}
