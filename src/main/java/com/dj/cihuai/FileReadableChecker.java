/*
 * Offers a readability check for local paths plus small helpers for the video chunk cache. The
 * cache file name is the MD5 of the url, and each url's content length is kept in a ".len" file
 * inside the video folder under PATH.getCacheDir(). FileUtils forwards to the outer check.
 */
package com.dj.cihuai;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件是否可读，以及视频分块缓存用到的小工具
 */
public class FileReadableChecker {

    /** 文件存在、可读且非空 */
    public static boolean isReadable(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        // Unlike the other size checks, this one also needs canRead, so a file without read
        // permission gives false.
        return f.isFile() && f.canRead() && f.length() > 0;
    }

    public static class FileUtils {
        public static boolean isReadable(String path) {
            return FileReadableChecker.isReadable(path);
        }
    }

    /** 缓存文件名：url 的 MD5 */
    public static class FileNameHelper {
        public static String getFileName(String url) {
            // A null url is hashed as the empty string, so every null url gets the same name.
            return MD5.getMD5(url == null ? "" : url);
        }
    }

    public static class Logger {
        public static void log(String tag, String msg) {
            LOG.D(tag, msg);
        }
    }

    /** 视频缓存目录及每个 url 的内容长度文件 */
    public static class ChapListCallback {
        private static final String VIDEO_DIR = "video/";
        private static final String LENGTH_POSTFIX = ".len";

        /** 视频分块缓存目录，建不了时为 null */
        public static File getDir() {
            File dir = new File(PATH.getCacheDir(), VIDEO_DIR);
            // mkdirs is tried only when the folder is missing; if it fails the result is null,
            // which getFile passes on.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return dir;
        }

        /** 记录 url 内容长度的文件 */
        public static File getFile(String url) {
            File dir = getDir();
            // Example: for url u the file is video/<MD5 of u>.len in the cache folder.
            return dir == null ? null : new File(dir, FileNameHelper.getFileName(url) + LENGTH_POSTFIX);
        }
    }

    /** 可按块内偏移读取的数据源（已缓存的分块文件，或正在下载的分块） */
    public interface RangeDownloadable {
        int read(byte[] buf, int pos, int len) throws IOException;

        void close();
    }
}
