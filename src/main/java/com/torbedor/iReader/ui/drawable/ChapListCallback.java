/*
 * Draws a string inside its bounds for a host view, one line cut with "…" or up to maxLines
 * wrapped lines with the last one cut. measureText caches the width and height of the whole string
 * on one line. Text and colour changes invalidate the host.
 */
package com.torbedor.iReader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * A line of text drawn by a view itself: the text starts at the left/top of the bounds and is cut
 * with "…" at the right edge (or wraps up to maxLines lines). measureText gives its size.
 */
public class ChapListCallback extends android.graphics.drawable.Drawable {

    /**
     * Must be non-null, because the constructor reads its display metrics for the text size.
     */
    private final View host;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null; setText stores null as "".
     */
    private String text = "";
    private int maxLines = 1;
    /**
     * Cached by measureText only. setText does not re-measure, so after setText these stay stale
     * until measureText is called.
     */
    private int textWidth;
    private int textHeight;

    public ChapListCallback(View host) {
        this.host = host;
        setTextSize(14);
        measureText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param sizeDp text size in dp
     */
    public void setTextSize(float sizeDp) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    /**
     * @param unit a TypedValue.COMPLEX_UNIT_* (0 is pixels)
     */
    public void setTextSizeWithUnit(int unit, float size) {
        // Example: 14dp at density 2.0 gives a 28px text size.
        paint.setTextSize(TypedValue.applyDimension(unit, size, host.getResources().getDisplayMetrics()));
        measureText();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = Math.max(1, maxLines);
    }

    /**
     * Computes the width and height of the whole text on one line.
     */
    public void measureText() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        textWidth = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent minus ascent is the full line height.
        textHeight = fm.descent - fm.ascent;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    private void invalidate() {
        if (host != null) {
            host.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect bounds = getBounds();
        int width = Math.max(0, bounds.right - bounds.left);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        String rest = text;
        // The baseline sits ascent below the top, so the first line's glyphs start at bounds.top.
        float y = bounds.top - fm.ascent;
        // Stops after maxLines lines or when the text runs out. Example with maxLines 2: the first
        // line takes what breakText fits in the width, and the second line shows the rest
        // ellipsized.
        for (int line = 0; line < maxLines && !rest.isEmpty(); line++) {
            boolean last = line == maxLines - 1;
            String shown;
            if (last) {
                // The last line absorbs all remaining text, cut with "…" to the width.
                shown = TextUtils.ellipsize(rest, paint, width, TextUtils.TruncateAt.END).toString();
                rest = "";
            } else {
                int count = paint.breakText(rest, true, width, null);
                // When nothing fits, for example with zero width, drawing stops instead of
                // looping.
                if (count <= 0) {
                    break;
                }
                shown = rest.substring(0, count);
                rest = rest.substring(count);
            }
            canvas.drawText(shown, bounds.left, y, paint);
            y += lineHeight;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
