/*
 * A TextView that plays a pulsing guide dot. A private Animation moves progress from 0 to 1 over
 * 1000ms, runs 9 times in all and invalidates on each frame. onDraw slides the content in from one
 * side while forward is true, then draws up to three rings that grow with progress, plus a solid
 * dot near the left or right edge. cycle counts draws where progress equals 1.0 and decides the
 * slide direction; startPulse resets both before starting.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class GuiTextView extends TextView {

    private Paint paint;
    /**
     * One instance is reused by every startPulse call.
     */
    private PulseAnimation animation = new PulseAnimation();
    /**
     * Written by applyTransformation after the decelerate curve and read by onDraw.
     */
    private float progress = 0;
    private Context context;
    // 是否正向进行
    private boolean forward = true;
    private boolean alignRight = false;
    /**
     * Counts draws where progress equals exactly 1.0; forward and the ring forcing in onDraw both
     * depend on it modulo 3.
     */
    private int cycle = 0;

    public GuiTextView(Context context) {
        super(context);
        init(context);
    }

    public GuiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
    }

    /**
     * alignRight moves the dot to the right edge and reverses the slide; cycle and forward are
     * reset so each start begins with a slide.
     */
    public void startPulse(boolean alignRight) {
        this.alignRight = alignRight;
        cycle = 0;
        forward = true;
        animation.setDuration(1000);
        startAnimation(animation);
    }

    private class PulseAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            // Nothing is applied to the Transformation; the visible motion is done entirely in
            // onDraw from progress.
            progress = interpolatedTime;
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            // Runs when the animation starts, so the repeat and interpolator set here apply to
            // every start; a repeat count of 8 gives 9 runs, about 9 seconds.
            super.initialize(width, height, parentWidth, parentHeight);
            setRepeatMode(Animation.RESTART);
            setRepeatCount(8);
            setInterpolator(new DecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Animation has no clearAnimation method, so this calls the enclosing view's
                    // clearAnimation and detaches the animation.
                    clearAnimation();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // forward is true only on multiples of 3: after cycles 1 and 2 there is no slide, and
        // after cycle 3 the slide runs again.
        if (progress == 1.0F) {
            cycle += 1;
            forward = cycle % 3 == 0;
        }
        // 跑Anim
        float translateX = forward ? (getWidth() - (progress * getWidth())) : 0;
        // When forward and left-aligned, the shift runs from width to 0; width 300 at progress 0.5
        // gives 150. The dot centre sits height/2 from the left edge.
        int cx = getHeight() / 2;
        if (alignRight) {
            // Right-aligned, the dot centre sits height/2 from the right edge and the slide runs
            // from -width to 0.
            cx = getWidth() - getHeight() / 2;
            if (forward) {
                translateX = progress * getWidth() - getWidth();
            }
        }
        // The translation comes before the text and circles are drawn, so they move together.
        canvas.translate(translateX, 0);
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // 画圆圈
        if (cycle % 3 == 2) {
            // On cycles where cycle%3 is 2, progress is forced to 1, so all rings are drawn at
            // full size.
            progress = 1;
        }
        // rade is capped and reassigned ring by ring. At progress 0.6, rade is 60: the outer ring
        // gets 60/5+12 = 24dp, the middle ring is capped to 50 and gets 22dp, and the inner ring
        // is capped to 25 and gets 17dp.
        float rade = 100 * progress;
        // 外扩波浪圈
        if (progress > 0.5F) {
            // The outer ring appears only past half progress.
            rade = rade > 75 ? 75 : rade;
            paint.setARGB(0x4C, 0xE8, 0x55, 0x4D);//半透明颜色
            canvas.drawCircle(cx, getHeight() / 2, Util.dipToPixel(context, (int) rade / 5 + 12), paint);
        }
        // The middle ring appears past a quarter of progress.
        if (progress > 0.25F) {
            rade = rade > 50 ? 50 : rade;
            paint.setARGB(0x4C, 0xE8, 0x55, 0x4D);
            canvas.drawCircle(cx, getHeight() / 2, Util.dipToPixel(context, (int) rade / 5 + 12), paint);
        }
        if (progress > 0F) {
            rade = rade > 25 ? 25 : rade;
            // The inner ring appears on any positive progress and is more opaque than the outer
            // two.
            paint.setARGB(0x7F, 0xE8, 0x55, 0x4D);
            canvas.drawCircle(cx, getHeight() / 2, Util.dipToPixel(context, (int) rade / 5 + 12), paint);
        }

        // The solid dot has a fixed 12dp radius and is drawn last, over the rings.
        paint.setARGB(0xFF, 0xE8, 0x55, 0x4D);// 点本身
        canvas.drawCircle(cx, getHeight() / 2, Util.dipToPixel(context, 12), paint);

        paint.setTextSize(Util.dipToPixel(context, 18));
    }
}
