/*
 * Draws a circular water-level timer in the upper part of the view with a row of bubbles below it,
 * and animates a small ball from a bubble toward the circle when that bubble is activated. When
 * the ball's x animator ends, the water level is raised by 0.1 through a separate level animator.
 * Positions, radii and the circle's centre are computed only in onSizeChanged, so everything draws
 * at zero until the view has been sized. The animators and onDraw share progress, targetProgress,
 * the ball and the animating flag, and each animator update calls invalidate so onDraw repaints
 * from those fields. setProgress lets callers move the level directly.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 冒泡球动画控件
 * 点亮泡泡时小球飞向中央计时器并推进水位
 */
public class BubbleAnimationView extends View {

    /**
     * One fill paint is reused by every drawing method, and they change its colour, style and
     * stroke width in turn, so its state at any moment depends on what was drawn just before.
     */
    private Paint fillPaint;
    private Paint textPaint;
    private Paint waterPaint;

    private List<BubbleItem> items;
    /**
     * Fraction from 0 to 1 of the circle's height that is drawn as water; only the level animators
     * write it.
     */
    private float progress = 0.3f;  // 水位进度
    /**
     * End value of the current level animation. Activating all three inactive bubbles from the
     * start moves it from 0.3 to about 0.6.
     */
    private float targetProgress = 0.3f;
    private ValueAnimator progressAnimator;

    /**
     * Starts at 2 to match the two bubbles that initPaints marks active, and only activateItem
     * increases it.
     */
    private int activeCount = 0;  // 已点亮的泡泡数量

    // 小球动画相关
    private Ball ball;
    private ObjectAnimator ballAnimator;
    /**
     * The ball is drawn only while this is true and ball is non-null; both are cleared together
     * when the flight ends.
     */
    private boolean animating = false;

    // 中央计时器圆心坐标
    private float centerX;
    private float centerY;
    private float radius;  // 中央圆半径

    /**
     * 小球类(用于动画)
     */
    private static class Ball {
        float centerX;
        float centerY;
        float radius;
    }

    /**
     * 泡泡项数据类
     */
    private static class BubbleItem {
        int index;
        boolean active;  // 是否已激活
        int minutes;  // 泡泡对应分钟数
        float x;  // X坐标
        float y;  // Y坐标
        float radius;  // 半径
    }

    public BubbleAnimationView(Context context) {
        super(context);
        initPaints();
    }

    public BubbleAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BubbleAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 获取已点亮泡泡数量
     */
    public int getActiveCount() {
        return activeCount;
    }

    /**
     * 点亮指定泡泡(动画效果)
     */
    public void activateItem(int index) {
        // Out-of-range indices and bubbles that are already active are ignored, so repeat calls
        // neither double-count activeCount nor start a second flight.
        if (index >= 0 && index < items.size() && !items.get(index).active) {
            final BubbleItem item = items.get(index);
            item.active = true;
            activeCount++;

            startBallAnimation(item);
        }
    }

