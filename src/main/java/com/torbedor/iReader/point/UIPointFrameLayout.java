/*
 * A FrameLayout holding one TextView drawn as a rounded badge. setPointNum and setPointText change
 * the text and the badge's own visibility. setPointCount and setPointVisible also show or hide the
 * whole layout.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * A red badge: a count ("99+" above 99), a short text, or a plain dot when the count is 0.
 * A count below 0 hides it.
 */
public class UIPointFrameLayout extends FrameLayout {

    private static final int MAX_COUNT = 99;

    private final TextView pointView;

    public UIPointFrameLayout(Context context) {
        this(context, null);
    }

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointView = new TextView(context);
        pointView.setTextColor(Color.WHITE);
        pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        pointView.setGravity(Gravity.CENTER);
        pointView.setIncludeFontPadding(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF3B30);
        // An 8dp corner radius with an 8dp minimum width and height makes an empty badge a round
        // dot, while text widens it into a pill.
        bg.setCornerRadius(Util.dipToPixel2(8));
        pointView.setBackgroundDrawable(bg);
        int padding = Util.dipToPixel2(4);
        pointView.setPadding(padding, 0, padding, 0);
        pointView.setMinWidth(Util.dipToPixel2(8));
        pointView.setMinHeight(Util.dipToPixel2(8));
        addView(pointView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param num above 0 shows the count, 0 a dot, below 0 hides the badge
     */
    public void setPointNum(int num) {
        if (num < 0) {
            pointView.setVisibility(View.GONE);
            return;
        }
        pointView.setVisibility(View.VISIBLE);
        // For 5 the text is "5", for 150 it is "99+", and for 0 it is empty, so only the dot
        // shows.
        pointView.setText(num == 0 ? "" : (num > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(num)));
    }

    public void setPointCount(int count) {
        setPointNum(count);
        // A negative count leaves the layout INVISIBLE, so it still takes up its space, while the
        // inner badge is GONE.
        setVisibility(count >= 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPointText(String text) {
        pointView.setVisibility(View.VISIBLE);
        pointView.setText(text == null ? "" : text);
    }

    public void setPointPadding(int left, int top, int right, int bottom) {
        // Arguments are in dp and are converted to pixels here.
        pointView.setPadding(Util.dipToPixel2(left), Util.dipToPixel2(top), Util.dipToPixel2(right), Util.dipToPixel2(bottom));
    }

    public void setPointVisible(boolean visible) {
        // Hidden means INVISIBLE, so the layout keeps its space. The badge's own visibility and
        // text are left untouched.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
