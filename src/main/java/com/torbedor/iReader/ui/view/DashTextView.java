/*
 * Draws a dashed line under each text line after the normal text is drawn. The line positions come
 * from the text Layout, so they follow wrapping and line spacing. The dash color is taken from the
 * current text color each frame.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a dashed line under every text line (share card quotes).
 */
public class DashTextView extends AppCompatTextView {

    private final Paint mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context) {
        this(context, null);
    }

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(density);
        // A 1 dp stroke with 3 dp dashes and 3 dp gaps.
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{3 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // There is no Layout before the first layout pass, so only the text is drawn until then.
        if (layout == null) {
            return;
        }
        // Keeps the text color's RGB and replaces its alpha byte with 0x4D.
        mDashPaint.setColor(getCurrentTextColor() & 0x00FFFFFF | 0x4D000000);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Moves up by one stroke width from the line bottom so the dash stays inside that
            // line's box; e.g. a line bottom of 40 px at density 2 gives y = top padding + 38.
            float y = getPaddingTop() + layout.getLineBottom(i) - mDashPaint.getStrokeWidth();
            canvas.drawLine(left, y, right, y, mDashPaint);
        }
    }
}
