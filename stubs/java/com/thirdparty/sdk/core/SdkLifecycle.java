/*
 * Plain stand-in for com.thirdparty.sdk.core.SdkLifecycle, an outside SDK that no registry serves:
 * MyApplication asks it to release its resources when the app ends; it holds none.
 */
package com.thirdparty.sdk.core;

import android.content.Context;

public class SdkLifecycle {
    public static void release(Context context) {
    }
}
