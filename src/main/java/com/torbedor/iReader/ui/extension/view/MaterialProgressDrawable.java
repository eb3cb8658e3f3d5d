/*
 * Draws a spinning arc whose length swings between 20 and 270 degrees while it turns, with a new
 * scheme color each loop, over an optional round background. start runs a repeating linear
 * ValueAnimator whose updates turn elapsed loops into mProgress and call invalidateSelf; draw
 * derives color, sweep and start angle from mProgress alone. Size comes from setSizeParameters
 * (density-scaled defaults in the constructor), colors from setColorSchemeColors, and bounds from
 * the host.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Material style spinner: an arc that grows, shrinks and turns, cycling through the scheme colors,
 * on an optional round background.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Always holds at least one color so the modulo in draw never divides by zero;
     * setColorSchemeColors keeps this by ignoring null or empty input.
     */
    private int[] mColors = {0xFF222222};
    /**
     * 0 means no background circle is drawn; any other value turns it on in draw.
     */
    private int mBackgroundColor;
    private float mWidth;
    private float mHeight;
    private float mCenterRadius;
    private float mStrokeWidth;
    /**
     * Whole part counts finished loops (picks the color), fractional part is the position inside
     * the current loop.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    public MaterialProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults in dp: a 40 by 40 box, arc radius 8.75 and stroke 2.5, scaled to pixels, e.g.
        // radius 17.5 px at density 2.0.
        setSizeParameters(40 * density, 40 * density, 8.75f * density, 2.5f * density, 10 * density, 5 * density);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBgPaint.setColor(color);
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
        }
    }

    /**
     * @param width        宽
     * @param height       高
     * @param centerRadius 圆弧半径
     * @param strokeWidth  线宽
     * @param arrowWidth   箭头宽（不绘制）
     * @param arrowHeight  箭头高（不绘制）
     */
    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth, float arrowWidth, float arrowHeight) {
        mWidth = (float) width;
        mHeight = (float) height;
        mCenterRadius = (float) centerRadius;
        mStrokeWidth = (float) strokeWidth;
        mArcPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mHeight;
    }

    @Override
    public void start() {
        // Calling start while already running is a no-op, so animators never stack up.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1332);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getCurrentPlayTime is a long, so dividing by 1332 is integer division and counts
                // finished loops; at 2000 ms that gives 1 plus an animated value near 0.50, so
                // mProgress is about 1.5.
                mProgress = (float) animation.getAnimatedValue() + (float) (animation.getCurrentPlayTime() / 1332);
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropping the animator makes isRunning false and forces the next start to build a
            // fresh one.
            mAnimator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // Background radius is half the shorter bounds side, so it fits inside non-square bounds.
        if (mBackgroundColor != 0) {
            canvas.drawCircle(cx, cy, Math.min(getBounds().width(), getBounds().height()) / 2f, mBgPaint);
        }
        int cycle = (int) mProgress;
        float fraction = mProgress - cycle;
        mArcPaint.setColor(mColors[cycle % mColors.length]);
        // Triangle wave over one loop: fraction 0 gives 20 degrees, 0.5 gives 270, 0.75 gives 20 +
        // 250 × 0.5 = 145.
        float sweep = 20 + 250 * (fraction < 0.5f ? fraction * 2 : (1 - fraction) * 2);
        // Base rotation is 288 degrees per loop; in the second half the head is pushed ahead by up
        // to 250 more. At mProgress 1.75: 504 + 125 = 629, drawn at 629 % 360 = 269.
        float start = 360 * mProgress * 0.8f + (fraction < 0.5f ? 0 : 500 * (fraction - 0.5f));
        mArcRect.set(cx - mCenterRadius, cy - mCenterRadius, cx + mCenterRadius, cy + mCenterRadius);
        canvas.drawArc(mArcRect, start % 360, sweep, false, mArcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mArcPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mArcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the antialiased arc and the optional circle leave most of the bounds
        // showing what is behind.
        return PixelFormat.TRANSLUCENT;
    }
}
