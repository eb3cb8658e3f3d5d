/*
 * Draws a ripple circle at the last touch point, with the size and fade driven by a 400 ms
 * RippleAnimation. The animation writes its 0..1 time into progress, and onDraw reads it.
 * ACTION_DOWN resets the ripple to a 30dp circle. ACTION_UP sets the target radius to the distance
 * from the touch to the farthest corner. A move that leaves bounds sets ended, which draws a
 * zero-radius circle. The animation only starts from setRippleColor, and only while ripple is
 * enabled.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.view.ViewCompat;

/**
 * 水波动画
 *
 * @describe : 水波波纹点击效果
 */
public class RippleView extends View {

    private final static long DURATION_MS = 400;
    private Paint paint;
    private boolean ended;
    private float touchX, touchY;
    private float radius;
    private float density;
    private float maxAlpha;
    private float baseRadius;
    private float progress;
    private boolean rippleEnabled;
    private Rect bounds;
    private RippleAnimation animation;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds .5f before truncating so the result rounds to the nearest pixel; 30dp at density 2.75
     * gives 82.5 + .5 = 83.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + .5f);
    }

    private void resetProgress() {
        this.progress = 0;
    }

    public void setRippleColor(int rippleColor) {
        // A color change while enabled restarts the ripple animation from the beginning.
        paint.setColor(rippleColor);
        if (rippleEnabled) {
            animation.cancel();
            ended = false;
            startAnimation(animation);
        }
    }

    public void setRippleEnabled(boolean enabled) {
        this.rippleEnabled = enabled;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    /**
     * Must call in constructor.
     */
    public void init() {
        // Paint and animation must exist before setRippleColor uses them; rippleEnabled is still
        // false at that call, so no animation starts here.
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.animation = new RippleAnimation();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setRippleColor(Color.WHITE);
        setMaxAlpha(100.0f);
        setRippleEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float rad;
        if (!ended) {
            // Grows from baseRadius at progress 0 to radius at progress 1 while alpha falls from
            // maxAlpha to 0. With baseRadius 60, radius 200, progress 0.5 and maxAlpha 100, this
            // gives a radius of 130 and an alpha of 50.
            rad = radius - (radius - baseRadius) * (1.0F - progress);
            paint.setAlpha((int) (maxAlpha - maxAlpha * progress));
        } else {
            paint.setAlpha((int) maxAlpha);
            rad = 0.0F;
        }

        canvas.drawCircle(touchX, touchY, rad, paint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Holds the view's edges as given by getLeft/getTop/getRight/getBottom, which are in the
        // parent's coordinates.
        bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rippleEnabled) {
            return super.onTouchEvent(event);
        }
        this.touchX = event.getX();
        this.touchY = event.getY();

        boolean consumed = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            ended = false;
            resetProgress();
            baseRadius = dpToPx(30);
            radius = baseRadius;
            invalidate();
            // Returning true when the superclass did not consume DOWN keeps the following MOVE and
            // UP events coming to this view.
            if (!consumed) {
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled()) {
            // The |= keeps ended true for the rest of the gesture once a point leaves bounds; only
            // the next ACTION_DOWN clears it.
            ended |= !bounds.contains((int) event.getX(), (int) event.getY());
            invalidate();
            if (!consumed) {
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            float right = getRight();
            float bottom = getBottom();
            float halfWidth = right / 2;
            float halfHeight = bottom / 2;

            // The quadrant of the touch picks the opposite corner, with getRight and getBottom as
            // the far edges. With right 400, bottom 300 and a touch at (100, 50), the far corner
            // is (400, 300) and the radius is sqrt(300² + 250²) ≈ 390.5. On a tie with a half
            // line, the earlier branch wins.
            if ((touchX <= halfWidth) && (touchY <= halfHeight)) {
                radius = (float) Math.sqrt(
                        (right - touchX) * (right - touchX)
                                + (bottom - touchY) * (bottom - touchY)
                );
            } else if ((touchX >= halfWidth) && (touchY <= halfHeight)) {
                radius = (float) Math.sqrt(
                        touchX * touchX + (bottom - touchY) * (bottom - touchY)
                );
            } else if ((touchX <= halfWidth) && (touchY >= halfHeight)) {
                radius = (float) Math.sqrt(
                        (right - touchX) * (right - touchX) + touchY * touchY
                );
            } else if ((touchX >= halfWidth) && (touchY >= halfHeight)) {
                radius = (float) Math.sqrt(
                        touchX * touchX + touchY * touchY
                );
            }

            if (!consumed) {
                return true;
            }
        }
        return consumed;
    }

    private class RippleAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each animation frame stores the interpolated time as progress and schedules a redraw
            // for onDraw to use.
            progress = interpolatedTime;
            ViewCompat.postInvalidateOnAnimation(RippleView.this);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Duration and accelerate-decelerate interpolator are applied every time the animation
            // is initialized.
            setDuration(DURATION_MS);
            setInterpolator(new AccelerateDecelerateInterpolator());
            super.initialize(width, height, parentWidth, parentHeight);
        }

    }

}
