/*
 * Adds a setChecked overload to the settings switch that can skip the thumb slide. When no
 * animation is wanted and the switch is already laid out, jumpDrawablesToCurrentState snaps its
 * drawables straight to the new state.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of the settings rows.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param animate 是否播放切换动画
     */
    public void setChecked(boolean checked, boolean animate) {
        if (animate) {
            setChecked(checked);
        } else {
            // Read before setChecked so the jump depends on layout state at the time of the
            // change.
            boolean wasLaidOut = isLaidOut();
            setChecked(checked);
            if (wasLaidOut) {
                jumpDrawablesToCurrentState();
            }
        }
    }
}
