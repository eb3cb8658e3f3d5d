/*
 * Draws a row of vertical bars standing on the view's bottom edge, spread evenly across its width,
 * with each bar's height a sine of its index. While the animator from startPlayAnimation runs, its
 * value sweeps from 0 to 2π every 900 ms and each frame redraws the bars as a moving wave. Once
 * stopPlayAnimation or detaching from the window clears the animator, onDraw falls back to a
 * fixed, uneven pattern.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 目录里正在听的章节前的跳动竖条
 */
public class TTSChapterPlayTrendsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineCount = 4;
    private int lineWidth = 3;
    private float phase;
    private ValueAnimator animator;

    public TTSChapterPlayTrendsView(Context context) {
        this(context, null);
    }

    public TTSChapterPlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9600);
    }

    public void setLineCount(int count) {
        lineCount = Math.max(1, count);
        invalidate();
    }

    public void setLineWidth(int width) {
        lineWidth = Math.max(1, width);
        paint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void startPlayAnimation() {
        // Calling this again while playing does nothing, so only one animator ever drives phase.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(900);
        // Because sin(2π) equals sin(0), each repeat of the endless cycle joins the previous one
        // without a jump.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopPlayAnimation() {
        if (animator != null) {
            animator.cancel();
            // Nulling the animator is what switches onDraw to the still pattern, and resetting
            // phase makes a later start begin from zero.
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends the animator's per-frame invalidate calls once the view leaves the
        // window.
        stopPlayAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        if (height <= 0 || getWidth() <= 0) {
            return;
        }
        // The space left after the bars is shared among lineCount - 1 gaps. For example, width 20
        // with 4 bars of 3 gives (20 - 12) / 3 ≈ 2.67, so the bars start at 0, 5.67, 11.33 and 17,
        // and the last one ends at 20. With one bar the divisor is held at 1.
        float gap = (getWidth() - lineCount * lineWidth) / (float) Math.max(1, lineCount - 1);
        for (int i = 0; i < lineCount; i++) {
            // 各条错开相位；不动时高低不齐地停着
            double wave = animator == null ? 0.5 + 0.4 * Math.sin(i * 1.7) : 0.55 + 0.45 * Math.sin(phase + i * 1.3);
            // wave is a fraction of the view height: while still it lies between 0.1 and 0.9 (bar
            // 0 stays at 0.5), and while playing between 0.1 and 1.0.
            float lineHeight = (float) (height * wave);
            float left = i * (lineWidth + gap);
            // The top is measured up from the bottom, so all bars grow upward from a shared
            // baseline.
            canvas.drawRect(left, height - lineHeight, left + lineWidth, height, paint);
        }
    }
}
