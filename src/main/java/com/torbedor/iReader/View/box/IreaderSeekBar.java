/*
 * Keeps a track drawable and a progress drawable. Once both are set, it combines them in a
 * LayerDrawable tagged with the platform background and progress ids, wrapping the progress in a
 * ClipDrawable that clips horizontally from the left. Until a background is set,
 * setProgressDrawable passes the drawable straight to SeekBar.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * SeekBar whose track and progress drawables can be set apart: the background stays under the
 * progress, which is clipped to the current value.
 */
public class IreaderSeekBar extends SeekBar {

    private Drawable mBackgroundDrawable;
    private Drawable mProgressDrawable;

    public IreaderSeekBar(Context context) {
        super(context);
    }

    public IreaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IreaderSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Track drawn under the progress.
     */
    public void setmBackgroundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
        applyLayers();
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        // Without a background the plain drawable is used. Setting the background later calls
        // applyLayers, which then combines both.
        if (mBackgroundDrawable == null) {
            super.setProgressDrawable(drawable);
            return;
        }
        applyLayers();
    }

    private void applyLayers() {
        if (mBackgroundDrawable == null || mProgressDrawable == null) {
            return;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{mBackgroundDrawable,
                new ClipDrawable(mProgressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // These ids let ProgressBar find the layer it clips by the progress value.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        super.setProgressDrawable(layers);
    }
}
