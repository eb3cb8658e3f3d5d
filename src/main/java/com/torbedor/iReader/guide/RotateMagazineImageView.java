/*
 * Flips the image upside down and back with a 300 ms linear rotation about its center. open and
 * close set the direction flag and restart one shared animation, which stores a fraction in
 * rotation on each frame. onDraw rotates the canvas by 180 times that fraction before drawing the
 * image, so 0.5 gives 90 degrees. rotation keeps its last value between animations.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class RotateMagazineImageView extends ImageView {
    private RotateMagazineAnimation animation;
    /**
     * The animation reads this on every frame, so it must be set before startAnimation.
     */
    private boolean opening = false;
    private float rotation;

    public RotateMagazineImageView(Context paramContext) {
        super(paramContext);
        init();
    }

    public RotateMagazineImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    private void init() {
        this.animation = new RotateMagazineAnimation();
        this.animation.setDuration(300L);
    }

    public void close() {
        this.opening = false;
        // Clearing first makes a running flip restart from its beginning instead of continuing.
        clearAnimation();
        startAnimation(this.animation);
    }

    public void open() {
        this.opening = true;
        clearAnimation();
        startAnimation(this.animation);
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        paramCanvas.rotate(180.0F * this.rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(paramCanvas);
    }

    private class RotateMagazineAnimation extends Animation {
        private RotateMagazineAnimation() {
        }

        @Override
        protected void applyTransformation(float paramFloat, Transformation paramTransformation) {
            if (RotateMagazineImageView.this.opening)
                RotateMagazineImageView.this.rotation = paramFloat;
            else
                RotateMagazineImageView.this.rotation = (1.0F - paramFloat);
            RotateMagazineImageView.this.invalidate();
        }

        @Override
        public void initialize(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
            super.initialize(paramInt1, paramInt2, paramInt3, paramInt4);
            setInterpolator(new LinearInterpolator());
        }
    }
}
