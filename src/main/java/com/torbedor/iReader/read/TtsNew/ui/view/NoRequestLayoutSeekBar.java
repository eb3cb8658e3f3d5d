/*
 * SeekBar that turns layout requests raised during setProgress into a plain redraw, while layout
 * requests from anywhere else pass through.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 播放进度条：进度每秒都在变，改进度时不重新布局整页
 */
public class NoRequestLayoutSeekBar extends SeekBar {

    private boolean updatingProgress;

    public NoRequestLayoutSeekBar(Context context) {
        super(context);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The flag is set only for the super call, and finally clears it even if that call throws,
        // so later requestLayout calls are not swallowed.
        updatingProgress = true;
        try {
            super.setProgress(progress);
        } finally {
            updatingProgress = false;
        }
    }

    @Override
    public void requestLayout() {
        if (updatingProgress) {
            invalidate();
            return;
        }
        super.requestLayout();
    }
}