    /**
     * 启动小球动画
     */
    private void startBallAnimation(final BubbleItem item) {
        // The ball starts at the bubble's centre with half the bubble's radius.
        ball = new Ball();
        ball.centerX = item.x;
        ball.centerY = item.y;
        ball.radius = item.radius * 0.5f;

        animating = true;

        // The end listener and the update listener are both attached to this x animator, so its
        // end drives cleanup and the level rise. The y animator runs for the same 1000 ms with a
        // bounce interpolator.
        ballAnimator = ObjectAnimator.ofFloat(ball, "x", ball.centerX, centerX);
        ballAnimator.setDuration(1000);
        ballAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(ball, "y", ball.centerY, centerY);
        yAnimator.setDuration(1000);
        yAnimator.setInterpolator(new BounceInterpolator());

        ballAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag and ball are cleared before the level rises, so the ball stops being
                // drawn as soon as its flight ends.
                animating = false;
                ball = null;
                advanceProgress();
            }
        });

        ballAnimator.start();
        yAnimator.start();

        ballAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    /**
     * 推进水位进度
     */
    private void advanceProgress() {
        // Each call adds 0.1 to the target, capped at 1, and animates from the currently drawn
        // level over 800 ms; from 0.3 the target becomes 0.4.
        targetProgress = Math.min(1.0f, targetProgress + 0.1f);
        progressAnimator = ValueAnimator.ofFloat(progress, targetProgress);
        progressAnimator.setDuration(800);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        waterPaint = new Paint();
        waterPaint.setAntiAlias(true);
        waterPaint.setStyle(Paint.Style.FILL);
        waterPaint.setColor(Color.parseColor("#FF6B35"));

        // 初始化泡泡数据：2个已点亮，3个未激活
        items = new ArrayList<>();
        // Bubbles 0 and 1 are worth 10 minutes and the rest 20, shown as "+20". Their coordinates
        // stay zero until onSizeChanged.
        for (int i = 0; i < 5; i++) {
            BubbleItem item = new BubbleItem();
            item.index = i;
            item.active = (i < 2);
            item.minutes = (i < 2) ? 10 : 20;
            items.add(item);
        }
        activeCount = 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The timer is drawn first, then the bubbles, then the ball, so the ball appears on top of
        // everything else.
        drawWaterTimer(canvas);
        drawBubbles(canvas);

        if (animating && ball != null) {
            drawBall(canvas);
        }
    }

    /**
     * 绘制中央水位计时器
     */
    private void drawWaterTimer(Canvas canvas) {
        // 绘制背景圆形
        fillPaint.setColor(Color.parseColor("#FFF5E6"));
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // 绘制水位
        float waterTop = centerY + radius - (2 * radius * progress);
        // The water top rises from the circle's bottom by the diameter times progress. With
        // centerY 300, radius 100 and progress 0.3, the top is 300 + 100 − 60 = 340.
        RectF waterRect = new RectF(centerX - radius, waterTop, centerX + radius, centerY + radius);

        Path clipPath = new Path();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // Clipping to the circle keeps the square water rectangle inside the round outline. The
        // save and restore pair limits the clip to this one rectangle.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRect(waterRect, waterPaint);
        canvas.restore();

        // 绘制时间文本
        textPaint.setTextSize(radius * 0.4f);
        // Both text sizes scale with the circle's radius.
        canvas.drawText("00:30:00", centerX, centerY - radius * 0.1f, textPaint);

        textPaint.setTextSize(radius * 0.2f);
        canvas.drawText("剩余免费时长", centerX, centerY + radius * 0.2f, textPaint);
    }

    /**
     * 绘制泡泡(已激活显示对勾，未激活显示分钟数)
     */
    private void drawBubbles(Canvas canvas) {
        for (BubbleItem item : items) {
            if (item.active) {
                // 已激活：填充背景
                fillPaint.setColor(Color.parseColor("#FFE4D6"));
                canvas.drawCircle(item.x, item.y, item.radius, fillPaint);

                // 对勾
                fillPaint.setColor(Color.parseColor("#FF6B35"));
                fillPaint.setStrokeWidth(item.radius * 0.1f);
                fillPaint.setStyle(Paint.Style.STROKE);
                float checkSize = item.radius * 0.4f;
                float halfX = 0.3f * checkSize;
                float halfY = 0.1f * checkSize;
                float offsetY = checkSize * 0.2f;
                // With a bubble radius of 30, checkSize is 12, so the first stroke runs from
                // (x−3.6, y) down to (x−1.2, y+2.4) and the second rises to (x+3.6, y−2.4).
                canvas.drawLine(item.x - halfX, item.y, item.x - halfY, item.y + offsetY, fillPaint);
                canvas.drawLine(item.x - halfY, item.y + offsetY, item.x + halfX, item.y - offsetY, fillPaint);
                // The style is set back to FILL so the next bubble's circle is filled rather than
                // outlined.
                fillPaint.setStyle(Paint.Style.FILL);
            } else {
                // 未激活：灰色
                fillPaint.setColor(Color.parseColor("#F5F5F5"));
                canvas.drawCircle(item.x, item.y, item.radius, fillPaint);

                // 文字
                textPaint.setTextSize(item.radius * 0.4f);
                textPaint.setColor(Color.parseColor("#666666"));
                canvas.drawText("+" + item.minutes, item.x, item.y - item.radius * 0.1f, textPaint);
                canvas.drawText("分钟", item.x, item.y + item.radius * 0.3f, textPaint);
            }
        }

        // Connectors are drawn after every bubble, so they lie over the bubble backgrounds.
        drawConnectors(canvas);
    }

    /**
     * 绘制已激活泡泡之间的连接线和中间圆点
     */
    private void drawConnectors(Canvas canvas) {
        fillPaint.setColor(Color.parseColor("#FF6B35"));
        fillPaint.setStrokeWidth(4f);
        fillPaint.setStyle(Paint.Style.STROKE);

        // Only neighbouring pairs are checked. A line runs from the right edge of the left bubble
        // to the left edge of the right one, with two 3 px dots placed 10 px either side of the
        // midpoint.
        for (int i = 0; i < items.size() - 1; i++) {
            BubbleItem item1 = items.get(i);
            BubbleItem item2 = items.get(i + 1);

            if (item1.active && item2.active) {
                canvas.drawLine(item1.x + item1.radius, item1.y, item2.x - item2.radius, item2.y, fillPaint);

                // 中间圆点
                float midX = (item1.x + item2.x) / 2f;
                float midY = (item1.y + item2.y) / 2f;
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(midX - 10f, midY, 3f, fillPaint);
                canvas.drawCircle(midX + 10f, midY, 3f, fillPaint);
                fillPaint.setStyle(Paint.Style.STROKE);
            }
        }
    }

    /**
     * 绘制小球
     */
    private void drawBall(Canvas canvas) {
        if (ball != null) {
            fillPaint.setColor(Color.parseColor("#FF6B35"));
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(ball.centerX, ball.centerY, ball.radius, fillPaint);

            // 水滴效果
            fillPaint.setColor(Color.parseColor("#80FF6B35"));
            canvas.drawCircle(ball.centerX, ball.centerY, ball.radius * 1.5f, fillPaint);
        }
    }

    /**
     * 设置水位进度
     */
    public void setProgress(float progress) {
        // The input is clamped to the range 0 to 1, so −0.5 becomes 0 and 2 becomes 1.
        this.targetProgress = Math.max(0f, Math.min(1f, progress));

        if (progressAnimator != null) {
            // A running level animation is cancelled so the new one starts from the level
            // currently drawn and the water moves without a jump.
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofFloat(this.progress, this.targetProgress);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BubbleAnimationView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h * 0.35f;

        // The bubble row sits at 70% of the height, below the timer circle centred at 35%.
        float bubbleTop = h * 0.7f;

        // 计算中央圆半径
        radius = Math.min(w, h) * 0.15f;

        // 计算泡泡位置和半径
        float bubbleRadius = radius * 0.3f;
        float bubbleSpacing = bubbleRadius * 1.5f;
        float totalWidth = (items.size() - 1) * bubbleSpacing;
        // Bubble i lands at centerX − 4·spacing + 2·spacing·i, so bubble 2 is centred. For a
        // 1000×1000 view: radius 150, bubble radius 45, spacing 67.5, giving x = 230, 365, 500,
        // 635, 770.
        float startX = centerX - totalWidth;

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            item.x = startX + i * bubbleSpacing * 2f;
            item.y = bubbleTop;
            item.radius = bubbleRadius;
        }
    }
}
