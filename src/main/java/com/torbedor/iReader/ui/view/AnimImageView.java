/*
 * An image view that can keep its height at a set ratio of its width and spin slowly. startAnim
 * and pauseAnim reuse one endless animator, and detaching from the window discards it.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Cover image of the audio entry: keeps a height/width ratio, shows a default picture until the
 * cover is set, and can turn slowly while playing.
 */
public class AnimImageView extends AppCompatImageView {

    /**
     * Height divided by width; 0, the starting value, or a negative value keeps the height
     * measured by the parent class.
     */
    private float mRatio;
    private ObjectAnimator mRotate;

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultResource(int resId) {
        // The default image is set only when no image is there yet, so it never replaces a cover
        // that is already set.
        if (getDrawable() == null) {
            setImageResource(resId);
        }
    }

    /** 高 / 宽 */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void startAnim() {
        if (mRotate == null) {
            // One full turn every 12 seconds at constant speed, repeating without end.
            mRotate = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mRotate.setDuration(12000);
            mRotate.setRepeatCount(ValueAnimator.INFINITE);
            mRotate.setInterpolator(new LinearInterpolator());
        }
        // The first call starts the animator and a paused one resumes; one that is already running
        // is left as it is.
        if (!mRotate.isStarted()) {
            mRotate.start();
        } else if (mRotate.isPaused()) {
            mRotate.resume();
        }
    }

    public void pauseAnim() {
        if (mRotate != null) {
            mRotate.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRotate != null) {
            mRotate.cancel();
            // Dropped after cancel, so startAnim builds a new animator after the view is attached
            // again.
            mRotate = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio > 0) {
            int width = getMeasuredWidth();
            // The measured width is kept and the height follows the ratio; for example, width 300
            // at ratio 1.5 gives height 450.
            setMeasuredDimension(width, (int) (width * mRatio));
        }
    }
}
