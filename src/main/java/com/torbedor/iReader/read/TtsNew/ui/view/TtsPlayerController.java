/*
 * Background drawable that first fills with a fixed base colour, then scales the book bitmap to
 * cover the bounds with the overflow cut equally from both sides, then covers everything with a
 * day or night tint. setBackground swaps the bitmap and the mode and asks both the drawable and
 * its host view to redraw.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 听书页的背景：底色上铺书的封面（铺满后裁掉多余部分），再盖一层半透明遮罩，夜间遮罩更深
 */
public class TtsPlayerController extends Drawable {

    private static final int MASK_DAY = 0x99FFFFFF;
    private static final int MASK_NIGHT = 0xCC000000;

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int baseColor;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private Bitmap bitmap;
    private boolean nightMode;

    public TtsPlayerController(View host, int baseColor) {
        this.host = host;
        this.baseColor = baseColor;
    }

    public void setBackground(BitmapDrawable drawable, boolean isNightMode) {
        // Only the bitmap is kept; null clears it and leaves just the base colour and the mask.
        bitmap = drawable == null ? null : drawable.getBitmap();
        nightMode = isNightMode;
        invalidateSelf();
        if (host != null) {
            host.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(baseColor);
        // Skips a recycled bitmap, which cannot be drawn, and empty bounds, which would make scale
        // zero.
        if (bitmap != null && !bitmap.isRecycled() && bounds.width() > 0 && bounds.height() > 0) {
            // Takes the larger ratio so the scaled image covers both dimensions. For bounds of
            // 1080 by 1920 over a 500 by 500 bitmap, scale is 3.84 and the source rect is 281 by
            // 500, starting at x 109, y 0.
            float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
            int w = (int) (bounds.width() / scale);
            int h = (int) (bounds.height() / scale);
            int left = (bitmap.getWidth() - w) / 2;
            int top = (bitmap.getHeight() - h) / 2;
            src.set(left, top, left + w, top + h);
            dst.set(bounds);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        // The mask is drawn with drawColor, so the alpha and colour filter on paint affect only
        // the bitmap, not the base or the mask.
        canvas.drawColor(nightMode ? MASK_NIGHT : MASK_DAY);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Opaque because the base colour fills the whole canvas first.
        return PixelFormat.OPAQUE;
    }
}
