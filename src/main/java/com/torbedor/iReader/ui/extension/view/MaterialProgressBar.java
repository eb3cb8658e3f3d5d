/*
 * Hosts the spinner drawable in a plain View: the constructor builds it with the theme scheme
 * colors and makes the view its callback, measuring and size changes give it size and bounds, and
 * onDraw paints it. startProgressAnim shows the view and starts spinning; stopProgressAnim and
 * detaching only stop it and leave visibility unchanged.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.online.ThemeColorUtil;

/**
 * A view showing a {@link MaterialProgressDrawable} spinner.
 */
public class MaterialProgressBar extends View {

    private final MaterialProgressDrawable mDrawable;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawable = new MaterialProgressDrawable(context);
        mDrawable.setColorSchemeColors(ThemeColorUtil.getSchemeColors());
        // Being the callback lets each frame's invalidateSelf reach this view; verifyDrawable must
        // accept the drawable too, or those redraw requests are dropped.
        mDrawable.setCallback(this);
    }

    public void startProgressAnim() {
        setVisibility(VISIBLE);
        mDrawable.start();
    }

    public void stopProgressAnim() {
        mDrawable.stop();
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap_content the drawable's intrinsic size (40dp square by default) is used, capped
        // by an AT_MOST limit; an EXACTLY spec replaces it.
        setMeasuredDimension(resolveSize(mDrawable.getIntrinsicWidth(), widthMeasureSpec),
                resolveSize(mDrawable.getIntrinsicHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable centres its arc in these bounds, so the spinner stays centred at any view
        // size.
        mDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDrawable.stop();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }
}
