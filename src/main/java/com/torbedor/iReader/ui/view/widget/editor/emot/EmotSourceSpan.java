/*
 * A ReplacementSpan that measures and draws a picture emoji in place of its saved-form text. The
 * constructor parses the source with ZyEditorHelper.getEmotSaveFormat, and the parsed width and
 * height size the span; when a value is missing or not positive, the paint's text size is used
 * instead. The picture is decoded from the file at ZyEditorHelper.getEmotIconPath when a callback
 * is set or at draw time, and the callback is then told so the host can redraw. Until that file
 * decodes, a faint rounded outline is drawn in its place.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

/**
 * A picture emoji in text: the span covers its saved form (name_packId_emotId_width_height) and
 * draws the emoji picture from the emoji folder in its place.
 */
public class EmotSourceSpan extends ReplacementSpan {

    /** 表情图片变化时重绘所在的视图 */
    public interface EmotDrawableCallback {
        void invalidateDrawable(@NonNull Drawable drawable);
    }

    private final String mSource;
    /**
     * Null when the source does not parse. Every use checks for this, and in that case the span
     * has no picture and takes the text size for both sides.
     */
    private final ZyEditorHelper.EmotSaveFormat mFormat;
    /**
     * Stays null until the emoji file exists and decodes, so draw retries loadDrawable each time
     * until it succeeds.
     */
    private Drawable mDrawable;
    private EmotDrawableCallback mCallback;
    private final RectF mRect = new RectF();

    public EmotSourceSpan(String source) {
        mSource = source;
        mFormat = ZyEditorHelper.getEmotSaveFormat(source);
    }

    public String getSource() {
        return mSource;
    }

    public void setDrawableCallback(EmotDrawableCallback callback) {
        // A load is tried only when no picture is held yet, so a callback attached before the file
        // arrives gets told once it loads.
        mCallback = callback;
        if (mDrawable == null) {
            loadDrawable();
        }
    }

    private void loadDrawable() {
        if (mFormat == null) {
            return;
        }
        String path = ZyEditorHelper.getEmotIconPath(mFormat.emotId);
        if (FILE.isExist(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mDrawable = new BitmapDrawable(APP.getAppContext().getResources(), bitmap);
                if (mCallback != null) {
                    mCallback.invalidateDrawable(mDrawable);
                }
            }
        }
    }

    private int width(Paint paint) {
        // For example, a saved width of 0 with 42px text gives 42. A saved width of 60 gives 60
        // whatever the text size.
        return mFormat != null && mFormat.width > 0 ? mFormat.width : (int) paint.getTextSize();
    }

    private int height(Paint paint) {
        return mFormat != null && mFormat.height > 0 ? mFormat.height : (int) paint.getTextSize();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int h = height(paint);
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            // The line is raised only upward, so a picture taller than the text fits. For example,
            // ascent -40 and descent 10 give a text height of 50; an emoji 64 high gives extra 14,
            // so fm.ascent becomes -54 and descent stays 10. With a smaller picture extra is 0 and
            // the font's own metrics are kept.
            int extra = Math.max(0, h - textHeight);
            fm.ascent = pfm.ascent - extra;
            fm.top = fm.ascent;
            fm.descent = pfm.descent;
            fm.bottom = fm.descent;
        }
        return width(paint);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (mDrawable == null) {
            loadDrawable();
        }
        int w = width(paint);
        int h = height(paint);
        // The picture's bottom sits on the font's descent below baseline y, which matches getSize
        // growing the line only above the text.
        int drawBottom = y + paint.getFontMetricsInt().descent;
        if (mDrawable != null) {
            mDrawable.setBounds((int) x, drawBottom - h, (int) x + w, drawBottom);
            mDrawable.draw(canvas);
        } else {
            // 图片未下载：画一个占位框
            Paint.Style style = paint.getStyle();
            // The paint is shared with the text drawing, so its style and color are saved here and
            // restored after the outline.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x33000000);
            // Inset by one pixel on each side so the stroke stays inside the span's box.
            mRect.set(x + 1, drawBottom - h + 1, x + w - 1, drawBottom - 1);
            canvas.drawRoundRect(mRect, 4, 4, paint);
            paint.setStyle(style);
            paint.setColor(color);
        }
    }
}
