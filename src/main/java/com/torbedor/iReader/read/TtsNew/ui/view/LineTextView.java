/*
 * A TextView fixed to one line that scrolls overflowing text as a marquee; TextView runs the
 * marquee only while the view is selected or focused.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 只占一行的文字，放不下时滚动显示
 */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }
}
