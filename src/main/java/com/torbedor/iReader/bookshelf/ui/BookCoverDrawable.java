/*
 * Draws one book cover into the rectangle given by setCoverBounds: the bitmap stretched into a
 * rounded rectangle when one is held and the empty-cover flag is off, otherwise a flat background
 * with the default text. On top of that, draw adds a progress bar along the bottom edge while the
 * download state's progress lies strictly between 0 and 1. It then adds the new-chapter dot or the
 * edit/selected circle, chosen by the image status. Most setters only store a flag for the next
 * draw; setCoverBitmap and setColorFilter also invalidate, and invalidateSelf forwards the redraw
 * to the view passed to bindView.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

/**
 * 一本书的书封：圆角封面图（无图时为底色加书名），下载进度条，新章节红点，
 * 编辑态的选择圈。
 */
public class BookCoverDrawable extends Drawable {

    /**
     * Cover area in the host view's coordinates. An empty rect makes draw return at once, and its
     * size is also reported as the intrinsic width and height.
     */
    private final Rect coverBounds = new Rect();
    private final RectF coverRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to map the bitmap onto the cover rect, so drawing allocates a shader
     * but no matrix.
     */
    private final Matrix shaderMatrix = new Matrix();

    private Bitmap coverBitmap;
    private BookDownloadState bookState;
    private String defaultText;
    private boolean currentSelect;
    private boolean isShelf;
    private boolean editMode;
    private boolean emptyCover;
    private boolean botNotice;
    private boolean onlineBook;
    private boolean autoNext;
    private boolean vipIcon;
    private boolean showNotice;
    private boolean newChapter;
    private String noticeHint;
    private BookImageView.ImageStatus imageStatus = BookImageView.ImageStatus.Normal;
    private View hostView;
    /**
     * Applied to the image and background paints at draw time only, so a new value shows on the
     * next redraw.
     */
    private int alpha = 255;

