package com.dj.cihuai.imagespan;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * A block (image, book card) that stands in the editor's text for a one-character placeholder. It
 * takes its own width and height, can be selected, handles touches, and tells its listener when it
 * needs a redraw or wants to be removed.
 */
public abstract class EditorSpan extends ReplacementSpan {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_BOOK = 2;

    public interface EditorSpanListener {
        /** The span asks to be removed from the text. */
        void onSpanDelete(EditorSpan span);

        /** The span changed and must be redrawn. */
        void onSpanUpdated(EditorSpan span);
    }

    protected EditorSpanListener listener;
    protected boolean selected;
    /** Width the block may take: the editor's width, the screen width until known. */
    protected int containerWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /** Space the editor keeps on each side of a block, 16 dp. */
    protected int horizontalPadding = (int) (16 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    /** The block's area in span coordinates, set by measureLayout. */
    protected final Rect bounds = new Rect();

    /** Takes the block's size into bounds once the subclass has worked it out. */
    protected void measureLayout() {
        bounds.set(0, 0, getWidth(), getHeight());
    }

    public void setSpanListener(EditorSpanListener listener) {
        this.listener = listener;
    }

    public void setSelectedState(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (listener != null) {
                listener.onSpanUpdated(this);
            }
        }
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** TYPE_IMAGE or TYPE_BOOK. */
    public abstract int getSpanType();

    public abstract int getSpanKind();

    /** Whether the span takes a touch down at (x, y); the base block takes none of its own. */
    public boolean onTouchDown(int x, int y) {
        return false;
    }

    /** Whether the span handled a click at (x, y); the base block handles none of its own. */
    public boolean onClick(int x, int y) {
        return false;
    }

    /** The block sits on the baseline and takes its height above it. */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            int height = getHeight();
            fm.ascent = -height;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return getWidth();
    }
}
