/*
 * Builds a modal dialog from a layout resource, with an optional title or icon, a message, a
 * custom view and up to two buttons. The constructor sizes the window and turns off closing by
 * back key or outside touch. The fluent setters only store values, and onCreate reads them once
 * through init when the dialog is first shown, so they must be called before show. Button presses
 * and the close icon both end in dismiss, which first dispatches dismissText as an event.
 */
package com.beldanix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.base.utils.Utils;

public class CommonDialog extends BaseDialog {
    /**
     * Window width in pixels; the constructor replaces it with five sixths of the shorter screen
     * side.
     */
    private int dialogWidth = 0;
    /**
     * Stays 300 only if the constructor fails before overwriting it; normally it becomes
     * WRAP_CONTENT.
     */
    private int dialogHeight = 300;
    private CharSequence title = null;
    private CharSequence message = null;
    private CharSequence confirmText = null;
    private CharSequence cancelText = null;
    /**
     * A null confirm or cancel listener makes init hide that button's whole frame.
     */
    private DialogInterface.OnClickListener confirmListener = null;
    private DialogInterface.OnClickListener cancelListener = null;
    private View customView = null;
    private Object extraData = null;
    private boolean visibleFlag = true;
    /**
     * Read by init to choose VISIBLE or GONE for the close icon and the divider line.
     */
    private boolean closeVisible = true;
    private boolean lineVisible = true;
    private LinearLayout titleLayout;
    private ImageView closeButton;
    private View dividerLine;

    private Drawable iconDrawable;
    private Drawable confirmIcon;
    private Drawable cancelIcon;
    /**
     * Event name that dismiss dispatches, whatever closed the dialog.
     */
    private String dismissText = "Cancel";
    /**
     * Message text size; zero keeps the size defined in the layout.
     */
    private float textSize;
    private Context inflateContext;
    FrameLayout confirmButtonLayout;

    /**
     * Set first in the constructor; init inflates with it and setIconResource loads drawables
     * through it.
     */
    protected Context ownerContext;
    protected Resources resources;

    private EventPool.NoOpListener eventCallback;

    //发送消息
    public void sendEvent(String event) {
        // A fresh EventPool and Dispatcher are built on each call, and eventCallback is registered
        // on it before the event is dispatched.
        EventPool.Dispatcher dispatcher = new EventPool().new Dispatcher();
        dispatcher.addListener(eventCallback);
        dispatcher.dispatch(event);
    }

    /**
     * Everything after super is guarded: a failure while sizing the window is reported through
     * showErrorDialog instead of thrown, leaving the fields at their defaults.
     */
    public CommonDialog(Context context) {
        super(context, AppResources.Style.dialog);
        try {

            ownerContext = context;
            resources = context.getResources();
            Window window = getWindow();

            // Integer math, multiply before divide: a 1080 by 1920 screen gives min 1080, times 5
            // is 5400, over 6 is 900 pixels, the same in either orientation.
            dialogWidth = Math.min(Utils.getScreenWidth(context), Utils.getScreenHeight(context)) * 5 / 6;
            dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

            // The attributes are edited and written back so the size applies to the window itself,
            // apart from the content view size set in onCreate.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = dialogWidth;
            attributes.height = dialogHeight;
            window.setAttributes(attributes);

            //设置最终值
            setCanceledOnTouchOutside(false);
            // With both off, neither the back key nor a touch outside closes the dialog.
            setCancelable(false);

        } catch (Exception x) {
            showErrorDialog(context, x.getLocalizedMessage());
        }
    }

