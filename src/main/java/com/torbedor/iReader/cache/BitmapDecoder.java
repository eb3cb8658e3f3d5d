/*
 * Decodes streams, byte arrays and files into bitmaps in two passes. A bounds-only decode reads
 * the size, computeSampleSize picks a power-of-two step against the limits, and the real decode
 * applies that step with the requested config. An OutOfMemoryError in the real decode yields null.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按最大宽高采样解码图片，宽高为 0 表示不限
 */
public class BitmapDecoder {

    public Bitmap decodeStream(InputStream in, Bitmap.Config config, int maxWidth, int maxHeight) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            // Buffers the whole stream in memory so decodeBytes can read it twice. The stream is
            // closed in finally even when reading throws, and the IOException still reaches the
            // caller.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return decodeBytes(out.toByteArray(), config, maxWidth, maxHeight);
        } finally {
            in.close();
        }
    }

    public Bitmap decodeBytes(byte[] data, Bitmap.Config config, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the data cannot be decoded, no positive size comes back, computeSampleSize returns 1
        // and the second decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap decodeFile(String path, Bitmap.Config config, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 2 的幂次采样，采样后的图片仍不小于最大宽高。如 1000x800 限 200x200 得 4（250x200）
     */
    static int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || (maxWidth <= 0 && maxHeight <= 0)) {
            return sampleSize;
        }
        // Doubles the step while the next halving still meets both limits, and a limit of 0 always
        // fits. For example, 1000x800 with maxWidth 0 and maxHeight 300: halving to 400 fits, the
        // next step to 200 does not, so the result is 2.
        while (fits(width / (sampleSize * 2), maxWidth) && fits(height / (sampleSize * 2), maxHeight)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static boolean fits(int size, int max) {
        return max <= 0 || size >= max;
    }
}
