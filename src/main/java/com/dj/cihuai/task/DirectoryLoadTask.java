/*
 * Lists one directory on the task thread and reports it through the handler. It sends 807 with the
 * path, then each accepted entry as 799 with folders first, then 813 to mark the end. accept
 * filters hidden names and extensions, and the sort comes from FileTask.
 */
package com.dj.cihuai.task;

import android.os.Handler;

import com.dj.cihuai.CacheFileUtils.FileSearchListener;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 列出一个目录：先发 807（当前路径），再把子目录和扩展名匹配的文件排序后逐个以 799 发出，最后发 813
 */
public class DirectoryLoadTask extends FileTask {

    private final String mPath;
    private final String[] mExtensions;
    private final boolean mIncludeHidden;
    /** 搜索模式下报告找到的文件 */
    private FileSearchListener mSearchListener;

    public DirectoryLoadTask(String path, Handler handler, String[] extensions, boolean includeHidden) {
        super(handler);
        mPath = path;
        mExtensions = extensions;
        mIncludeHidden = includeHidden;
    }

    public void setSearchListener(FileSearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * A hidden entry is one whose name begins with a dot. Folders always pass the extension test,
     * and a null or empty extension list lets every file through. Otherwise the lowercased name
     * must end with one of the extensions, so "Book.TXT" matches ".txt".
     */
    private boolean accept(File file) {
        if (!mIncludeHidden && file.getName().startsWith(".")) {
            return false;
        }
        if (file.isDirectory() || mExtensions == null || mExtensions.length == 0) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String ext : mExtensions) {
            if (ext != null && name.endsWith(ext.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void execute(int sortType) {
        send(807, mPath);
        // listFiles gives null when the path is not a readable directory, and then only 807 and
        // 813 are sent.
        File[] files = new File(mPath).listFiles();
        ArrayList<FileItem> dirs = new ArrayList<>();
        ArrayList<FileItem> items = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                // A cancel stops the listing before any 799 or 813 is sent.
                if (mCanceled) {
                    return;
                }
                if (!accept(f)) {
                    continue;
                }
                FileItem item = new FileItem(f);
                (f.isDirectory() ? dirs : items).add(item);
            }
        }
        // 目录在前，各自按所选方式排序
        sort(dirs, sortType);
        sort(items, sortType);
        // fileList ends up as the folders followed by the files, in the same order as the 799
        // messages.
        fileList = new ArrayList<>(dirs);
        fileList.addAll(items);
        for (FileItem item : fileList) {
            send(799, item);
        }
        send(813, null);
    }
}
