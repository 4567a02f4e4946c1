/*
 * Plain stand-in for uCrop's crop screen: it copies the image to the destination uncropped and
 * answers RESULT_OK with it.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Files.copy(new File(source.getPath()).toPath(), new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        } catch (IOException e) {
            // A failed copy answers RESULT_CANCELED, whereas uCrop answers its own RESULT_ERROR.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
