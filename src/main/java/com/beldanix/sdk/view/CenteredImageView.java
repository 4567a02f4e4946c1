/*
 * Welcome image that shows StartImages.welcomeDrawable center-cropped and attaches itself to the
 * given parent as soon as it is constructed.
 */
package com.beldanix.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldanix.sdk.constant.StartImages;

@SuppressLint("AppCompatCustomView")
public class CenteredImageView extends ImageView {
    private Context context;
    private ViewGroup parent;

    public CenteredImageView(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        this.parent = parent;
        setupView();
        parent.addView(this);
    }

    private void setupView() {
        setScaleType(ScaleType.CENTER_CROP);
        // Reuses the parent's own layout params so the image matches the parent's size; this is
        // set before addView, which would otherwise generate default params.
        setLayoutParams(parent.getLayoutParams());
        setImageDrawable(StartImages.welcomeDrawable);
    }
}
