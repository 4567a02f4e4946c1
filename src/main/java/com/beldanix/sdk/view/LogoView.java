/*
 * Clickable logo image that places itself in the given WebControl at its natural size,
 * left-aligned and vertically centered, and opens TxtActivity from the owning activity when
 * tapped.
 */
package com.beldanix.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.blackydex.sysframeworklibrary.TxtActivity;
import com.beldanix.AppResources;
import com.beldanix.sdk.service.bizpad.carousel.CarouselContainerNew;

public class LogoView extends ImageView {
    private Activity activity;

    CarouselContainerNew carousel;
    int logoState = 0;

    public LogoView(Activity activity, WebControl contents, CarouselContainerNew carousel) {
        super(activity);

        this.activity = activity;
        this.carousel = carousel;
        initLogo();
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pm.addRule(RelativeLayout.ALIGN_LEFT);
        pm.addRule(RelativeLayout.CENTER_VERTICAL);
        contents.addView(this, pm);
    }

    private void initLogo() {
        // The logo drawable is set only on API 16 and up; below that the view stays empty but is
        // still clickable.
        if (Build.VERSION.SDK_INT >= 16) {
            setImageResource(AppResources.Drawable.logo);
        }
        setOnClickListener(v -> this.openTxtActivity(v));
    }

    final void openTxtActivity(View v) {

        // An explicit intent started from the stored activity, so no new-task flag is needed.
        this.activity.startActivity(new Intent(this.activity, TxtActivity.class));

    }
}
