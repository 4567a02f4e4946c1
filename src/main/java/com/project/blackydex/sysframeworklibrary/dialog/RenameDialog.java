/*
 * onCreate fills the text field with the file's current name and wires two buttons: cancel only
 * dismisses, and confirm trims the text, tries the rename, writes the new File back into the
 * caller's list on success, and passes the outcome to the callback given through setCallback, if
 * there is one.
 */
package com.project.blackydex.sysframeworklibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.project.blackydex.sysframeworklibrary.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks for a new name for files[position], renames the file in its folder and reports whether it
 * did.
 */
public class RenameDialog extends Dialog {
    private final ArrayList<File> files;
    private final int position;
    private RenameCallback callback;

    public interface RenameCallback {
        void onResult(boolean result);
    }

    public RenameDialog(Context context, ArrayList<File> files, int position) {
        super(context);
        this.files = files;
        this.position = position;
    }

    public void setCallback(RenameCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_file);
        final File file = files.get(position);
        final EditText input = (EditText) findViewById(R.id.et_dlg_rename);
        input.setText(file.getName());
        findViewById(R.id.btn_dlg_rename_cancle).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_dlg_rename_confirm).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            File target = new File(file.getParentFile(), name);
            // The checks short-circuit, so renameTo is tried only for a non-empty name whose
            // target is free. Keeping the same name gives false, because the target is the file
            // itself and exists. A name of spaces also gives false, because it trims to empty.
            boolean renamed = !name.isEmpty() && !target.exists() && file.renameTo(target);
            if (renamed) {
                // The list reference is the caller's own, so replacing the entry keeps it in step
                // with the disk.
                files.set(position, target);
            }
            if (callback != null) {
                callback.onResult(renamed);
            }
            dismiss();
        });
    }
}
