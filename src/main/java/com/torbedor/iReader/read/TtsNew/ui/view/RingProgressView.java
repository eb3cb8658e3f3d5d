/*
 * Draws a full track circle and, over it, an arc from the top whose sweep is progress divided by
 * max. Both values are floored at 0, and no arc is drawn while max is 0.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：剩余免费时长占最大时长的比例
 */
public class RingProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long maxProgress;
    private long progress;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x1A000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF6A3D);
    }

    public void setMaxProgress(long max) {
        maxProgress = Math.max(0, max);
        invalidate();
    }

    public void setProgress(long value) {
        progress = Math.max(0, value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        // Insets by half the stroke so the stroke, centred on the oval's edge, stays inside the
        // view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(rect, trackPaint);
        if (maxProgress > 0) {
            // Progress is capped at max: 30 of 120 gives 90 degrees, and 150 of 120 gives a full
            // 360.
            float sweep = 360f * Math.min(progress, maxProgress) / maxProgress;
            canvas.drawArc(rect, -90, sweep, false, progressPaint);
        }
    }
}
