/*
 * Draws a pill-shaped button whose label, color and progress reflect a download, install or use
 * state passed to setState. setState picks statusText from a state-keyed SparseArray and resets
 * the theme color. Each draw then reads the clip into bounds and sets paint styles. It draws a
 * progress fill masked to the pill, an outlined or filled border, the label in the theme color
 * with a white copy clipped over the filled part, and an icon left of the label when it reads
 * in-use. A translucent overlay is added while pressed.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

public class UIDownloadRoundTextView extends TextView {
    public static final int STATUS_DOWNLOAD = 10000;

    private RectF progressRect = new RectF();
    private Rect textBounds = new Rect();
    /**
     * Fraction from 0 to 1: drawing multiplies the width by it directly, and setState treats 1 as
     * complete.
     */
    private double progress;
    private String statusText;
    //显示状态
    private int status;
    private Paint paint;
    private TextPaint textPaint;
    private boolean completed;
    private int color;
    private SparseArray<String> statusTexts;
    private Rect bounds;
    private Bitmap icon;
    private float textX;
    /**
     * Pixel sizes computed once at class load from dp values.
     */
    private static int strokeWidth = Util.dipToPixel(APP.getAppContext(), 1);
    private static int iconPadding = Util.dipToPixel(APP.getAppContext(), 8);
    private boolean pressed;

    /**
     * 设置当前状态
     */
    public void setState(int state, double progress, String pause, boolean isUsing) {
        completed = isUsing;
        Context context = getContext();
        Resources resources = context.getResources();
        color = resources.getColor(R.color.color_theme_download_state);
        switch (state) {
            case 1:
            case 2:
            case 4:
                // The caller's pause text overwrites the entry for key 1 each time, so state 1
                // shows it and it stays for later calls.
                statusTexts.put(1, pause);
                statusText = statusTexts.get(state);
                break;
            case 5:
                statusText = statusTexts.get(state);
                break;
            case 6:
                color = resources.getColor(R.color.color_theme_download_state);
                statusTexts.put(1, pause);
                statusText = statusTexts.get(state);
                break;
            case 7:
                statusText = statusTexts.get(state);
                break;
            default:
                statusText = statusTexts.get(STATUS_DOWNLOAD);
                color = resources.getColor(R.color.color_theme_download_state);
                break;
        }
        // When the in-use flag is set and progress is 0 or 1, the in-use label replaces the state
        // label; updatePaint, drawText and drawCheckIcon match on that exact string.
        if (completed) {
            if (progress == 0 || progress == 1) {
                statusText = context.getString(R.string.skin_list_useing);
                color = resources.getColor(R.color.color_theme_download_state);
            }
        }
        this.status = state;
        this.progress = progress;
        setGravity(Gravity.CENTER);
        // Fixed one-pixel padding replaces any padding from layout attributes.
        setPadding(1, 1, 1, 1);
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
     * 设置线段颜色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 初始化画笔,字体和view内容
     */
    private void initPaints() {
        // Software layer, where the saveLayer and SRC_IN compositing in drawProgress runs.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        paint = new Paint();
        paint.setAntiAlias(true);
        // STROKE is only the starting style; updatePaint picks STROKE or FILL on every draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        progressRect = new RectF();
        textBounds = new Rect();

        icon = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.using);
        Context context = getContext();
        statusTexts = new SparseArray<>();
        statusTexts.put(4, context.getString(R.string.skin_list_use));
        statusTexts.put(2, context.getString(R.string.theme_list_resume));
        statusTexts.put(1, context.getString(R.string.skin_list_pause));
        statusTexts.put(6, context.getString(R.string.plugin_installed));
        statusTexts.put(7, context.getString(R.string.plugin_Update));
        statusTexts.put(5, context.getString(R.string.plugin_install));
        statusTexts.put(STATUS_DOWNLOAD, context.getString(R.string.skin_download_now));
    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: updatePaint sets bounds and colors for the rest, drawBorder sets the rect
        // the overlay reuses, and drawCheckIcon reads the textX that drawText computes.
        super.draw(canvas);
        updatePaint(canvas);
        drawProgress(canvas);
        drawBorder(canvas);
        drawText(canvas);
        drawCheckIcon(canvas);
        // The overlay is a black pill at alpha 30, skipped for the in-use label; it changes paint
        // color and style, which updatePaint resets on the next draw.
        if (pressed) {
            if (!statusText.equals(APP.getString(R.string.skin_list_useing))) {
                paint.setARGB(30, 0, 0, 0);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, paint);
            }
        }
    }


    private void drawCheckIcon(Canvas canvas) {
        if (statusText.equals(APP.getString(R.string.skin_list_useing))) {
            // The icon's right edge sits iconPadding left of where the label starts: textX minus
            // half the measured text width minus the padding, minus the icon width, centered
            // vertically on bounds.
            canvas.drawBitmap(icon, textX - (iconPadding + textPaint.measureText(statusText) / 2) - icon.getWidth(), bounds.centerY() - icon.getHeight() / 2, paint);
        }
    }

    private void drawText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float baseline = bounds.top + (bounds.bottom - bounds.top) / 2
                - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;

        // For the in-use label the text shifts right by half of icon width plus padding so icon
        // and text center as a group; a 40-pixel icon with 8-pixel padding shifts it by 24.
        textX = statusText.equals(APP.getString(R.string.skin_list_useing)) ?
                bounds.centerX() + (icon.getWidth() + iconPadding) / 2 : bounds.centerX();

        canvas.drawText(statusText, textX, baseline, textPaint);

        int originColor = textPaint.getColor();
        // Under the same conditions as drawProgress, the label is drawn again in white, clipped to
        // the filled span, so text over the fill stays readable. With width 200 and progress 0.4
        // the clip ends 80 pixels past the left.
        if (status != STATUS_DOWNLOAD && status != 4) {
            if (progress != 0 && !TextUtils.isEmpty(statusText)) {
                if (status != 6 && status != 7 && status != 0) {
                    int boundy = (int) (bounds.left + bounds.width() * progress);
                    canvas.save();
                    canvas.clipRect(bounds.left, bounds.top, boundy, bounds.bottom);
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(statusText, textX, baseline, textPaint);
                    textPaint.setColor(originColor);
                    canvas.restore();
                }
            }
        }
    }

    private void updatePaint(Canvas canvas) {
        // This local shadows the field: it is the TextView's own paint, whose size is copied so
        // the drawn label follows text size changes.
        TextPaint textPaint = this.getPaint();
        bounds = canvas.getClipBounds();
        this.textPaint.setTextSize(textPaint.getTextSize());
        this.paint.setColor(color);
        // Only the in-use label in state 4 gets a solid pill with white text; every other case
        // draws an outline with text in the theme color.
        if (statusText.equals(APP.getString(R.string.skin_list_useing)) && status == 4) {
            this.paint.setStyle(Paint.Style.FILL);
            this.textPaint.setColor(Color.WHITE);
            setTextColor(Color.WHITE);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            this.textPaint.setColor(color);
            setTextColor(color);
        }
    }

    private void drawBorder(Canvas canvas) {
        canvas.save();
        // A stroke is centered on its path, so the rect is inset to keep it inside bounds: left
        // and top by half the stroke width, right and bottom by the full width. A radius of half
        // the height makes the ends round.
        progressRect.set(bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2,
                bounds.right - strokeWidth, bounds.bottom - strokeWidth);
        canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, paint);
        canvas.restore();
    }


    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        Paint.Style style = paint.getStyle();
        // No fill for the default key, states 4, 6, 7 and 0, zero progress or an empty label.
        if (status != STATUS_DOWNLOAD && status != 4) {
            if (progress != 0 && !TextUtils.isEmpty(statusText)) {
                if (status != 6 && status != 7 && status != 0) {
                    // The cast truncates: progress 0.5 on a width of 201 gives 100 pixels.
                    int right = (int) (bounds.left + bounds.width() * progress);
                    // The rounded rect drawn into this layer is a mask; SRC_IN keeps the progress
                    // rectangle only inside it, and restoreToCount composites the result.
                    int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(APP.getResources().getColor(R.color.color_dark_text_primary));
                    canvas.drawRoundRect(progressRect, progressRect.height() / 2, progressRect.height() / 2, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setColor(color);
                    canvas.drawRect(bounds.left, bounds.top, right, bounds.bottom, paint);
                    paint.setXfermode(null);
                    paint.setStyle(style);
                    canvas.restoreToCount(layerId);
                }
            }
        }
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Stored for draw, which adds the overlay; postInvalidate requests that redraw.
        this.pressed = pressed;
        postInvalidate();
    }

    /**
     * Every constructor calls initPaints so the paints, icon and label map exist before setState
     * or draw.
     */
    public UIDownloadRoundTextView(Context context) {
        super(context);
        initPaints();
    }

    public UIDownloadRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public UIDownloadRoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
