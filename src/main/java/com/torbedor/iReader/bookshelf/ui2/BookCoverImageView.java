/*
 * Cover image view that dims itself while pressed. Touch down sets the pressed state and touch up
 * clears it, and setPressed applies or removes a colour filter built once in the constructor.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BookCoverImageView extends ImageView {
    public BookCoverImageView(Context context) {
        this(context, null);
    }

    public BookCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColorFilter();
    }
    private ColorMatrixColorFilter grayFilter;
    private final void initColorFilter() {
        // Each colour channel is scaled to 80% with a small offset of 0.7 on the 0 to 255 scale,
        // and alpha is unchanged. For example, a red value of 200 becomes 200 × 0.8 + 0.7 = 160.7,
        // so the cover darkens.
        float[] mat = new float[]{
                0.8f, 0, 0, 0, 0.7f,
                0, 0.8f, 0, 0, 0.7f,
                0, 0, 0.8f, 0, 0.7f,
                0, 0, 0, 1, 0
        };

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(mat);
        grayFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only press and release are handled here; the event still goes to ImageView, so normal
        // click handling is kept.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Toggling the filter here means any call to setPressed, not only touches, shows or
        // removes the dimming.
        if (pressed) {
            setColorFilter(grayFilter);
        } else {
            clearColorFilter();
        }
    }
}
