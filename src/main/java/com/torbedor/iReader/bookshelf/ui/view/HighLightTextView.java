/*
 * Draws a filled dot near the top right of the text when highlighted; setHighLight sets the flag
 * and onDraw paints the dot over the normal text drawing.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torbedor.iReader.tools.Util;

/**
 * 文字右上角可带红点的 TextView（书架更多菜单里的新功能提示）
 */
public class HighLightTextView extends AppCompatTextView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highLight;

    public HighLightTextView(Context context) {
        this(context, null);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFE8544D);
    }

    public void setHighLight(boolean highLight) {
        // Redraws only when the flag actually changes, so repeated calls with the same value cost
        // nothing.
        if (this.highLight != highLight) {
            this.highLight = highLight;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highLight) {
            float radius = Util.dipToPixel2(3);
            float textRight = getPaddingLeft() + getPaint().measureText(String.valueOf(getText()));
            // Leaves a gap of one radius after the end of the text, then clamps the dot inside the
            // view. For example, radius 6, left padding 10, text 80 wide and view 100 wide give
            // min(94, 102) = 94.
            float x = Math.min(getWidth() - radius, textRight + radius * 2);
            canvas.drawCircle(x, getPaddingTop() + radius, radius, dotPaint);
        }
    }
}
