/*
 * Builds a horizontal row of equal-width 48dp buttons from a string-array resource, or from the
 * item values when the resource is not found. show picks each button's background and text colour
 * by its place (left, middle, right). A tap reports the view, its text, its index and the matching
 * item value to the listener. Colours, backgrounds and values must be set before show, which reads
 * them while it builds the buttons.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * A row of dialog buttons (one to three) without a selected state: a tap reports the button's
 * index, text and value. Labels come from a string-array resource, or from the item values.
 */
public class GroupButtonUnSelected extends LinearLayout {

    /**
     * Values reported on tap by index, and the label source when the resource is missing.
     */
    private Object[] mItemValue;
    private int mColor = 0xFF666666;
    /**
     * 0 means "use mColor"; setters take colour values, not resource ids.
     */
    private int mColorLeft;
    private int mColorMiddle;
    private int mColorRight;
    /**
     * Drawable resource ids; 0 means the button keeps no background.
     */
    private int mBgLeft;
    private int mBgRight;
    private int mBgMiddle;
    private CompoundChangeListener mListener;

    public GroupButtonUnSelected(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public GroupButtonUnSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** @param colorRes 所有按钮的文字颜色（资源 id） */
    public void setColor(int colorRes) {
        // Resolved at call time, so it must be called before show to affect the buttons.
        mColor = getResources().getColor(colorRes);
    }

    public void setColorLeft(int color) {
        mColorLeft = color;
    }

    public void setColorMiddle(int color) {
        mColorMiddle = color;
    }

    public void setColorRight(int color) {
        mColorRight = color;
    }

    public void setBackgroundID(int left, int right, int middle) {
        mBgLeft = left;
        mBgRight = right;
        mBgMiddle = middle;
    }

    public void setItemValue(Object[] itemValue) {
        mItemValue = itemValue;
    }

    public void setCompoundChangeListener(CompoundChangeListener listener) {
        mListener = listener;
    }

    public void show(int labelsRes) {
        show(labelsRes, false);
    }

    /**
     * @param labelsRes  按钮文字的字符串数组资源
     * @param rightFirst 右侧按钮为主按钮（使用右侧背景与颜色），其余按钮用左侧样式
     */
    public void show(int labelsRes, boolean rightFirst) {
        // Each call rebuilds the row from scratch.
        removeAllViews();
        CharSequence[] labels = null;
        try {
            labels = getResources().getTextArray(labelsRes);
        } catch (Resources.NotFoundException e) {
            // A missing resource, for example id 0, falls back to the item values as text, so {1,
            // 2} gives labels "1" and "2"; with no values the row stays empty.
            if (mItemValue != null) {
                labels = new CharSequence[mItemValue.length];
                for (int i = 0; i < mItemValue.length; i++) {
                    labels[i] = String.valueOf(mItemValue[i]);
                }
            }
        }
        if (labels == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int count = labels.length;
        for (int i = 0; i < count; i++) {
            final int index = i;
            final TextView button = new TextView(getContext());
            button.setText(labels[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The last button always takes the right style, and the first takes the left style
            // only when there are several. With three buttons index 0 is left, 1 is middle and 2
            // is right; a single button is right.
            boolean isLeft = i == 0 && count > 1;
            boolean isRight = i == count - 1;
            int color = mColor;
            int bg;
            if (isRight) {
                bg = mBgRight;
                if (mColorRight != 0) {
                    color = mColorRight;
                }
            } else if (isLeft) {
                bg = mBgLeft;
                if (mColorLeft != 0) {
                    color = mColorLeft;
                }
            } else {
                bg = mBgMiddle;
                if (mColorMiddle != 0) {
                    color = mColorMiddle;
                }
            }
            // rightFirst changes only the background of the non-right buttons, and only when a
            // left background is set; their text colour stays as chosen above.
            if (rightFirst && !isRight) {
                bg = mBgLeft != 0 ? mBgLeft : bg;
            }
            button.setTextColor(color);
            if (bg != 0) {
                button.setBackgroundResource(bg);
            }
            // Zero width with weight 1 shares the row equally.
            LayoutParams lp = new LayoutParams(0, (int) (48 * density), 1f);
            addView(button, lp);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // An index past the values, or no values at all, reports null; the text is
                        // read at click time.
                        Object value = mItemValue != null && index < mItemValue.length ? mItemValue[index] : null;
                        mListener.onCompoundChange(v, button.getText(), index, value);
                    }
                }
            });
        }
    }
}
