package com.dj.cihuai.util;

import java.io.File;

/**
 * File steps of the resumable download: drop a temp file, check a download is there, move the
 * temp file into place.
 */
public class FileUtils {

    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** The file exists and has content. */
    public static boolean isFileReady(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Moves from onto to, replacing what is there. */
    public static boolean renameFile(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists() && !dst.delete()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return src.renameTo(dst);
    }

    /** Length of the file in bytes, 0 when it is missing. */
    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
