/*
 * Shows a time string as a pill-shaped label on a translucent rounded background. Construction
 * pads the layout, centres its content, applies the background and adds a single TextView;
 * setTimeText then changes only that view's text. updateTheme reads the night-mode flag from the
 * shared config and reapplies the text colour and background. It runs once at the end of init and
 * can be called again when the theme changes.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

public class ExemptAdTimeEnterView extends LinearLayout {

    private TextView timeView;

    public ExemptAdTimeEnterView(Context context) {
        this(context, null);
    }

    public ExemptAdTimeEnterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExemptAdTimeEnterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Padding is 10 dp horizontally and 3 dp vertically, converted to pixels.
        int h = Util.dipToPixel2(10);
        int v = Util.dipToPixel2(3);
        setPadding(h, v, h, v);

        setGravity(Gravity.CENTER);

        // 背景：半透明圆角
        setRoundBackground(this, 0x1A474747);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setTextColor(0xFF464646);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        timeView.setLayoutParams(lp);
        addView(timeView);
        updateTheme();
    }

    private boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public void updateTheme() {
        // The null check covers calls made before init has created the text view.
        if (timeView != null) {
            timeView.setTextColor(isNightMode() ? 0xFF464646 : 0xFF464646);
        }
        setRoundBackground(this, !isNightMode() ? 0x1A474747 : 0x1A474747);
    }

    public void setRoundBackground(View view, final int color) {
        if (view == null) {
            return;
        }

        // The corner radius is 12 dp converted to pixels, and the first two arguments are passed
        // as 0.
        view.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), color));
    }

    public void setTimeText(String text) {
        // Nothing happens if the text view has not been created yet.
        if (timeView != null) {
            timeView.setText(text);
        }
    }
}
