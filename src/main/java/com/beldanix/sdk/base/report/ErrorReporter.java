package com.beldanix.sdk.base.report;

import android.content.Context;

import com.beldanix.sdk.service.bizpad.ResBundleHandler;

/**
 * Reports an error under its tag. There is no report endpoint, so the message goes to the log that
 * the page reads with readLog.
 */
public class ErrorReporter {
    private final String tag;

    public ErrorReporter(Context context, String tag) {
        // context is not kept; only the tag is.
        this.tag = tag;
    }

    public void uploadLog(String message) {
        // The message is appended under the tag and goes nowhere else.
        ResBundleHandler.logUtils.appendLog(tag, message);
    }
}
