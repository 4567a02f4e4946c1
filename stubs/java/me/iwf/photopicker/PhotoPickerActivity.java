/*
 * Plain stand-in for PhotoPicker's gallery screen: it has no gallery to show, so it closes with
 * RESULT_CANCELED and no photos.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.os.Bundle;

public class PhotoPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
