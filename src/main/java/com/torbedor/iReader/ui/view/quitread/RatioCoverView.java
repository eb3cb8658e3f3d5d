/*
 * Cover image view that derives one side of its size from the other using ratio, which is the
 * width divided by the height. When the height in its layout params is 0 or WRAP_CONTENT, the
 * height follows the measured width. Otherwise, when the width is unset, the width follows the
 * height. In every other case, including missing layout params or a ratio of zero or less, the
 * parent's measurement is used unchanged.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.view.MultiShapeView;

public class RatioCoverView extends MultiShapeView {

    private float ratio = 1.0f;

    public RatioCoverView(Context context) {
        this(context, null);
    }

    public RatioCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // Skipping an equal value avoids a needless relayout.
        if (ratio == this.ratio) {
            return;
        }
        this.ratio = ratio;
        requestLayout();
    }

    private static boolean isSizeUnset(int dimension) {
        // A value of 0 also covers a match-constraint size inside a ConstraintLayout.
        return dimension == 0 || dimension == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (ratio > 0 && lp != null) {
            if (isSizeUnset(lp.height)) {
                // The inner width is divided by the ratio and the vertical padding added back; a
                // 300 px wide view with no padding and ratio 0.75 gets 400 px, which resolveSize
                // then adjusts to the height spec.
                int heightSize = (int) ((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / ratio + getPaddingTop() + getPaddingBottom());
                heightSize = MeasureSpec.makeMeasureSpec(resolveSize(heightSize, heightMeasureSpec), MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightSize);
            } else if (isSizeUnset(lp.width)) {
                // The same rule in the other direction: an inner height of 88 px with ratio 0.75
                // gives a width of 66 px.
                int widthSize = (int) ((MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) * ratio + getPaddingLeft() + getPaddingRight());
                widthSize = MeasureSpec.makeMeasureSpec(resolveSize(widthSize, widthMeasureSpec), MeasureSpec.EXACTLY);
                super.onMeasure(widthSize, heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
