/*
 * Draws the crop frame for the avatar cutter. getCropRect recomputes the square from the current
 * size on each call. onDraw dims the four strips around the square and strokes a white border on
 * it. For a 1080x1920 view with a 60 px margin, the square is 960 px wide at left 60 and top 480.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * The crop frame over the picture being cut for an avatar: a centred square (the width less a
 * margin on both sides) with the rest of the view dimmed.
 */
public class AlbumBorderView extends View {

    private static final int DIM_COLOR = 0x99000000;
    /**
     * Converted once at construction.
     */
    private final int margin = Util.dipToPixel2(20);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cropRect = new Rect();

    public AlbumBorderView(Context context) {
        this(context, null);
    }

    public AlbumBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(DIM_COLOR);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Keeps the stroke at least 1 px wide.
        borderPaint.setStrokeWidth(Math.max(1, Util.dipToPixel2(1)));
    }

    /**
     * The crop square in this view's coordinates.
     */
    public Rect getCropRect() {
        int width = getWidth();
        int height = getHeight();
        // Clamped to 0 when the view is narrower than both margins together.
        int side = Math.max(0, Math.min(width, height) - margin * 2);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        cropRect.set(left, top, left + side, top + side);
        // Returns a copy so callers cannot change the internal rect.
        return new Rect(cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getCropRect();
        int width = getWidth();
        int height = getHeight();
        // The top and bottom strips span the full width, and the side strips only span between
        // them, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, rect.top, dimPaint);
        canvas.drawRect(0, rect.bottom, width, height, dimPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, dimPaint);
        canvas.drawRect(rect, borderPaint);
    }
}
