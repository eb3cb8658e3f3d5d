/*
 * Trims the spacing below the last shown line from this text view's measured height, after the
 * normal measurement has run. Only a height that the parent left free is changed; an exact height
 * is kept as given.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView without the extra line spacing under its last line, so texts with line spacing line up
 * with what is below them.
 */
public class FixLastLineSpaceTextView extends AppCompatTextView {

    public FixLastLineSpaceTextView(Context context) {
        super(context);
    }

    public FixLastLineSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        int lines = Math.min(layout.getLineCount(), getMaxLines() > 0 ? getMaxLines() : layout.getLineCount());
        if (lines <= 0) {
            return;
        }
        int last = lines - 1;
        // 最后一行的行距：行底减去字形下沿
        int extra = layout.getLineBottom(last) - layout.getLineBaseline(last) - layout.getPaint().getFontMetricsInt().descent;
        // Single-line text is never trimmed.
        if (extra > 0 && lines > 1) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - extra);
        }
    }
}
