/*
 * Dims the image while it is pressed. setPressed applies a color-matrix filter when dimming is
 * enabled and clears it otherwise, and dispatchTouchEvent drives the pressed state from down and
 * up events. setFilterEnabled switches both the view's enabled flag and the filter.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 按下的时候给图片加变暗的颜色滤镜
 */

public class ImageViewSelector extends ImageView {
    private ColorMatrixColorFilter dimFilter;
    private boolean filterOnPress = true;

    public ImageViewSelector(Context context) {
        this(context, null);
        initFilter();
    }

    public ImageViewSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initFilter();
    }

    public ImageViewSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFilter();
    }

    final private void initFilter() {
        ColorMatrix localColorMatrix = new ColorMatrix();
        // Each RGB channel is scaled by 0.8 with 0.7 added, and alpha is kept, so a channel value
        // of 200 becomes 160.7.
        localColorMatrix.set(new float[]{0.8F, 0.0F, 0.0F, 0.0F, 0.7F, 0.0F, 0.8F, 0.0F, 0.0F, 0.7F, 0.0F, 0.0F, 0.8F, 0.0F, 0.7F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        dimFilter = new ColorMatrixColorFilter(localColorMatrix);
    }

    public void setFilterEnabled(boolean enabled) {
        setEnabled(enabled);
        this.filterOnPress = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The pressed state is set after the normal dispatch, so it takes the place of whatever
        // the superclass set for this event.
        boolean ret = super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }
        return ret;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // With the filter disabled, every call clears the filter, including a press.
        if (filterOnPress && pressed) {
            setColorFilter(dimFilter);
        } else {
            clearColorFilter();
        }
    }

}
