/*
 * Sorts a given file list on the task thread and sends 806 when done.
 */
package com.dj.cihuai.task;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

/**
 * 对当前文件列表排序，完成后发 806
 */
public class FileSortTask extends FileTask {

    public FileSortTask(ArrayList<FileItem> files, Handler handler) {
        super(handler);
        // The list is copied, so the caller's own list is not reordered, and a null list becomes
        // an empty one.
        fileList = files == null ? new ArrayList<FileItem>() : new ArrayList<>(files);
    }

    @Override
    protected void execute(int sortType) {
        sort(fileList, sortType);
        send(806, null);
    }
}
