/*
 * Draws a guide bubble: the view's text on a dark rounded band with a triangular pointer above it,
 * plus a red touch marker that pulses in rings. showAt chooses the marker's horizontal anchor and
 * offset, then starts a one-second pulse animation that repeats without end. On each frame the
 * animation stores its progress and invalidates, and onDraw turns that progress into ring radii.
 * Until showAt is called nothing is drawn, not even the text.
 */
package com.torbedor.iReader.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class GuiTouchView extends TextView {
    public static final int ARROW_CENTER = 1;
    public static final int ARROW_LEFT = 0;
    public static final int ARROW_RIGHT = 2;
    /**
     * Added to the marker x for the left and right positions; the center position ignores it.
     */
    private int arrowOffset;
    private int arrowPosition = -1;
    private GuiTouchPulseAnimation animation = new GuiTouchPulseAnimation();
    private Context context;
    private Path path;
    private Paint paint;
    private float progress = 0.0F;
    private boolean showArrow = true;

    public GuiTouchView(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    public GuiTouchView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    private void init(Context paramContext) {
        this.context = paramContext;
        // Reuses the TextView's own text paint, so the colors set in onDraw change the same Paint
        // that draws the text.
        this.paint = getPaint();
        this.path = new Path();
    }

    public final int dpToPx(Context paramContext, int paramInt) {
        Resources resources = paramContext.getResources();
        // Unit 1 is dip, and 1 is added before truncating: at density 2.0, 10 dp gives 20 + 1 = 21
        // px.
        return (int) (TypedValue.applyDimension(1, paramInt, resources.getDisplayMetrics()) + 1.0F);
    }

    public void setShowArrow(boolean paramBoolean) {
        this.showArrow = paramBoolean;
    }

    public void showAt(int paramInt1, int paramInt2) {
        this.arrowOffset = paramInt2;
        this.arrowPosition = paramInt1;
        this.animation.setDuration(1000L);
        startAnimation(this.animation);
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas paramCanvas) {
        // Returning here also skips super.onDraw, so the text stays hidden until showAt.
        if (this.arrowPosition == -1)
            return;
        int i = getWidth() / 2;
        this.path.reset();
        this.paint.setAntiAlias(true);
        this.paint.setARGB(200, 0, 0, 0);
        // Left is 27 dp plus the offset, right is the width minus 27 dp plus the offset, and any
        // other value keeps width / 2.
        switch (this.arrowPosition) {
            case 0:
                i = dpToPx(this.context, 27) + this.arrowOffset;
                break;
            case 1:
                i = getWidth() / 2;
                break;
            case 2:
                i = getWidth() - dpToPx(this.context, 27) + this.arrowOffset;
                break;
            default:
        }
        if (this.showArrow) {
            // The apex is 20 dp above the top padding and the 20 dp wide base is 10 dp above it,
            // right where the band starts, so the two shapes join.
            this.path.moveTo(i, getPaddingTop() - dpToPx(this.context, 20));
            this.path.lineTo(i - dpToPx(this.context, 10),
                    getPaddingTop() - dpToPx(this.context, 10));
            this.path.lineTo(dpToPx(this.context, 10) + i,
                    getPaddingTop() - dpToPx(this.context, 10));
            this.path.close();
            paramCanvas.drawPath(this.path, this.paint);
            Paint.FontMetricsInt localFontMetricsInt = this.paint.getFontMetricsInt();
            RectF localRectF = new RectF(0.0F, getPaddingTop() - dpToPx(this.context, 10),
                    getWidth(), getPaddingTop() + dpToPx(this.context, 13)
                    + localFontMetricsInt.bottom - localFontMetricsInt.top);
            paramCanvas.drawRoundRect(localRectF, 20.0F, 20.0F, this.paint);
        }
        super.onDraw(paramCanvas);
        // pulse radius grows with progress, each ring capped at its own limit
        float f = 100.0F * this.progress;
        // f is capped in place, so each later ring gets at most the previous cap. At progress 0.9,
        // f = 90 becomes 75 (radius 75 / 5 + 12 = 27 dp), then 50 (22 dp), then 25 (17 dp). At 0.3
        // only the last two rings show, at 18 dp and 17 dp.
        if (this.progress > 0.5F) {
            if (f > 75.0F) {
                f = 75.0F;
            }
            this.paint.setARGB(76, 232, 85, 77);
            paramCanvas.drawCircle(i, dpToPx(this.context, 27), dpToPx(this.context, (int) f / 5 + 12),
                    this.paint);
        }
        if (this.progress > 0.25F) {
            if (f > 50.0F) {
                f = 50.0F;
            }
            this.paint.setARGB(76, 232, 85, 77);
            paramCanvas.drawCircle(i, dpToPx(this.context, 27), dpToPx(this.context, (int) f / 5 + 12),
                    this.paint);
        }
        if (this.progress > 0.0F) {
            float f1 = f > 25.0F ? 25.0F : f;
            this.paint.setARGB(127, 232, 85, 77);
            paramCanvas.drawCircle(i, dpToPx(this.context, 27), dpToPx(this.context, (int) f1 / 5 + 12),
                    this.paint);
        }
        this.paint.setARGB(255, 232, 85, 77);
        paramCanvas.drawCircle(i, dpToPx(this.context, 27), dpToPx(this.context, 12), this.paint);
    }

    private class GuiTouchPulseAnimation extends Animation {
        private GuiTouchPulseAnimation() {
        }

        @Override
        protected void applyTransformation(float paramFloat, Transformation paramTransformation) {
            GuiTouchView.this.progress = paramFloat;
            GuiTouchView.this.invalidate();
        }

        @Override
        public void initialize(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
            super.initialize(paramInt1, paramInt2, paramInt3, paramInt4);
            // 1 is RESTART and -1 is INFINITE, so progress climbs from 0 to 1 once per duration
            // and then starts over.
            setRepeatMode(1);
            setRepeatCount(-1);
        }
    }
}
