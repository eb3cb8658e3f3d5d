/*
 * Builds its three children in the constructor: a title that takes all spare width, then a value
 * text and an icon that both start hidden. setSlideText and setRightIcon show or hide the parts on
 * the right. The whole row carries the click, not any child, and the click reaches the listener
 * only once one is set.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSlideText;

/**
 * Settings row: a title on the left, a value text and an icon (arrow) on the right. A tap on the
 * row goes to the ListenerSlideText.
 */
public class Line_SlideText extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;
    private final ImageView rightIcon;
    private ListenerSlideText listener;

    public Line_SlideText(Context context) {
        this(context, null);
    }

    public Line_SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp side padding and 52 dp minimum height, converted to pixels with the screen
        // density, e.g. 32 and 104 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight((int) (52 * getResources().getDisplayMetrics().density));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF222222);
        // Width 0 with weight 1 lets the title fill whatever the value and icon leave, pushing
        // them to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(0xFF999999);
        valueView.setVisibility(GONE);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightIcon = new ImageView(context);
        rightIcon.setVisibility(GONE);
        addView(rightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSlideClick(Line_SlideText.this);
                }
            }
        });
    }

    /**
     * Title and value; an empty value hides the value text.
     */
    public void setSlideText(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
        // A null or empty value hides the text, so the title keeps that width.
        valueView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    public void setRightIcon(int resId) {
        // Resource id 0 hides the icon but leaves its previous image set.
        if (resId == 0) {
            rightIcon.setVisibility(GONE);
            return;
        }
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setListenerSlideText(ListenerSlideText listener) {
        this.listener = listener;
    }
}
