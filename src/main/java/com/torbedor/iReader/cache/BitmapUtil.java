/*
 * Builds cache keys from paths and sizes, and tests whether bitmaps can be used.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 图片缓存用到的工具方法
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 缓存键：不限尺寸（0x0）时就是路径本身，否则带上尺寸，如 "/a/b.jpg#W120#H160"；路径为空时为空串
     */
    public static String buildKey(String path, int w, int h) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (w <= 0 && h <= 0) {
            return path;
        }
        // A size suffix is added when either limit is positive, so 120x0 gives the path followed
        // by #W120#H0.
        return path + "#W" + w + "#H" + h;
    }

    public static boolean isEmptyPath(String key) {
        return TextUtils.isEmpty(key);
    }

    /**
     * null 或已回收的图片不能用
     */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Same test as isInvalid: a null bitmap counts as recycled.
     */
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }
}
