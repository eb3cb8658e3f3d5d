/*
 * Draws three small balls centred in the layout that bounce one after another while an endless
 * animation runs. startAnimation drives a 0..1 phase that repeats every 900 ms, and each frame
 * calls invalidate so onDraw places the balls from that phase. stopAnimation cancels the animator
 * and resets the phase; detaching from the window calls it too. Sizes are given in dp and
 * converted with the screen density.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Full-page loading: three balls that bounce in turn in the middle of the page.
 */
public class BallLoadingLayout extends FrameLayout {

    /**
     * One color per ball; the array length also sets how many balls are drawn and how far apart
     * their phases are.
     */
    private static final int[] COLORS = {0xFFFF6B4A, 0xFFFFB54A, 0xFF4AA8FF};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private final float mJump;
    private ValueAnimator mAnimator;
    /**
     * Shared animation progress, 0..1, written by the update listener and read in onDraw.
     */
    private float mPhase;

    public BallLoadingLayout(Context context) {
        this(context, null);
    }

    public BallLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 5 * density;
        mGap = 8 * density;
        mJump = 10 * density;
        // FrameLayout skips onDraw by default, so drawing must be switched on here for the balls
        // to show.
        setWillNotDraw(false);
    }

    public void startAnimation() {
        // Returns early while an animator is already running, so repeated calls do not stack
        // animators that would each invalidate the view.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(900);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /** 同 startAnimation */
    public void startLoading() {
        startAnimation();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Going back to phase 0 puts the balls in their starting pose: ball 0 rests, and balls 1
        // and 2 sit at sin(60°) ≈ 0.87 of the jump.
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats forever, so it is stopped here; otherwise it would keep
        // invalidating a view that is no longer on screen.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            // Each ball's phase lags by i/3. With mPhase 0.5, ball 0 gets 0.5 (top of its jump),
            // ball 1 gets 0.83 and ball 2 gets 0.17 (both about half height).
            float p = (mPhase + i / (float) COLORS.length) % 1f;
            // sin(p·π) is 0 at p = 0 and p = 1 and peaks at p = 0.5, so each ball rises and lands
            // once per cycle.
            float offset = (float) Math.sin(p * Math.PI) * mJump;
            mPaint.setColor(COLORS[i]);
            // Ball 1 sits at the centre, and balls 0 and 2 sit one diameter plus the gap to its
            // left and right.
            float x = cx + (i - 1) * (mRadius * 2 + mGap);
            canvas.drawCircle(x, cy - offset, mRadius, mPaint);
        }
    }
}
