/*
 * Fills two translucent sine waves above the bottom edge of its bounds, in the one colour given.
 * startWave runs a repeating 4-second animator that moves a 0..1 phase and invalidates the
 * drawable. Each draw traces both waves from that phase, and the phase offset moves each wave one
 * full wavelength per cycle. stopWave cancels the animator.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Background of the mine page's header: two translucent waves moving along its bottom edge.
 */
public class WaveDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mColor;
    private float mPhase;
    private ValueAnimator mAnimator;

    public WaveDrawable(int color) {
        mColor = color;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** 按当前大小准备波形（大小变化后调用） */
    public void prepare() {
        // Only resets the phase and redraws; the wave shape is computed from the bounds on every
        // draw.
        mPhase = 0;
        invalidateSelf();
    }

    public void startWave() {
        // Returns early while an animator is already running, so repeated calls do not stack
        // animators.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(4000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    public void stopWave() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void drawWave(Canvas canvas, Rect b, float amplitude, float baseY, float phase, int alpha) {
        mPath.reset();
        float width = b.width();
        mPath.moveTo(b.left, b.bottom);
        // The curve is sampled every 4 px. The path runs from the bottom-left corner along the
        // wave to the bottom-right corner, so the area under the curve is filled.
        for (int x = 0; x <= width; x += 4) {
            // One full period spans the width; adding phase shifts it, and a phase of 1 gives the
            // same shape as 0.
            float y = baseY + (float) Math.sin(2 * Math.PI * (x / width + phase)) * amplitude;
            mPath.lineTo(b.left + x, y);
        }
        mPath.lineTo(b.right, b.bottom);
        mPath.close();
        // Keeps the colour's RGB and replaces its alpha with the value passed in.
        mPaint.setColor((mColor & 0x00FFFFFF) | (alpha << 24));
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Empty bounds would give width 0, and x / width would divide by zero.
        if (b.isEmpty()) {
            return;
        }
        // For a 200 px tall bounds: amplitude 8 px and a baseline 24 px above the bottom.
        float amplitude = b.height() * 0.04f;
        float baseY = b.bottom - b.height() * 0.12f;
        // The top byte of the colour is its alpha. A colour with alpha 0 is drawn as if its alpha
        // were 255.
        int alpha = (mColor >>> 24) == 0 ? 255 : (mColor >>> 24);
        // The back wave uses half the alpha. The front wave is 0.8 as high, lies one amplitude
        // lower and is 0.35 of a period ahead, so the two do not line up.
        drawWave(canvas, b, amplitude, baseY, mPhase, alpha / 2);
        drawWave(canvas, b, amplitude * 0.8f, baseY + amplitude, mPhase + 0.35f, alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
