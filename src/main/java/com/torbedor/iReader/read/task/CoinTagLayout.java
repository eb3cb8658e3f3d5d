/*
 * Compact horizontal tag built entirely in code: a centred coin icon followed by a bold "+count"
 * label. setSize fixes the tag's pixel size and stores the corner radius that applyNightMode
 * reuses when it swaps the text color, icon and background. Because setSize always applies the day
 * background, applyNightMode has to be called after it. setIconAndTextSize resizes the two
 * children.
 */
package com.torbedor.iReader.read.task;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

public class CoinTagLayout extends LinearLayout {


    private TextView countText;
    private ImageView coinIcon;

    /**
     * Starts at 0, so a first setCount(0) leaves the label without any text.
     */
    private int count;
    /**
     * Zero until setSize runs, so an earlier applyNightMode draws square corners.
     */
    private int cornerRadius;

    public CoinTagLayout(Context context) {
        this(context, null);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Default wrap-content params; setSize replaces them.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        coinIcon = new ImageView(context);
        coinIcon.setImageResource(R.drawable.ic_coin);
        coinIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coinIcon);

        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        countText.getPaint().setFakeBoldText(true);
        countText.setMaxLines(1);
        countText.setTextSize(11);
        countText.setIncludeFontPadding(false);

        LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gap of Util.dipToPixel2(1) between the icon and the label.
        countLp.leftMargin = Util.dipToPixel2(1);
        addView(countText, countLp);
    }

    public void setCount(int count) {
        // Skips unchanged values; count is stored only when the label exists.
        if (this.count != count) {
            if (countText != null) {
                countText.setText("+" + count);
                this.count = count;
            }
        }
    }

    public void applyNightMode(boolean isNightMode) {
        // Night mode uses dark text, the night icon and a dark fill; day mode restores white text
        // and the same orange fill that setSize applies.
        if (isNightMode) {
            countText.setTextColor(0xFF333333);
            coinIcon.setImageResource(R.drawable.ic_coin_night);
            setBackground(Util.getShapeRoundBg(cornerRadius, 0, cornerRadius, 0, 0xFF1F1200));
        } else {
            countText.setTextColor(Color.WHITE);
            coinIcon.setImageResource(R.drawable.ic_coin);
            setBackground(Util.getShapeRoundBg(cornerRadius, 0, cornerRadius, 0, 0xFFFF9600));
        }
    }

    public void setSize(int width, int height, int corner) {
        // Width and height are in pixels, as LinearLayout.LayoutParams takes them.
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        cornerRadius = corner;
        setBackground(Util.getShapeRoundBg(corner, 0, corner, 0, 0xFFFF9600));
    }

    public void setIconAndTextSize(int iconSize, int textSize) {
        if (coinIcon != null) {
            // The icon becomes a square of iconSize pixels, while textSize is read as sp.
            coinIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        if (countText != null) {
            countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
