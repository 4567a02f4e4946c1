/*
 * An abstract Dialog base that stores the constructing Context and the runtime subclass's fully
 * qualified class name as a tag.
 */
package com.beldanix.sdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义Dialog基类
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected String tag;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.tag = this.getClass().getName();
        this.context = context;
    }

}
