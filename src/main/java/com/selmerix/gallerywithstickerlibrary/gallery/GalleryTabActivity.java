/*
 * Fills a list by walking DCIM and then Pictures recursively, keeping files whose names end in
 * .jpg, .jpeg or .png in any letter case. It then shows their paths in a ListView. The adapter
 * wraps the same list, so a clicked position indexes it directly. Back leaves the default result,
 * RESULT_CANCELED.
 */
package com.selmerix.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmerix.beautyphotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the images under DCIM and Pictures. A tap finishes with RESULT_OK and the file's absolute
 * path in the "path" extra; Back finishes with RESULT_CANCELED.
 */
public class GalleryTabActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate before the adapter is attached, so no change notification is needed;
     * the order follows listFiles, which is not sorted.
     */
    private final List<File> images = new ArrayList<File>();

    private void collectImages(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped silently.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // A missing TITLE extra yields a null title.
        setTitle(getIntent().getStringExtra(GalleryExtraKeys.TITLE));

        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        ListView list = (ListView) findViewById(R.id.gallery_list);
        // ArrayAdapter shows each File's toString, which is its path.
        list.setAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("path", images.get(position).getAbsolutePath()));
        finish();
    }
}
