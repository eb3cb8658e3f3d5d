/*
 * Drops items whose file no longer exists on disk, then sorts through FileSortTask and sends 806.
 * It works on the copy that FileSortTask made, on the task thread.
 */
package com.dj.cihuai.task;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 重新整理搜索结果：去掉已不存在的文件后排序，完成后发 806
 */
public class SortedFileTask extends FileSortTask {

    public SortedFileTask(ArrayList<FileItem> files, Handler handler) {
        super(files, handler);
    }

    @Override
    protected void execute(int sortType) {
        Iterator<FileItem> it = fileList.iterator();
        while (it.hasNext()) {
            FileItem item = it.next();
            // Items without a file are kept. The iterator's remove is used because removing from
            // the list during a for-each would throw.
            if (item.mFile != null && !item.mFile.exists()) {
                it.remove();
            }
        }
        super.execute(sortType);
    }
}
