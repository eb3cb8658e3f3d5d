/*
 * View helpers: drawing one line of text aligned inside a rectangle, showing and hiding the soft
 * keyboard, and a click listener that drops repeated taps.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.APP;

/**
 * 界面小工具
 */
public class UiUtil {

    public static Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId);
    }

    /**
     * 在 rect 中按 gravity 画一行文字
     * @param offset 水平方向额外的偏移
     */
    public static void drawTextLine(Canvas canvas, String text, RectF rect, int gravity, Paint paint, int offset) {
        if (canvas == null || text == null || rect == null || paint == null) {
            return;
        }
        // Text height is descent minus ascent; ascent is negative, so this is the full line box.
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float x;
        // Masking with HORIZONTAL_GRAVITY_MASK drops the relative bit, so START arrives as LEFT
        // and END as RIGHT whatever the layout direction. Any other value, including no horizontal
        // gravity, centres the text.
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (h == Gravity.LEFT || h == Gravity.START) {
            x = rect.left;
        } else if (h == Gravity.RIGHT || h == Gravity.END) {
            x = rect.right - textWidth;
        } else {
            x = rect.left + (rect.width() - textWidth) / 2;
        }
        float top;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Anything but TOP or BOTTOM, including no vertical gravity, centres vertically. A 40 px
        // tall rect with 20 px of text puts the line top at rect.top + 10.
        if (v == Gravity.TOP) {
            top = rect.top;
        } else if (v == Gravity.BOTTOM) {
            top = rect.bottom - textHeight;
        } else {
            top = rect.top + (rect.height() - textHeight) / 2;
        }
        // The paint is switched to LEFT so that x is the text's left edge, and its own alignment
        // is restored afterwards.
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline is top minus ascent. offset shifts horizontally only, after the gravity has
        // been applied.
        canvas.drawText(text, x + offset, top - fm.ascent, paint);
        paint.setTextAlign(align);
    }

    public static void hideVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The keyboard is hidden through the view's window token, so the view must be attached to
        // a window for this to have any effect.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void requestVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on a view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 设置点击监听，距上次点击不足 interval 毫秒的点击被忽略 */
    public static void setOnSingleClick(View view, final long interval, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        // mLast belongs to this one listener, so the interval is per view, unlike
        // Util.inQuickClick, which shares one time across the app.
        view.setOnClickListener(new View.OnClickListener() {
            private long mLast = 0;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Only accepted clicks update mLast. With a null listener the click is still
                // counted but nothing runs.
                if (mLast != 0 && now - mLast < interval) {
                    return;
                }
                mLast = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
