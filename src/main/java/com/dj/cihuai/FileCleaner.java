/*
 * Deletes single files and directory trees, and copies single files. A volatile mCancelled flag,
 * set from any thread with setCancelled, stops a running directory deletion between entries. The
 * deleting methods never reset the flag, so a cancelled cleaner stays cancelled until
 * setCancelled(false) is called.
 */
package com.dj.cihuai;

import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件删除、复制；删除目录时可以中途取消
 */
public class FileCleaner {
    /**
     * volatile, so a cancel set on another thread is seen by the loop in deleteChildren.
     */
    private volatile boolean mCancelled = false;

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** 删除单个文件或整个目录 */
    public boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteChildren(file);
        }
        // For a directory, the children are removed first because File.delete fails on a non-empty
        // directory; after a cancel midway, this delete fails and false is returned.
        return file.delete();
    }

    /**
     * 删除目录下的内容
     * @param deleteSelf 为 true 时连目录本身一起删
     */
    public void deleteDir(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        deleteChildren(dir);
        // After a cancel the directory is kept, since it may still hold entries.
        if (deleteSelf && !mCancelled) {
            dir.delete();
        }
    }

    private void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Checked before each entry, so a cancel stops at the next entry; inside nested
            // directories, each level of the recursion returns in turn.
            if (mCancelled) {
                return;
            }
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }

    /** 复制文件，目标目录不存在时先建 */
    public boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        // The result of mkdirs is not checked; a failure surfaces when the output stream cannot be
        // opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            // A partly written target is removed on any failure, so no truncated copy is left
            // behind.
            to.delete();
            return false;
        } finally {
            // Both streams are closed here whether or not the copy succeeded, and either may still
            // be null.
            FILE.close(in);
            FILE.close(out);
        }
    }

    /** 封面文件存在且非空 */
    public static boolean isValidCover(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }
}
