/*
 * Draws a round book cover that can spin, with a thin ring around it whose arc shows reading
 * progress. setIcon builds a BitmapShader from the bitmap, and onDraw scales, centres and turns
 * that shader each frame so the image fills the inner circle; with no bitmap a light grey disc is
 * drawn instead. setPlaying starts or stops a ValueAnimator that keeps writing the angle into
 * rotation, and updateAlpha stores the progress that becomes the arc's sweep. The animator is
 * cancelled when the view leaves the window.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 悬浮窗里的圆形封面：播放时转动，外圈画朗读进度
 */
public class PlayRotateView extends View {

    /**
     * Milliseconds for one full turn, used as the animator's duration, so the cover turns once
     * every 10 seconds.
     */
    private static final int ROTATE_DURATION = 10000;

    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private Bitmap icon;
    private BitmapShader shader;
    /** 进度 0..100 */
    private float progress;
    /**
     * Current angle in degrees, kept in [0, 360) by the update listener; it survives stop and
     * start, so a new animator resumes from where the last one left off.
     */
    private float rotation;
    /**
     * Non-null only while turning: startRotate returns early when it is set, and stopLoading
     * cancels it and clears it.
     */
    private ValueAnimator rotateAnimator;

    public PlayRotateView(Context context) {
        this(context, null);
    }

    public PlayRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF6A3D);
        placeholderPaint.setColor(Color.LTGRAY);
    }

    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
        // CLAMP stretches edge pixels instead of tiling; onDraw scales the image so its shorter
        // side covers the circle, so the clamped edges never fall inside the drawn disc.
        shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(shader);
        setTag(bitmap == null ? "" : "cover");
        invalidate();
    }

    /**
     * 没有封面时画默认底色
     */
    public void showPauseIcon() {
        setIcon(null);
    }

    /**
     * 调用方在播放中传 false、在暂停和加载中传 true：false 时封面转动
     */
    public void setPlaying(boolean paused) {
        if (paused) {
            stopLoading();
        } else {
            startRotate();
        }
    }

    /**
     * 朗读进度（0..100），画在外圈
     */
    public void updateAlpha(float progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0, because onDraw multiplies it by
        // 3.6 to get degrees and anything above 100 would overrun the full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * 停止转动
     */
    public void stopLoading() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    private void startRotate() {
        if (rotateAnimator != null) {
            return;
        }
        // Starts from the current angle, so after a stop at 90 degrees the next turn runs 90 to
        // 450 and the cover does not jump back to 0.
        rotateAnimator = ValueAnimator.ofFloat(rotation, rotation + 360f);
        rotateAnimator.setDuration(ROTATE_DURATION);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Modulo keeps the stored angle under 360: the animated value 450 is stored as 90.
                rotation = (Float) animation.getAnimatedValue() % 360f;
                invalidate();
            }
        });
        rotateAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinitely repeating animator so it does not keep invalidating a view that
        // is no longer attached.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // Leaves one stroke width of margin so the ring, whose stroke is centred on radius, stays
        // inside the view; a 48x48 view at density 2 has stroke 4, radius 20 and cover radius 16.
        float radius = Math.min(cx, cy) - stroke;
        // Nothing fits, for example before layout when width and height are still 0.
        if (radius <= 0) {
            return;
        }
        float coverRadius = radius - stroke;
        // A recycled bitmap cannot be drawn, so that case falls back to the placeholder disc like
        // a missing cover.
        if (shader != null && icon != null && !icon.isRecycled()) {
            // Scales the shorter side to the cover diameter: a 200x300 bitmap with cover radius 16
            // gets 32/200 = 0.16 and becomes 32x48.
            float scale = 2 * coverRadius / Math.min(icon.getWidth(), icon.getHeight());
            shaderMatrix.reset();
            shaderMatrix.setScale(scale, scale);
            // Scale first, then centre the scaled image on the view centre, then turn it about
            // that centre; each post step applies after the previous ones, so this order matters.
            shaderMatrix.postTranslate(cx - icon.getWidth() * scale / 2, cy - icon.getHeight() * scale / 2);
            shaderMatrix.postRotate(rotation, cx, cy);
            shader.setLocalMatrix(shaderMatrix);
            canvas.drawCircle(cx, cy, coverRadius, coverPaint);
        } else {
            canvas.drawCircle(cx, cy, coverRadius, placeholderPaint);
        }
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringRect, ringPaint);
        if (progress > 0) {
            // Starts at -90 degrees, the top, and runs clockwise; progress 25 gives a 90-degree
            // sweep.
            canvas.drawArc(ringRect, -90, progress * 3.6f, false, progressPaint);
        }
    }
}
