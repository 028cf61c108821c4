/*
 * Gathers the files saved in the snapshot and record directories into one list, sorts it newest
 * first and shows their names, then opens a tapped row with ACTION_VIEW. The files list is filled
 * once in onCreate and keeps the same order as the adapter's names, so a click position maps
 * straight back to its File.
 */
package com.belveza.yeeplane.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belveza.yeeplane.R;
import com.dash.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery: the photos and videos the flight screen saved, newest first. A tapped file opens in
 * a viewer.
 */
public class FileFromPickActivity extends AppCompatActivity {
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);
        addFiles(Const.PHONE_SNAPSHOT_PATH);
        addFiles(Const.PHONE_RECORD_PATH);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a gives descending order: a file modified at 2000 ms sorts above one
                // modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = (ListView) findViewById(R.id.farui_list_files);
        // The empty view shows when neither directory yields any entry.
        list.setEmptyView(findViewById(R.id.farui_tv_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Only files whose parent equals the record directory open as video; the rest open
                // as image. Passing the constant through File normalises it, so a trailing slash
                // still matches getParent's form.
                String type = file.getParent().equals(new File(Const.PHONE_RECORD_PATH).getPath()) ? "video/*" : "image/*";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
            }
        });
    }

    private void addFiles(String dir) {
        // listFiles returns null for a missing or unreadable directory, and the guard then leaves
        // the list unchanged. Subdirectories are listed too.
        File[] found = new File(dir).listFiles();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
    }
}
