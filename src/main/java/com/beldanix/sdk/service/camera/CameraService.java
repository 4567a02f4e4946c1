package com.beldanix.sdk.service.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.beldanix.sdk.download.AppPrefs;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import me.iwf.photopicker.PhotoPicker;

/**
 * Takes an image from the camera or the album for the page, and picks and crops photos for upload.
 * MainActivity.onActivityResult handles the answers.
 */
public class CameraService {
    public static final int MSG_CHOOSE_CAMERA = 1001;
    public static final int MSG_CHOOSE_PHOTO = 1002;
    /**
     * Worked out once when the class loads, and ends in "/".
     */
    public static String mSdcardPath = Environment.getExternalStorageDirectory().getPath() + "/";

    private static final String SOURCE_CAMERA = "camera";
    private static final String CROP_IMAGE = "cropimg.jpg";
    /**
     * Set by pickPhoto and read by cropPhoto; a crop before any pick uses 0 x 0.
     */
    private static int cropWidth;
    private static int cropHeight;

    private final Activity activity;

    public CameraService(Activity activity) {
        this.activity = activity;
    }

    /** source "camera" captures into othertmpimg.jpg; any other source takes from the album into tmpimg.jpg. */
    public void getImage(String source, String requestId) {
        // Stored before the activity starts; a later call replaces it.
        AppPrefs.setImageRequestId(requestId);
        Intent intent;
        int request;
        if (SOURCE_CAMERA.equals(source)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the picture to this file, so the result's data may carry no image.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSdcardPath, "othertmpimg.jpg")));
            request = MSG_CHOOSE_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSdcardPath, "tmpimg.jpg")));
            request = MSG_CHOOSE_PHOTO;
        }
        activity.startActivityForResult(intent, request);
    }

    /** Opens the photo picker (request 233); a single photo is cropped to width x height. */
    public static void pickPhoto(Activity activity, boolean openCamera, int count, int width, int height) {
        cropWidth = width;
        cropHeight = height;
        // count and openCamera go to the picker as they are.
        PhotoPicker.builder().setPhotoCount(count).setShowCamera(openCamera).start(activity);
    }

    public static void cropPhoto(Activity activity, String path) {
        // The crop always goes to the same file, replacing the previous one.
        UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(mSdcardPath, CROP_IMAGE)))
                .withMaxResultSize(cropWidth, cropHeight)
                .start(activity);
    }

    public static void deleteCropImage() {
        // The result is ignored, so a missing file is fine.
        new File(mSdcardPath, CROP_IMAGE).delete();
    }
}
