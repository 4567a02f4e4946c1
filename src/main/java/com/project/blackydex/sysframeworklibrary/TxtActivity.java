/*
 * Shows the entries of getFilesDir in a ListView through FileAdapter. Tapping a folder replaces
 * the list with that folder's entries, and tapping a file changes nothing.
 */
package com.project.blackydex.sysframeworklibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.project.blackydex.sysframeworklibrary.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the app's files folder; tapping a folder opens it.
 */
public class TxtActivity extends Activity {
    /**
     * Kept as a field so the click listener can read items and replace the list.
     */
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt);
        ListView listView = (ListView) findViewById(R.id.lv);
        // The adapter starts empty and is filled on the next line.
        adapter = new FileAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        adapter.replaceFiles(list(getFilesDir()));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast relies on FileAdapter returning the File at that position.
            File file = (File) adapter.getItem(position);
            if (file.isDirectory()) {
                adapter.replaceFiles(list(file));
            }
        });
    }

    private static ArrayList<File> list(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, which gives an
        // empty list. Arrays.asList is fixed-size, so it is copied into an ArrayList. The order is
        // whatever listFiles returns.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
