/*
 * Draws a count badge: a themed background tinted with theme_image_color2, with bold centered text
 * on top. With autoSize, setText resizes the drawable to a square that fits the text; otherwise
 * the caller sets the bounds.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 选中数量
 */
public class NumberBadgeDrawable extends Drawable {

    private final Context context;
    private final boolean autoSize;
    private final Paint textPaint;

    private final Drawable background;

    private String text = "";

    public NumberBadgeDrawable(Context context,boolean autoSize) {
        this(context, autoSize,R.drawable.bookshelf_edit_num, Util.dipToPixel(context, 9));
    }

    public NumberBadgeDrawable(Context context, boolean autoSize, int badgeResId, int textSize) {
        super();

        this.context = context;
        this.autoSize = autoSize;

        // Initialize text paint
        textPaint = new Paint();
        textPaint.setColor(APP.getResources().getColor(R.color.font_color_black_3));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(textSize);

        // SRC_ATOP recolors only the background's non-transparent pixels.
        background = ThemeManager.getInstance().getDrawable(badgeResId);
        background.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2),
                PorterDuff.Mode.SRC_ATOP);
    }

    public void setText(String text) {
        this.text = text;

        // text must be non-null here. The side is the larger text dimension plus 8dp on each side.
        // For example, 10x14 px text with 8dp at 16 px gives a 46x46 square.
        if(autoSize) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            int size = Math.max(textBounds.width(), textBounds.height());
            setBounds(new Rect(0, 0, size + Util.dipToPixel(APP.getAppContext(),8) * 2, size + Util.dipToPixel(APP.getAppContext(),8) * 2));
        }
    }

    /**
     * Alpha and color-filter requests are ignored, so only the tint from the constructor applies.
     */
    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty string draws nothing, which hides the badge without changing its bounds.
        if(background == null || TextUtils.isEmpty(text)){
            return;
        }

        Rect bounds = getBounds();

        // The background is fitted to the current bounds on every draw, so a change of bounds
        // needs no extra call.
        background.setBounds(bounds);
        background.draw(canvas);
        UiUtil.drawTextLine(canvas, text, new RectF(bounds), Gravity.CENTER, textPaint, 0);

    }
}
