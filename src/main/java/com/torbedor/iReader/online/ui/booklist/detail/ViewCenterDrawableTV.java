/*
 * Centres a TextView's left drawable and its text as one block. onDraw measures the drawable, its
 * padding and the text, and shifts the canvas by half the free width.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose left drawable and text are centred together (empty-state hints).
 */
public class ViewCenterDrawableTV extends AppCompatTextView {

    public ViewCenterDrawableTV(Context context) {
        super(context);
    }

    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null && getLayout() != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            // With 300px of width, no padding and a 100px block, the offset is 100px. The whole
            // text is measured as a single line.
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2f;
            // When the block is as wide as the view or wider, the view draws without a shift.
            if (offset > 0) {
                canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
