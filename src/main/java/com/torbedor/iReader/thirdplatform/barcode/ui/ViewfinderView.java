/*
 * Scanner overlay: each draw reads the framing rect from CameraManager, shades the area around it
 * and paints green corner marks. While the scanning flag is set, each draw also moves a green line
 * one step down the frame. updateViewfinder sets that flag and requests a redraw only while
 * scanning. If no framing rect is available, nothing is drawn.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dj.cihuai.barcode.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing rect, draws its corners and, while
 * the preview runs, a scan line moving down the frame.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = Color.GREEN;
    private static final int LINE_STEP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * -1 is above any frame top of 0 or more, so the first scanning draw starts the line at the
     * top of the frame.
     */
    private int mLineTop = -1;
    private boolean mScanning;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Moves the scan line on while the surface is ready and the preview runs. */
    public void updateViewfinder(boolean surfaceReady, boolean previewing) {
        mScanning = surfaceReady && previewing;
        if (mScanning) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        // The right and bottom bands start one pixel past frame.right and frame.bottom, which
        // leaves those edge rows unshaded.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);

        // Corner marks are 16 dp long and 3 dp thick, for example 32 px by 6 px at density 2, and
        // each corner is one horizontal bar plus one vertical bar.
        int len = (int) (16 * mDensity);
        int thick = (int) (3 * mDensity);
        mPaint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, mPaint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, mPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, mPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, mPaint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, mPaint);

        if (mScanning) {
            // At density 2, with a frame from 100 to 400, the line steps 6 px: 100, 106, 112 and
            // so on up to 394, then back to 100 on the next draw.
            if (mLineTop < frame.top || mLineTop >= frame.bottom - thick) {
                mLineTop = frame.top;
            } else {
                mLineTop += (int) (LINE_STEP * mDensity / 2);
            }
            // The line spans the frame minus the corner thickness on each side and is half that
            // thickness tall, at least 1 px, drawn in the corner colour still set on the paint.
            canvas.drawRect(frame.left + thick, mLineTop, frame.right - thick, mLineTop + Math.max(1, thick / 2), mPaint);
        }
    }
}
