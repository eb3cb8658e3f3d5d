/*
 * Forwards a theme change to each direct child that implements OnThemeChangedListener, passing the
 * night-mode flag unchanged, then redraws itself. Views further down are reached only when their
 * parent forwards the call in turn.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * LinearLayout that redraws itself (and its children's themed backgrounds) on theme changes.
 */
public class ThemeLinearLayout extends LinearLayout implements OnThemeChangedListener {

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        // Non-listener children are skipped; an empty layout just redraws.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) getChildAt(i)).onThemeChanged(isNightModeChange);
            }
        }
        invalidate();
    }
}
