package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * A text emoji (kaomoji) kept as one unit: it is drawn as its text and deleted as a whole.
 */
public class EmotTextSpan extends ReplacementSpan {

    private final String mText;

    public EmotTextSpan(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return (int) Math.ceil(paint.measureText(mText));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.drawText(mText, x, y, paint);
    }
}
