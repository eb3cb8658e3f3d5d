package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dj.cihuai.CacheFileUtils.FileAdapter;
import com.dj.cihuai.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

/**
 * Picks an image file of the device (a cover, a reading background): folders open, a tapped image
 * is handed back as the result "imagePath".
 */
public class ActivityLocalImage extends ActivityLocalBase {

    public static final String RESULT_IMAGE_PATH = "imagePath";

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_local_image);
        extensions = IMAGE_EXTENSIONS;
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        initViews();
        listView = (LocalListView) findViewById(R.id.local_file_list);
        fileAdapter = new FileAdapter(this);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = fileAdapter.getItem(position);
                if (item == null || item.isLabel()) {
                    return;
                }
                if (item.isDirectory()) {
                    pathPositionMap.put(currentPath, listView.getFirstVisiblePosition());
                    loadPath(item.getFullPath(), extensions, includeHidden);
                } else if (item.isImage()) {
                    Intent data = new Intent();
                    data.putExtra(RESULT_IMAGE_PATH, item.getFullPath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        loadData();
    }

    @Override
    public void navigateToPathIndex(int index) {
        if (listView != null && index >= 0) {
            listView.setSelection(index);
        }
    }

    @Override
    public void loadData() {
        loadPath(currentPath, extensions, includeHidden);
    }
}
