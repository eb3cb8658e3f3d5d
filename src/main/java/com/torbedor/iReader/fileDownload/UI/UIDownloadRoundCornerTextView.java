/*
 * Renders a font download button as a rounded text view. setState turns a numeric state and a
 * progress value into a label, text and fill colors and a background. The draw override then
 * paints over the normal TextView output. Each draw first reads the canvas clip into clipBounds,
 * then either centers the icon bitmap when showIcon is set, or draws a progress fill masked to a
 * pill shape and the centered label. The label is painted onto the canvas from statusText, which
 * comes from a SparseArray keyed by state that init fills and setStatusText can override.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

public class UIDownloadRoundCornerTextView extends AppCompatTextView {
    /**
     * Key of the default label: any state without its own case in setState shows it, and
     * drawProgress draws no fill for it.
     */
    public static final int STATUS_DOWNLOAD = 10000;

    /**
     * 完成状态背景
     */
    public static final Drawable SELECTED_BG = Util.getShapeRoundBg(Util.dipToPixel2(1), APP.getResources().getColor(R.color.common_selected_red_color),
            Util.dipToPixel2(12), -1);

    /**
     * 正常颜色
     */
    public static final Drawable DEFAULT_BG = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12),
            APP.getResources().getColor(R.color.download_default_bg_color));


    private RectF progressRect = new RectF();
    /**
     * Percent from 0 to 100 as passed to setState; drawProgress divides by 100 and the state-1
     * label formats it.
     */
    private int progress;
    private String statusText;
    //显示状态
    private int status;
    private Paint paint;
    private TextPaint textPaint;
    private int progressColor;
    private int textColor;
    private SparseArray<String> statusTexts;
    private boolean showIcon;
    private Bitmap iconBitmap;
    /**
     * Canvas clip rectangle, refreshed by updateBounds at the start of every draw and read by the
     * helpers afterwards.
     */
    private Rect clipBounds;


    /**
     * 设置当前状态
     */
    public void setState(int state, int progress, boolean isUsing) {
        showIcon = isUsing;
        Context context = getContext();
        Resources resources = context.getResources();
        // A repeated state-1 call with unchanged progress returns here without touching colors,
        // text or background and without invalidating, though showIcon is already stored above.
        if (state == 1 && status == 1) {
            if (this.progress == progress) {
                return;
            }
        }
        // Colors are reset on every call that gets past the check, so a value given to
        // setProgressColor lasts only until then.
        progressColor = resources.getColor(R.color.download_font_progress_color);
        textColor = resources.getColor(R.color.font_color_black_3);
        switch (state) {
            case 1:
                // State 1 formats the progress number into its label instead of using the map
                // entry for key 1.
                statusText = String.format(APP.getString(R.string.font_download_progress), progress);
                setBackground(DEFAULT_BG);
                break;
            case 2:
                statusText = statusTexts.get(state);
                setBackground(DEFAULT_BG);
                break;
            case 4:
                textColor = resources.getColor(R.color.common_selected_red_color);
                statusText = statusTexts.get(state);
                setBackground(SELECTED_BG);
                break;
            default:
                statusText = statusTexts.get(STATUS_DOWNLOAD);
                setBackground(DEFAULT_BG);
                break;
        }
        // With the icon shown, progress of exactly 0 or 100 replaces the label and drops the
        // background; draw then paints only the icon.
        if (showIcon) {
            if (progress == 0 || progress == 100) {
                statusText = context.getString(R.string.font_download_status_finish);
                setBackground(null);
            }
        }
        this.status = state;
        this.progress = progress;
        setGravity(Gravity.CENTER);
        // An empty or missing label skips the redraw, but status and progress are already stored.
        if (!TextUtils.isEmpty(statusText)) {
            invalidate();
        }
    }

    /**
     * 设置状态显示文本
     */
    public void setStatusText(int state, String text) {
        statusTexts.put(state, text);
    }

    /**
     * 设置进度颜色
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
    }


    /**
     * 初始化画笔,字体和view内容
     */
    private void init() {
        // Draws through a software layer, where the saveLayer and SRC_IN steps in drawProgress are
        // composited.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is copied once here, so later size changes on the view do not reach textPaint.
        textPaint.setTextSize(getTextSize());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        progressRect = new RectF();

        iconBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.ic_font_using);
        Context context = getContext();
        statusTexts = new SparseArray<>();
        statusTexts.put(4, context.getString(R.string.font_download_status_finish));
        statusTexts.put(2, context.getString(R.string.font_download_status_continue));
        statusTexts.put(1, context.getString(R.string.font_download_status_pauses));
        statusTexts.put(STATUS_DOWNLOAD, context.getString(R.string.font_download_status_down));
    }

    @Override
    public void draw(Canvas canvas) {
        // updateBounds must run before the helpers because they read clipBounds and the colors it
        // applies.
        super.draw(canvas);
        updateBounds(canvas);
        if (showIcon) {
            drawIcon(canvas);
        } else {
            drawProgress(canvas);
            drawText(canvas);
        }

    }

    private void drawIcon(Canvas canvas) {
        if (showIcon) {
            canvas.drawBitmap(iconBitmap, clipBounds.centerX() - iconBitmap.getWidth() / 2, clipBounds.centerY() - iconBitmap.getHeight() / 2, paint);
        }
    }


    private void drawText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Centers the glyph box vertically; top is negative, so subtracting it moves from box top
        // to baseline. Example: clip 0 to 40, top -20, bottom 5 gives 20 - 12.5 + 20 = 27.5, a box
        // from 7.5 to 32.5.
        float baseline = clipBounds.top + (clipBounds.bottom - clipBounds.top) / 2
                - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;

        canvas.drawText(statusText, clipBounds.centerX(), baseline, textPaint);
    }

    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        Paint.Style style = paint.getStyle();
        // Fill appears only for states other than the default key, 4 and 0, with non-zero progress
        // and a non-empty label.
        if (status != STATUS_DOWNLOAD && status != 4) {
            if (progress != 0 && !TextUtils.isEmpty(statusText)) {
                if (status != 0) {
                    // Multiplying before dividing keeps integer precision: width 200 at 37 percent
                    // gives 7400 / 100 = 74 pixels.
                    int right = clipBounds.left + clipBounds.width() * progress / 100;
                    // The rounded rect drawn into this layer is a mask; SRC_IN keeps the progress
                    // rectangle only inside it, giving round ends, and restoreToCount composites
                    // the result.
                    int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(APP.getResources().getColor(R.color.download_default_bg_color));
                    canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setColor(progressColor);
                    canvas.drawRect(clipBounds.left, clipBounds.top, right, clipBounds.bottom, paint);
                    // Clearing the xfermode and restoring the style keeps later draws with this
                    // paint from being masked.
                    paint.setXfermode(null);
                    paint.setStyle(style);
                    canvas.restoreToCount(layerId);
                }
            }
        }
    }

    /**
     * 更新边框和画笔颜色
     */
    private void updateBounds(Canvas canvas) {
        clipBounds = canvas.getClipBounds();
        // Matching the clip lets the mask cover the whole view, with a corner radius of half its
        // height.
        progressRect.set(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
        textPaint.setColor(textColor);
        paint.setColor(progressColor);
    }

    public UIDownloadRoundCornerTextView(Context context) {
        super(context);
        init();
    }

    public UIDownloadRoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIDownloadRoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
