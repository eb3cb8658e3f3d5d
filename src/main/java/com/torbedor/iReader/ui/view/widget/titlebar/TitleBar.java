/*
 * A Toolbar subclass with its content insets removed. In immersive mode it adds the status bar
 * height to its top padding and to a fixed layout height. Optionally it paints a translucent cover
 * over that band after its children.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

/**
 * Title bar of the app's pages. In immersive pages it reaches under the status bar (top padding of
 * the status bar height) and can paint a cover there.
 */
public class TitleBar extends Toolbar {

    private boolean mImmersive;
    private boolean mDrawStatusCover;
    private final Paint mCoverPaint = new Paint();

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setContentInsetsRelative(0, 0);
        mCoverPaint.setColor(0x33000000);
    }

    public void setImmersive(boolean immersive) {
        // The early return keeps the shift from applying twice, since each real change moves by
        // exactly one status bar height. For example, with a 72px status bar, a top padding of 0
        // and a height of 168, turning it on gives padding 72 and height 240, and turning it off
        // restores both.
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        int statusBar = Util.getStatusBarHeight();
        setPadding(getPaddingLeft(), getPaddingTop() + (immersive ? statusBar : -statusBar), getPaddingRight(), getPaddingBottom());
        // Only a fixed positive height is adjusted. WRAP_CONTENT and MATCH_PARENT are negative and
        // are left as they are.
        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            getLayoutParams().height += immersive ? statusBar : -statusBar;
            setLayoutParams(getLayoutParams());
        }
    }

    public boolean isImmersive() {
        return mImmersive;
    }

    /** 默认的返回图标 */
    public void setNavigationIconDefault() {
        setNavigationIcon(R.drawable.titlebar_navi_back_icon);
    }

    /** 沉浸式时在状态栏区域画一层遮罩 */
    public void enableDrawStatusCover(boolean enable) {
        mDrawStatusCover = enable;
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The cover needs both flags. It is drawn after the children, so it lies over anything in
        // the status bar band.
        if (mDrawStatusCover && mImmersive) {
            canvas.drawRect(0, 0, getWidth(), Util.getStatusBarHeight(), mCoverPaint);
        }
    }
}
