/*
 * A view that draws its children, then, when StatusBarUtil says so, paints a rectangle in the
 * status-bar cover color over them. It refreshes that color and redraws whenever the theme
 * changes.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

public class StatusView extends View implements OnThemeChangedListener {
    private Paint coverPaint;
    public StatusView(Context context) {
        super(context);
        initCoverPaint();
    }

    public StatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCoverPaint();
    }

    private void initCoverPaint() {
        coverPaint = new Paint();
        coverPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the cover sits on top of any children's content.
        if(StatusBarUtil.needDrawStatusBarCover()) {
            canvas.drawRect(0, 0, getRight(), getMeasuredHeight(), coverPaint);
        }
    }

    @Override
    public void onThemeChanged(boolean night) {
        coverPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        // Without invalidate, the new color would only appear at the next unrelated redraw.
        invalidate();
    }
}