    public BookCoverDrawable(Context context, String path, String id, Bitmap bitmap, BookDownloadState bookState,
                             boolean currentSelect, boolean isShelf, byte commentLineStyle, int commentLineMax,
                             int coverBackgroundAnim, int resId, String defaultText, boolean authorIcon) {
        this.coverBitmap = bitmap;
        this.bookState = bookState;
        this.currentSelect = currentSelect;
        this.isShelf = isShelf;
        this.defaultText = defaultText;
        // Fallback look when there is no usable bitmap: a light background with grey, 11dp,
        // centre-aligned text.
        bgPaint.setColor(0xFFE8E4DE);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(Util.dipToPixel2(11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Invalidates so that a bitmap arriving after the first draw (for example from a network load)
     * replaces the fallback at once.
     */
    public void setCoverBitmap(Bitmap bitmap) {
        this.coverBitmap = bitmap;
        invalidateSelf();
    }

    /**
     * Keeps the Drawable's own bounds in step with coverBounds; draw itself reads only
     * coverBounds.
     */
    public void setCoverBounds(int left, int top, int right, int bottom) {
        coverBounds.set(left, top, right, bottom);
        setBounds(left, top, right, bottom);
    }

    public int getCoverWidth() {
        return coverBounds.width();
    }

    public int getCoverHeight() {
        return coverBounds.height();
    }

    /**
     * The view kept here receives postInvalidate from invalidateSelf; before this call there is no
     * view to notify.
     */
    public void bindView(boolean appPresent, View view) {
        this.hostView = view;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEmptyCover(boolean emptyCover) {
        this.emptyCover = emptyCover;
    }

    public void setBotNotice(boolean botNotice) {
        this.botNotice = botNotice;
    }

    public void setOnlineBook(boolean onlineBook) {
        this.onlineBook = onlineBook;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public void setVipIcon(boolean vipIcon) {
        this.vipIcon = vipIcon;
    }

    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    public void setNoticeHint(String noticeHint) {
        this.noticeHint = noticeHint;
    }

    public void setNewChapter(boolean newChapter) {
        this.newChapter = newChapter;
    }

    public void setBookState(BookDownloadState bookState) {
        this.bookState = bookState;
    }

    public void setImageStatus(BookImageView.ImageStatus status) {
        // A null status falls back to Normal, so the comparisons in draw and drawMarks always see
        // one of the three values.
        this.imageStatus = status == null ? BookImageView.ImageStatus.Normal : status;
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        // Besides the Drawable callback, the host view is told to redraw, because the drawable is
        // painted by the view's onDraw.
        if (hostView != null) {
            hostView.postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (coverBounds.isEmpty()) {
            return;
        }
        float radius = BookImageView.BOOK_RADIAS;
        coverRect.set(coverBounds);
        // The image branch needs both a bitmap that BM.isRecycle rejects and the empty-cover flag
        // off; otherwise the background and text are drawn.
        if (!emptyCover && !BM.isRecycle(coverBitmap)) {
            BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // X and Y scale separately, so the bitmap is stretched to fill the rect without
            // keeping its aspect: a 540x720 bitmap in a 270x360 cover gives 0.5 and 0.5, a 600x720
            // bitmap gives 0.45 and 0.5.
            float scaleX = coverRect.width() / coverBitmap.getWidth();
            float scaleY = coverRect.height() / coverBitmap.getHeight();
            shaderMatrix.reset();
            shaderMatrix.setScale(scaleX, scaleY);
            // Shader coordinates are canvas coordinates, so after scaling the image is moved to
            // the cover's top-left; without this it would start at the canvas origin and be
            // clipped by the rounded rect.
            shaderMatrix.postTranslate(coverRect.left, coverRect.top);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            bitmapPaint.setAlpha(alpha);
            canvas.drawRoundRect(coverRect, radius, radius, bitmapPaint);
        } else {
            bgPaint.setAlpha(alpha);
            canvas.drawRoundRect(coverRect, radius, radius, bgPaint);
            if (!TextUtils.isEmpty(defaultText)) {
                // The y argument is the text baseline, so the title sits just above the vertical
                // centre rather than exactly on it.
                canvas.drawText(defaultText, coverRect.centerX(), coverRect.centerY(), textPaint);
            }
        }
        drawProgress(canvas);
        drawMarks(canvas);
    }

    /**
     * 下载中的书在书封底部画进度条
     */
    private void drawProgress(Canvas canvas) {
        // No bar at 0 (not started) or at 1 (finished), nor for values outside that range.
        if (bookState == null || bookState.progress <= 0 || bookState.progress >= 1) {
            return;
        }
        int barHeight = Util.dipToPixel2(3);
        markPaint.setShader(null);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(0x66000000);
        // Dark track across the full width, then the filled part on top: with a 270px wide cover
        // and progress 0.4 the fill ends 108px from the left edge.
        canvas.drawRect(coverRect.left, coverRect.bottom - barHeight, coverRect.right, coverRect.bottom, markPaint);
        markPaint.setColor(0xFFE8544D);
        canvas.drawRect(coverRect.left, coverRect.bottom - barHeight,
                coverRect.left + coverRect.width() * bookState.progress, coverRect.bottom, markPaint);
    }

    private void drawMarks(Canvas canvas) {
        // Selection circle of radius 9dp whose edge sits 4dp in from the top and right of the
        // cover.
        int r = Util.dipToPixel2(9);
        float cx = coverRect.right - r - Util.dipToPixel2(4);
        float cy = coverRect.top + r + Util.dipToPixel2(4);
        // The red dot shows only in Normal status, since the edit and selected circles occupy the
        // same top-right corner.
        if (newChapter && imageStatus == BookImageView.ImageStatus.Normal) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(0xFFE8544D);
            canvas.drawCircle(coverRect.right - Util.dipToPixel2(4), coverRect.top + Util.dipToPixel2(4),
                    Util.dipToPixel2(4), markPaint);
        }
        if (imageStatus == BookImageView.ImageStatus.Edit) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, r, markPaint);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(Util.dipToPixel2(1.5f));
            markPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, markPaint);
        } else if (imageStatus == BookImageView.ImageStatus.Selected) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(0xFFE8544D);
            canvas.drawCircle(cx, cy, r, markPaint);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(Util.dipToPixel2(2));
            markPaint.setColor(Color.WHITE);
            // Two strokes form the tick: from half a radius left of centre down to a point
            // slightly left of centre, then up to half a radius right of centre.
            canvas.drawLine(cx - r / 2f, cy, cx - r / 8f, cy + r / 3f, markPaint);
            canvas.drawLine(cx - r / 8f, cy + r / 3f, cx + r / 2f, cy - r / 3f, markPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the image and background paints take the filter, so the text, progress bar and
        // marks keep their colours.
        bitmapPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners, the text-only fallback and any alpha below 255
        // leave parts of the bounds see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return coverBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return coverBounds.height();
    }
}
