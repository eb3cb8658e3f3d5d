/*
 * Seek bar that, each time a thumb is set, replaces its left and right padding with half the
 * thumb's intrinsic width and keeps its top and bottom padding.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 滑块不出界的进度条：左右各留出半个滑块宽的内边距，滑块在 0 和 100 时仍整个落在条内
 */
public class ThumbOffSetSeekBar extends SeekBar {

    public ThumbOffSetSeekBar(Context context) {
        super(context);
    }

    public ThumbOffSetSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbOffSetSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // A 32 px thumb gives 16 px on each side. A null thumb sets both to zero, and either way
        // any left or right padding from layout attributes is overridden.
        int half = thumb == null ? 0 : thumb.getIntrinsicWidth() / 2;
        setPadding(half, getPaddingTop(), half, getPaddingBottom());
    }
}
