package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * 阅读器顶部的菜单入口：圆形底上画三个点
 */
public class TopMenuView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotColor;
    private int mDotColorNight;
    private int mBgColor;
    private int mBgColorNight;

    public TopMenuView(Context context) {
        super(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    /**
     * @param dotColor      日间圆点颜色
     * @param dotColorNight 夜间圆点颜色
     * @param bgColor       日间底色
     * @param bgColorNight  夜间底色
     */
    public void setColors(int dotColor, int dotColorNight, int bgColor, int bgColorNight) {
        mDotColor = dotColor;
        mDotColorNight = dotColorNight;
        mBgColor = bgColor;
        mBgColorNight = bgColorNight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean night = PluginRely.getEnableNight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(night ? mBgColorNight : mBgColor);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);
        mPaint.setColor(night ? mDotColorNight : mDotColor);
        float r = Math.min(cx, cy) / 8f;
        float gap = r * 3;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, r, mPaint);
        }
    }
}
