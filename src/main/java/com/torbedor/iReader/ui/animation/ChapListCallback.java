package com.torbedor.iReader.ui.animation;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * An animation stepped by the drawing of a view: start() arms it, every onCallDraw computes the
 * progress from the animation clock, applies it and asks the view for the next frame until the
 * duration has passed. Not started, it counts as finished.
 */
public abstract class ChapListCallback {

    public interface Listener {
        void onStart(ChapListCallback animation);

        void onRepeat(ChapListCallback animation);

        void onCancel(ChapListCallback animation);

        void onEnd(ChapListCallback animation);
    }

    private long mDuration;
    private long mStartTime = -1;
    private boolean mStarted;
    private boolean mFinished = true;
    private Interpolator mInterpolator = new LinearInterpolator();
    private Listener mListener;

    public void setDuration(long duration) {
        mDuration = Math.max(0, duration);
    }

    public long getDuration() {
        return mDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setAnimationListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Arms the animation; the clock starts at the next onCallDraw.
     */
    public void start() {
        mStartTime = -1;
        mStarted = false;
        mFinished = false;
    }

    public void cancel() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    public boolean isFinished() {
        return mFinished;
    }

    /**
     * One frame: applies the progress at this time and invalidates the view while running.
     */
    public void onCallDraw(View view) {
        if (mFinished) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (!mStarted) {
            mStarted = true;
            mStartTime = now;
            if (mListener != null) {
                mListener.onStart(this);
            }
        }
        float normalized = mDuration == 0 ? 1f : Math.min(1f, (float) (now - mStartTime) / mDuration);
        applyTransformation(mInterpolator.getInterpolation(normalized));
        if (normalized >= 1f) {
            mFinished = true;
            if (mListener != null) {
                mListener.onEnd(this);
            }
        } else if (view != null) {
            view.invalidate();
        }
    }

    /**
     * @param factor interpolated progress, 0 at the start, 1 at the end
     */
    protected abstract void applyTransformation(float factor);
}
