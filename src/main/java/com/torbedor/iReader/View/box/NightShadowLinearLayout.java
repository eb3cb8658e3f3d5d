package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * LinearLayout that lays a translucent black cover over its children in night mode, in its own shape
 * (rounded rectangle or chosen rounded corners), and updates the navigation bar colour when the
 * night state changes.
 */
public class NightShadowLinearLayout extends LinearLayout {

    private final NightShadowFrameLayout.NightCover cover = new NightShadowFrameLayout.NightCover();
    private Boolean lastNightMode = null;

    public NightShadowLinearLayout(Context context) {
        super(context);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwitch(boolean on) {
        cover.enabled = on;
        invalidate();
    }

    /**
     * Corner radii of the cover (rectangle rounded by rx, ry).
     */
    public void setRxRy(float rx, float ry) {
        cover.setRxRy(rx, ry);
        invalidate();
    }

    /**
     * corners: top-left 1, top-right 2, bottom-left 4, bottom-right 8.
     */
    public void setCorners(float radius, int corners) {
        cover.setCorners(radius, corners);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        cover.draw(canvas, getWidth(), getHeight());
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (lastNightMode == null || lastNightMode != night) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = night;
        }
    }
}