    /**
     * Fallback alert with the error text and one confirm button that cancels it; does nothing when
     * context is null. Unlike the main dialog it closes on an outside touch.
     */
    public static void showErrorDialog(Context context, String err) {
        if (context != null) {
            final AlertDialog dlg = new AlertDialog.Builder(context).setTitle(context.getResources().getString(AppResources.String.Alarm)).setMessage(err).setIcon(AppResources.Mipmap.ic_launcher_xyz)
                    .setPositiveButton(context.getResources().getString(AppResources.String.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();

            // The window type is set before show, because it is fixed once the window has been
            // added.
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init reads the stored setter values here, once; setter calls after this do not change
        // the built view.
        View view = init(ownerContext);

        // The content view gets the window's width and WRAP_CONTENT height, unless the constructor
        // failed and left the field defaults.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
        addContentView(view, params);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The event goes out before super.dismiss and is sent even when dismissal then throws;
        // that exception is ignored.
        sendEvent(dismissText);
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the layout, binds its parts and applies each stored option; the parts kept in
     * fields stay reachable after init returns, the rest are locals.
     */
    private View init(Context context) {
        this.inflateContext = context;

        // Inflated with a null parent, so the root's layout params are not applied; onCreate
        // supplies its own params instead.
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.fos_common_dialog, null);

        titleLayout = (LinearLayout) view.findViewById(AppResources.Id.fltitle);
        closeButton = (ImageView) view.findViewById(AppResources.Id.close);
        dividerLine = view.findViewById(AppResources.Id.line);

        FrameLayout cancelButtonLayout;
        TextView titleTextView;
        ImageView iconImageView;
        TextView messageTextView;
        ScrollView scrollView;
        LinearLayout commonLayout;
        TextView confirmButton;
        ImageView confirmImage;
        TextView cancelButton;
        ImageView cancelImage;

        titleTextView = (TextView) view.findViewById(AppResources.Id.title);
        iconImageView = (ImageView) view.findViewById(AppResources.Id.icon);
        messageTextView = (TextView) view.findViewById(AppResources.Id.message);
        scrollView = (ScrollView) view.findViewById(AppResources.Id.scroll);
        commonLayout = (LinearLayout) view.findViewById(AppResources.Id.common);
        confirmButtonLayout = (FrameLayout) view.findViewById(AppResources.Id.l_confirm);
        cancelButtonLayout = (FrameLayout) view.findViewById(AppResources.Id.l_cancle);
        confirmButton = (TextView) view.findViewById(AppResources.Id.confirm);
        confirmImage = (ImageView) view.findViewById(AppResources.Id.imgecofirm);
        cancelButton = (TextView) view.findViewById(AppResources.Id.cancle);
        cancelImage = (ImageView) view.findViewById(AppResources.Id.imgecancle);

        if (closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        if (lineVisible) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        // With neither title nor icon, the title row is forced visible and shows the default Tips
        // string; otherwise each given part is filled and the row keeps the visibility the layout
        // defines.
        if (TextUtils.isEmpty(title) && iconDrawable == null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTextView.setText(context.getString(AppResources.String.Tips));
        } else {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            if (iconDrawable != null) {
                iconImageView.setImageDrawable(iconDrawable);
            }
        }

        // No listener means no button: a text set without a listener is never shown.
        if (confirmListener == null) {
            confirmButtonLayout.setVisibility(View.GONE);
        } else {
            if (confirmIcon != null) {
                confirmImage.setImageDrawable(confirmIcon);
            }
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first and the dialog then dismisses itself, so
                    // listeners need not dismiss; which is 0 for confirm and cancel alike.
                    confirmListener.onClick(CommonDialog.this, 0);
                    dismiss();
                }
            });
        }

        if (cancelListener == null) {
            cancelButtonLayout.setVisibility(View.GONE);
        } else {
            if (cancelIcon != null) {
                cancelImage.setImageDrawable(cancelIcon);
            }
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(CommonDialog.this, 0);
                    dismiss();
                }
            });
        }

        // An empty or null message hides the whole scroll area, message included.
        if (TextUtils.isEmpty(message)) {
            scrollView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
        }

        if (textSize != 0) {
            messageTextView.setTextSize(textSize);
        }

        // A custom view goes into the common container and the scroll area wraps its content;
        // without one the container is hidden and the message gets a minimum height from resources
        // instead.
        if (customView != null) {
            commonLayout.addView(customView);
            scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            commonLayout.setVisibility(View.GONE);//判断如果没有自定义的view，即LinearLayout的高度为0，再包裹信息的高度设置最小高度
            messageTextView.setMinHeight(resources.getDimensionPixelSize(AppResources.Dimen.dialog_message_height));
        }

        // The close icon goes through the same dismiss path, so it also dispatches dismissText.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Fluent setters store values for init; they take effect only if called before the dialog is
     * first shown.
     */
    public CommonDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * A null listener hides the confirm button whatever the text.
     */
    public CommonDialog setConfirmButton(String text, OnClickListener onClickListener) {
        this.confirmText = text;
        this.confirmListener = onClickListener;
        return this;
    }

    public CommonDialog setCancelButton(String text, OnClickListener onClickListener) {
        this.cancelText = text;
        this.cancelListener = onClickListener;
        return this;
    }

    public CommonDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Resolves the drawable at once through ownerContext; once an icon is set, the default Tips
     * title is no longer applied.
     */
    public CommonDialog setIconResource(int resId) {
        this.iconDrawable = ownerContext.getResources().getDrawable(resId);
        return this;
    }
}
