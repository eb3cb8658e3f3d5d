/*
 * A Drawable that fills its bounds with a solid colour until a cover bitmap is supplied. It then
 * draws the bitmap centre-cropped to the bounds, with a translucent black layer over it. Setting
 * the colour or the bitmap invalidates the drawable so it redraws.
 */
package com.torbedor.iReader.Platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of a share card page: a colour, or the blurred book cover (cropped to fill, under a
 * dark veil) once it is handed over with onBlurredCover.
 */
public class DialogVisibilityHelper extends Drawable {

    private static final int COVER_VEIL = 0x4D000000;

    private final Paint colorPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint veilPaint = new Paint();
    private final Rect src = new Rect();
    private Bitmap cover;

    public DialogVisibilityHelper(int color) {
        colorPaint.setColor(color);
        veilPaint.setColor(COVER_VEIL);
    }

    public void setColor(int color) {
        colorPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * The blurred cover to show instead of the colour.
     */
    public void onBlurredCover(Bitmap bitmap) {
        cover = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Falls back to the colour when no bitmap is set, the bitmap was recycled, or the bounds
        // have no area.
        if (cover == null || cover.isRecycled() || bounds.isEmpty()) {
            canvas.drawRect(bounds, colorPaint);
            return;
        }
        // Takes the larger scale so the bitmap covers the bounds. For 1080x1920 bounds and a
        // 540x540 cover, scale is max(2, 3.56)=3.56. The source rect is then about 304x540 with
        // left 118 and top 0, which crops the sides.
        float scale = Math.max((float) bounds.width() / cover.getWidth(), (float) bounds.height() / cover.getHeight());
        int srcWidth = Math.round(bounds.width() / scale);
        int srcHeight = Math.round(bounds.height() / scale);
        int left = (cover.getWidth() - srcWidth) / 2;
        int top = (cover.getHeight() - srcHeight) / 2;
        src.set(left, top, left + srcWidth, top + srcHeight);
        canvas.drawBitmap(cover, src, bounds, bitmapPaint);
        canvas.drawRect(bounds, veilPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        colorPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        colorPaint.setColorFilter(colorFilter);
        bitmapPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
