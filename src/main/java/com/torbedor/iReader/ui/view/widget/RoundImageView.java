/*
 * Draws the image through a clip path: a circle when setCircle(true) is set, otherwise a rounded
 * rectangle when the radius is positive, and with no clipping when neither applies. The circle
 * takes precedence over the radius.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to rounded corners or to a circle.
 */
public class RoundImageView extends AppCompatImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;
    private boolean mCircle;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        setRadius(radius);
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mCircle && mRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        if (mCircle) {
            // The circle is centered and its diameter is the shorter side, so in a 100x60 view it
            // has radius 30 at (50, 30).
            mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        // Saving and restoring keeps the clip from affecting anything drawn after this view's
        // content.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
