/*
 * Computes scroll positions over time in two modes. A timed scroll moves from a start point by a
 * fixed offset, eased by the given interpolator or, without one, by a viscous-fluid curve. A fling
 * gets its distance and duration from the starting speed and a fixed deceleration, clamped to
 * bounds. A caller starts one with startScroll or fling, then calls computeScrollOffset each frame
 * and reads getCurrX and getCurrY until it returns false; the start time, mode and targets set by
 * the starting call drive every later frame.
 */
package com.dj.cihuai.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {

    private static float viscousScale = 8.0f;
    private static final int MODE_SCROLL = 0;
    private static final int DEFAULT_DURATION = 250;
    private static final int MODE_FLING = 1;
    /**
     * Scales viscousFluid so that an input of 1 gives 1; it must be 1 while the static block
     * measures the raw value at 1.
     */
    private static float viscousNormalizer;
    /**
     * In fling mode this holds the starting speed in pixels per second, not a length.
     */
    private float distance;
    private float distanceX;
    private float distanceY;
    private int duration;
    /**
     * Unit direction of a fling, set by fling; the defaults apply until then.
     */
    private float dirX = 0.0f;
    private float dirY = 1.0f;
    private boolean finished = true;
    private int finalX;
    private int finalY;
    private Interpolator interpolator;
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    private int mode;
    private int currX;
    private int currY;
    private int startX;
    private int startY;
    private long startTime;
    private final float deceleration;
    private float durationReciprocal;

    static {
        // Set to 1 first so the call below returns the unscaled curve value at 1, whose reciprocal
        // becomes the normalizer.
        viscousNormalizer = 1.0f;
        viscousNormalizer = 1.0f / viscousFluid(1.0f);
    }

    public FlingScroller(Context context) {
        this(context, null);
    }

    /**
     * Below 1/viscousScale of the elapsed fraction the curve is x2 - (1 - e^-x2); above it, the
     * curve rises exponentially toward 1 from 0.36787945, which equals e^-1, the first branch's
     * value at x2 = 1, so the two parts meet.
     */
    static float viscousFluid(float x) {
        float x2 = x * viscousScale;
        if (x2 < 1.0f) {
            x = x2 - (1.0f - ((float) Math.exp((double) (-x2))));
        } else {
            float start = 0.36787945f;
            x = start + ((1.0f - start) * (1.0f - ((float) Math.exp((double) (1.0f - x2)))));
        }
        return x * viscousNormalizer;
    }

    /**
     * Retargets a running timed scroll: distanceX is taken from the original start and startTime
     * is kept, so later frames ease toward the new end within the same duration.
     */
    public void setFinalX(int newX) {
        this.finalX = newX;
        this.distanceX = (float) (this.finalX - this.startX);
        this.finished = false;
    }

    public void abortAnimation() {
        this.currX = this.finalX;
        this.currY = this.finalY;
        this.finished = true;
    }

    public boolean computeScrollOffset() {
        float f;
        if (this.finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        // Once the duration has passed, either mode snaps to the final point and finishes.
        if (timePassed < this.duration) {
            int i = this.mode;
            if (i == 0) {
                // Fraction of time elapsed before easing; for example, 100 ms into a 250 ms scroll
                // gives 0.4.
                f = ((float) timePassed) * this.durationReciprocal;
                if (this.interpolator == null) {
                    f = viscousFluid(f);
                } else {
                    f = this.interpolator.getInterpolation(f);
                }
                this.currX = this.startX + Math.round(this.distanceX * f);
                this.currY = this.startY + Math.round(f * this.distanceY);
            } else if (i == 1) {
                // Constant deceleration with t in seconds: s = v·t - a·t²/2, projected on the unit
                // direction and clamped to the bounds.
                f = ((float) timePassed) / 1000.0f;
                float distance = (this.distance * f) - (((this.deceleration * f) * f) / 2.0f);
                this.currX = this.startX + Math.round(this.dirX * distance);
                this.currX = Math.min(this.currX, this.maxX);
                this.currX = Math.max(this.currX, this.minX);
                this.currY = this.startY + Math.round(this.dirY * distance);
                this.currY = Math.min(this.currY, this.maxY);
                this.currY = Math.max(this.currY, this.minY);
                // Finishes early when both clamped coordinates reach the final point, for example
                // once a fling pressed against a bound stops moving.
                if (this.currX == this.finalX && this.currY == this.finalY) {
                    this.finished = true;
                }
            }
        } else {
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        // Returns true on the finishing frame as well, so the caller applies the final position
        // before the next call returns false.
        return true;
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getFinalX() {
        return this.finalX;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final int getStartX() {
        return this.startX;
    }

    /**
     * The scroll then ends extend ms from now; durationReciprocal is updated so timed-mode
     * fractions use the new length.
     */
    public void extendDuration(int extend) {
        this.durationReciprocal = 1.0f / ((float) (this.duration = timePassed() + extend));
        this.finished = false;
    }

    /**
     * Starting speed minus deceleration times elapsed milliseconds over 2000; it only has meaning
     * in fling mode, where distance holds the speed.
     */
    public float getCurrVelocity() {
        return this.distance - ((this.deceleration * ((float) timePassed())) / 2000.0f);
    }

    /**
     * Speed is the hypotenuse of the two velocities; the duration, 1000·v/a ms, is when the speed
     * reaches zero, and the total travel is v²/(2a). With v = 3000 px/s and a = 6000 px/s², that
     * is 500 ms and 750 px.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        this.mode = 1;
        this.finished = false;
        float velocity = (float) Math.hypot((double) velocityX, (double) velocityY);
        this.distance = velocity;
        this.duration = (int) ((1000.0f * velocity) / this.deceleration);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // With zero speed the direction becomes (1, 1), but the duration and travel are 0, so the
        // first frame snaps to the start point.
        this.dirX = velocity == 0.0f ? 1.0f : ((float) velocityX) / velocity;
        this.dirY = velocity == 0.0f ? 1.0f : ((float) velocityY) / velocity;
        velocity = this.distance;
        int totalDistance = (int) (((velocity * velocity) / this.deceleration) / 2.0f);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // The final point is clamped the same way as each frame, so frames can reach it exactly
        // and end the fling early.
        this.finalX = this.startX + Math.round(this.dirX * ((float) totalDistance));
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = this.startY + Math.round(((float) totalDistance) * this.dirY);
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    public void setFinalY(int newY) {
        this.finalY = newY;
        this.distanceY = (float) (this.finalY - this.startY);
        this.finished = false;
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.distanceX = (float) dx;
        this.distanceY = (float) dy;
        // A zero duration gives an infinite reciprocal, but computeScrollOffset then takes the
        // snap branch because elapsed time is not below 0.
        this.durationReciprocal = 1.0f / ((float) this.duration);
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    public final void setFinished(boolean isFinished) {
        this.finished = isFinished;
    }

    /**
     * Deceleration in pixels per second squared: density·160 gives pixels per inch, which is
     * multiplied by the constant 386.0878 and by the platform's scroll friction.
     */
    public FlingScroller(Context context, Interpolator interpolator) {
        this.interpolator = interpolator;
        this.deceleration = (((context.getResources().getDisplayMetrics().density * 160.0f) * 386.0878f) * ViewConfiguration.getScrollFriction());
    }
}
