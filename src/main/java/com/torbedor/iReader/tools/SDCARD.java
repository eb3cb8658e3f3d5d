/*
 * Answers storage questions: whether external storage is mounted, which directory to store into,
 * and how much space is left there. getStorageDir tries the app's external files directory, then
 * the internal files directory, then the shared external storage root. The free-space checks
 * measure that same directory.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * 存储卡
 */
public class SDCARD {
    /** 至少要留的空间（字节） */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean hasSdcard() {
        return hasSdcard(true);
    }

    /** 外部存储是否可用；needWrite 为 false 时只读也算 */
    public static boolean hasSdcard(boolean needWrite) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        // With needWrite true only MEDIA_MOUNTED counts. Any other state, such as removed or
        // unmounted, gives false.
        return !needWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** 应用的外部存储根目录，以 / 结尾 */
    public static String getStorageDir() {
        Context context = APP.getAppContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        // Without a context the internal step is skipped and the shared external storage root is
        // used.
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        String path = dir.getAbsolutePath();
        // A trailing slash is added only when missing, so callers can append a file name directly.
        return path.endsWith("/") ? path : path + "/";
    }

    /** 外部缓存目录，以 / 结尾 */
    public static String getCacheSDCardDir() {
        Context context = APP.getAppContext();
        // Unlike getStorageDir, this reads the context without a null check and has no fallback
        // beyond the internal cache directory.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    /** 剩余空间（MB） */
    public static long getStorageFreeSpace() {
        // Whole megabytes, rounded down: 15.9 MB free reports 15.
        return freeBytes() / (1024 * 1024);
    }

    public static boolean hasFreeSpace() {
        // More than 10 MB is needed; exactly 10 MB counts as not enough.
        return freeBytes() > MIN_FREE_SPACE;
    }

    private static long freeBytes() {
        try {
            StatFs fs = new StatFs(getStorageDir());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            // If StatFs throws, File.getUsableSpace on the same directory is used instead.
            return new File(getStorageDir()).getUsableSpace();
        }
    }
}
