package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;

/**
 * Blurred copies of pictures (covers as backgrounds): the picture is scaled down, then blurred
 * with three box-blur passes, which come close to a gaussian blur.
 */
public class BitmapBlurUtil {

    private static final int SAMPLE_WIDTH = 60;

    /**
     * @param width  width of the blurred copy
     * @param height height of the blurred copy
     * @param radius blur radius in pixels of the copy
     * @return the blurred copy, or null for no picture
     */
    public static Bitmap blur(Bitmap source, int width, int height, int radius) {
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap out = small.isMutable() && small != source ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Blurs the picture kept in the image cache under cacheKey (scaled to a small copy).
     */
    public static Bitmap loadBlurBitmap(Context context, String cacheKey, int radius) {
        Bitmap source = VolleyLoader.getInstance().get(cacheKey, 0, 0);
        if (source == null || source.isRecycled() || source.getWidth() == 0) {
            return null;
        }
        int width = Math.min(SAMPLE_WIDTH, source.getWidth());
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        return blur(source, width, height, Math.max(1, radius / 3));
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int outP = in[index(line, clamp(i - radius, length), width, horizontal)];
                int inP = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (inP >>> 24) - (outP >>> 24);
                r += ((inP >> 16) & 0xFF) - ((outP >> 16) & 0xFF);
                g += ((inP >> 8) & 0xFF) - ((outP >> 8) & 0xFF);
                b += (inP & 0xFF) - (outP & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
