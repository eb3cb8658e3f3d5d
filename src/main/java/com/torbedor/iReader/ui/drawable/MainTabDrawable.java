/*
 * Fills its bounds with a colour, then draws a picture scaled to the width and aligned to the top.
 * Without an immersive bar the picture's top band, the status bar height in picture pixels, is
 * skipped. The drawable's alpha multiplies the colour's own alpha and sets the picture's alpha.
 */
package com.torbedor.iReader.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.Util;

/**
 * Background of a top bar: a colour with a picture over it (scaled to the width, top aligned).
 * The picture is made to start under the status bar; without an immersive bar its top part (the
 * status bar height) is cut off. The alpha fades the whole background.
 */
public class MainTabDrawable extends Drawable {

    private final Paint colorPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmap;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private boolean immersive;
    private boolean showBitmap = true;
    private int alpha = 255;

    public MainTabDrawable(int color, Bitmap bitmap) {
        colorPaint.setColor(color);
        this.bitmap = bitmap;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        invalidateSelf();
    }

    public void setShowBitmap(boolean show) {
        showBitmap = show;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The colour's own alpha is scaled by the drawable alpha, for example 128 × 128 / 255
        // rounds to 64. The full colour is put back afterwards because setAlpha changes the
        // paint's colour.
        int colorAlpha = Math.round(((colorPaint.getColor() >>> 24) & 0xFF) * alpha / 255f);
        if (colorAlpha > 0) {
            int color = colorPaint.getColor();
            colorPaint.setAlpha(colorAlpha);
            canvas.drawRect(bounds, colorPaint);
            colorPaint.setColor(color);
        }
        // A hidden, missing or recycled picture, or empty bounds, leaves only the colour.
        if (!showBitmap || bitmap == null || bitmap.isRecycled() || bounds.width() <= 0) {
            return;
        }
        float scale = (float) bounds.width() / bitmap.getWidth();
        // The status bar height is converted to picture pixels. Example: bounds 1080 wide over a
        // 720-wide picture gives scale 1.5, so a 72px bar skips 48 rows.
        int skip = immersive ? 0 : Math.round(Util.getStatusBarHeight() / scale);
        // Takes the smaller of the rows left after the skip and the bounds height in picture
        // pixels, so a short picture covers only part of the bounds.
        int srcHeight = Math.min(bitmap.getHeight() - skip, Math.round(bounds.height() / scale));
        if (srcHeight <= 0) {
            return;
        }
        src.set(0, skip, bitmap.getWidth(), skip + srcHeight);
        dst.set(bounds.left, bounds.top, bounds.right, bounds.top + Math.round(srcHeight * scale));
        bitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Clamped to 0..255.
        this.alpha = Math.max(0, Math.min(255, alpha));
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        colorPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
