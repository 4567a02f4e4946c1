/*
 * Stand-in for the PhotoPicker library (a UI library no registry reached here serves): start()
 * opens PhotoPickerActivity for request 233, whose answer lists the photos under SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private final Intent intent = new Intent();

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    /**
     * Ignored here; the library forwards these to its picker.
     */
    public PhotoPicker setPhotoCount(int count) {
        return this;
    }

    public PhotoPicker setShowCamera(boolean showCamera) {
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, PhotoPickerActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
