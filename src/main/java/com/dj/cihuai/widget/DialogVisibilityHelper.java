/*
 * Draws three bars along the bottom of its bounds whose heights follow a sine wave, each a third
 * of a cycle behind the one before it. start drives the phase from 0 to 1 with an animator and
 * redraws the drawable and its host view on each frame; stop cancels the animator and flattens the
 * bars again.
 */
package com.dj.cihuai.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The sound-wave mark beside the audition button: three bars whose heights move while playing.
 * It redraws its host view on every frame.
 */
public class DialogVisibilityHelper extends Drawable implements Animatable {

    private static final int BAR_COUNT = 3;

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The fraction of one wave cycle, from 0 to 1, that draw turns into bar heights.
     */
    private float phase;
    private boolean loop;
    private ValueAnimator animator;

    public DialogVisibilityHelper(View host, float phase) {
        this.host = host;
        this.phase = phase;
        paint.setColor(0xFFFCFCFC);
        paint.setStyle(Paint.Style.FILL);
    }

    /** With loop the wave runs until stopped; without, it runs once. */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // One full wave cycle takes 900 ms.
        animator.setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        // A repeat count of 0 plays the cycle once, so setLoop must be called before start to take
        // effect.
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidateSelf();
            if (host != null) {
                // The host is also invalidated, so it redraws even when it is not this drawable's
                // callback.
                host.invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting the phase lets the next start begin its wave from the same point.
        phase = 0f;
        invalidateSelf();
        if (host != null) {
            host.invalidate();
        }
    }

    @Override
    public boolean isRunning() {
        // Once a single play ends the animator reports not running, so draw falls back to flat
        // bars and start can run again.
        return animator != null && animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        // The width splits into five slots, with bars in slots 0, 2 and 4: width 50 gives bars at
        // 0–10, 20–30 and 40–50.
        float slot = b.width() / (float) (BAR_COUNT * 2 - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            double angle = 2 * Math.PI * (phase + i / (double) BAR_COUNT);
            // The height ranges from 35 to 100 percent: at phase 0 bar 0 gets 0.35 and bar 1 gets
            // 0.35 + 0.65 * 0.866 ≈ 0.91.
            float level = isRunning() ? (float) (0.35 + 0.65 * Math.abs(Math.sin(angle))) : 0.35f;
            float barHeight = b.height() * level;
            float left = b.left + slot * i * 2;
            canvas.drawRect(left, b.bottom - barHeight, left + slot, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the bars leave most of the bounds unpainted and their alpha can
        // change.
        return PixelFormat.TRANSLUCENT;
    }
}
