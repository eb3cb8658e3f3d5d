package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Frame that lays a translucent black cover over its children in night mode, can fade the cover
 * in or out, and updates the navigation bar colour when the night state changes.
 */
public class NightShadowFrameLayout extends FrameLayout implements NightAnimationInterface {

    /**
     * 60% black, the night cover of every night shadow view.
     */
    static final int SHADOW_ALPHA = Math.round(255f * 0.6f);

    private final NightCover cover = new NightCover();
    private Boolean lastNightMode = null;

    public NightShadowFrameLayout(Context context) {
        super(context);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * false turns the cover off for good (the content handles night mode itself).
     */
    public void setSwitch(boolean on) {
        cover.enabled = on;
        invalidate();
    }

    public void setCorners(float radius, int corners) {
        cover.setCorners(radius, corners);
        invalidate();
    }

    /**
     * Records the night state the navigation bar was last coloured for, so the next draw does not
     * colour it again.
     */
    public void setNightModeAfterLastAdjustNavigationBar(boolean nightMode) {
        lastNightMode = nightMode;
    }

    /**
     * Fades the cover in (to night) or out (to day).
     */
    @Override
    public void startNightAnim(boolean isNight) {
        cover.animate(this, isNight);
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

    /**
     * The cover of the night shadow views: shape (plain, rounded rectangle or chosen rounded
     * corners), on/off switch and a running fade.
     */
    public static class NightCover {

        public static final int CORNER_TOP_LEFT = 1;
        public static final int CORNER_TOP_RIGHT = 1 << 1;
        public static final int CORNER_BOTTOM_LEFT = 1 << 2;
        public static final int CORNER_BOTTOM_RIGHT = 1 << 3;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final float[] radii = new float[8];
        private final Path path = new Path();
        private float rx;
        private float ry;
        private boolean hasCorners;
        boolean enabled = true;
        /**
         * Alpha while a fade runs; -1 when none runs.
         */
        private int fadeAlpha = -1;
        private ValueAnimator animator;

        public NightCover() {
            paint.setColor(Color.argb(SHADOW_ALPHA, 0, 0, 0));
        }

        public void setRxRy(float rx, float ry) {
            this.rx = rx;
            this.ry = ry;
        }

        /**
         * corners: top-left 1, top-right 2, bottom-left 4, bottom-right 8.
         */
        public void setCorners(float radius, int corners) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = 0;
            }
            if ((corners & CORNER_TOP_LEFT) != 0) {
                radii[0] = radius;
                radii[1] = radius;
            }
            if ((corners & CORNER_TOP_RIGHT) != 0) {
                radii[2] = radius;
                radii[3] = radius;
            }
            if ((corners & CORNER_BOTTOM_RIGHT) != 0) {
                radii[4] = radius;
                radii[5] = radius;
            }
            if ((corners & CORNER_BOTTOM_LEFT) != 0) {
                radii[6] = radius;
                radii[7] = radius;
            }
            hasCorners = radius > 0 && corners != 0;
        }

        /**
         * Outline of the view with the corners set, for clipping.
         */
        public Path getPath(int width, int height) {
            path.reset();
            bounds.set(0, 0, width, height);
            path.addRoundRect(bounds, radii, Path.Direction.CW);
            return path;
        }

        public boolean hasCorners() {
            return hasCorners;
        }

        public void animate(final View view, boolean toNight) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(toNight ? 0 : SHADOW_ALPHA, toNight ? SHADOW_ALPHA : 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fadeAlpha = (Integer) animation.getAnimatedValue();
                    view.invalidate();
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    fadeAlpha = -1;
                    view.invalidate();
                }
            });
            animator.start();
        }

        public void draw(Canvas canvas, int width, int height) {
            if (!enabled) {
                return;
            }
            int alpha;
            if (fadeAlpha >= 0) {
                alpha = fadeAlpha;
            } else if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                alpha = SHADOW_ALPHA;
            } else {
                return;
            }
            if (alpha == 0) {
                return;
            }
            paint.setAlpha(alpha);
            if (hasCorners) {
                canvas.drawPath(getPath(width, height), paint);
            } else if (rx != 0 || ry != 0) {
                bounds.set(0, 0, width, height);
                canvas.drawRoundRect(bounds, rx, ry, paint);
            } else {
                canvas.drawRect(0, 0, width, height, paint);
            }
        }
    }
}
