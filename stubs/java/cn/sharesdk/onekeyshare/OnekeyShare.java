/*
 * Stand-in for ShareSDK's OnekeyShare share sheet. Sharing is a service that is not rebuilt: the
 * sheet is a plain dialog that shows the title, the text, the url and the image url it was given.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    public void show(Context context) {
        StringBuilder message = new StringBuilder(text).append('\n').append(url);
        if (imageUrl != null) {
            message.append('\n').append(imageUrl);
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
    }
}
