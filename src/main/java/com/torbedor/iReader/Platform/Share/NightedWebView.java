/*
 * Draws a translucent black rectangle over the whole web view after its content is painted,
 * dimming it while night mode is enabled. Both constructors build the paint and rectangle once, so
 * the dim level is read only when an instance is created.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;

public class NightedWebView extends CustomWebView
{
    private Paint nightPaint;  
    private RectF nightRect;

    public NightedWebView(Context context)
    {
        super(context);
        initNightLayer();
    }

    private void initNightLayer()
    {
        // 初始化一个黑色背景的画刷，需要一点透明度
        nightPaint = new Paint();
        // The dim percent sets the alpha, e.g. 0.4 gives round(0.4 * 255f) = 102; Color.argb
        // expects 0 to 255, so the percent is expected to stay within 0 to 1.
        nightPaint.setColor(Color.argb(Math.round(PluginRely.getNightPercentDim() * 255f), 0, 0, 0));
        // 初始化一个矩形区域
        nightRect = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Drawing after super keeps the overlay above the page and child views; the flag is
        // checked on every draw, so switching night mode shows on the next redraw.
        super.dispatchDraw(canvas);
        if (PluginRely.getEnableNight())
        {
            nightRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(nightRect, nightPaint);
        }
    }

    public NightedWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initNightLayer();
    }
}
