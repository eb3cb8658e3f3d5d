/*
 * A RelativeLayout that caps its height-to-width ratio at aspectRatio by widening itself. It then
 * lays every visible child over its full measured size, shifted left so that any overflow past the
 * parent is split evenly on both sides.
 */
package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AdViewGroup extends RelativeLayout {

    private final float aspectRatio = 1.3541666F;

    public AdViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSize > 0 && heightSize > 0) {
            float ratio = heightSize / (float)widthSize;
            // For example, 1000 by 1600 gives a ratio of 1.6, which is above the cap, so the width
            // becomes (int)(1600 / 1.3541666), about 1181. Lower ratios keep the offered size.
            if (ratio > aspectRatio) {
                widthSize = (int) (heightSize / aspectRatio);
            }
        }

        // Both specs are forced to EXACTLY, even when a size is 0, whatever mode the parent asked
        // for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int deltaX = 0;
        if (getParent() != null && (getParent() instanceof ViewGroup)) {
            ViewGroup parent = (ViewGroup) getParent();
            int parentWidth = parent.getWidth();
            int currentWidth = getMeasuredWidth();
            if (currentWidth > parentWidth) {
                // With a 1181-wide view in a 1000-wide parent, deltaX is 90, so the children span
                // -90 to 1091.
                deltaX = (currentWidth - parentWidth) / 2;
            }
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }

            view.layout(-deltaX, 0, getMeasuredWidth() - deltaX, getMeasuredHeight());
        }
    }
}
