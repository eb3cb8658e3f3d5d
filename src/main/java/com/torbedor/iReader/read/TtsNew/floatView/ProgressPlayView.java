/*
 * Draws a circular cover control made of three parts: an optional progress ring (a faint track
 * plus a brighter arc), a bitmap icon clipped to a disc, and a grey disc that stands in when no
 * usable icon is set. Every icon change goes through updateShader, which recomputes the bounds
 * from size and padding, centres the bitmap through a shader matrix and makes it fully opaque.
 * Layout and size changes call updateShader again so the centring follows the view. setPlaying
 * chooses between a pause icon with no ring and a continue icon with the ring. startLoading and
 * stopLoading spin and reset the whole view.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class ProgressPlayView extends CoverView {
    /**
     * Shared template for every paint; createPaint copies it instead of changing it, so paints
     * differ only by what initPaints sets afterwards.
     */
    private static final Paint basePaint = new Paint();

    private static final int ANIM_DURATION = 500; // 动画时长
    // 使用固定的dp值作为基础,不随窗口大小变化
    private static final int STROKE_WIDTH = Util.dipToPixel2(2);

    private RectF bounds, arcBounds;
    private Rect viewRect;
    protected Paint placeholderPaint, progressPaint, trackPaint, bitmapPaint;
    /**
     * Sweep of the progress arc in whole degrees, 0 to 360, set only through setProgress.
     */
    private int progressAngle;


    private Matrix shaderMatrix;

    // 动画相关字段
    private ObjectAnimator rotateAnimator;
    /**
     * When false, onDraw skips both the track and the progress arc.
     */
    private boolean isProgressVisible;
    private Bitmap icon;

    /**
     * initPaints runs at each level of the constructor chain, so it must stay safe to repeat; the
     * objects from its last run are the ones kept.
     */
    public ProgressPlayView(Context context) {
        this(context, null);
        initPaints();
    }

    public ProgressPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ProgressPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bitmapPaint = createPaint(Paint.ANTI_ALIAS_FLAG);

        placeholderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        // 创建并配置进度条画笔
        progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);  // 设置为描边模式,只绘制边框
        progressPaint.setStrokeWidth(STROKE_WIDTH);  // 设置描边宽度为2dp
        progressPaint.setColor(0xCCFFFFFF);  // 设置为白色半透明(CC表示80%不透明度)
        progressPaint.setStrokeCap(Paint.Cap.ROUND);  // 设置画笔末端为圆角

        // 创建并配置轨道画笔
        trackPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);  // 设置为描边模式
        trackPaint.setStrokeWidth(STROKE_WIDTH);  // 设置描边宽度为2dp
        trackPaint.setColor(0x33FFFFFF);  // 设置为白色半透明(33表示20%不透明度)

        // 初始化矩形对象
        viewRect = new Rect();
        // Both fields point to one RectF, so the inset written for arcBounds in updateBounds is
        // also what bounds holds afterwards when the disc is drawn and the radius is computed.
        arcBounds = bounds = new RectF();

        // 设置占位图画笔颜色为深灰色
        placeholderPaint.setColor(Color.parseColor("#5F5F5F"));

        // 初始化矩阵对象,用于后续变换
        shaderMatrix = new Matrix();
    }

    private void invalidateCanvas() {
        invalidate();
    }

    /**
     * 更新图标和占位背景透明度
     *
     * @param progress 进度值(0-1)
     */
    private void updateAlpha(float progress) {
        // 设置占位面板透明度,进度越大越透明
        placeholderPaint.setAlpha((int) ((1f - progress) * 255));
        // 设置图标透明度,进度越大越不透明
        bitmapPaint.setAlpha((int) (progress * 255));
        // Redraw so the new alphas apply; for example progress 0.5 gives (int)127.5 = 127 to both
        // paints, and progress 1 gives the placeholder 0 and the icon 255.
        invalidate();
    }

    /**
     * Recomputes the rects from the current size and padding; for example a 100x100 view with no
     * padding and a 6 px stroke yields 3..97 on both axes, so the stroke is centred on that line
     * and stays inside the view.
     */
    private void updateBounds() {

        // 设置视图矩形区域
        viewRect.set(0, 0, getWidth(), getHeight());
        // 设置内容边界矩形区域，考虑内边距
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        // 设置圆弧绘制的边界矩形,各边向内收缩半个描边宽度
        arcBounds.set(
                bounds.left + STROKE_WIDTH / 2f,
                bounds.top + STROKE_WIDTH / 2f,
                bounds.right - STROKE_WIDTH / 2f,
                bounds.bottom - STROKE_WIDTH / 2f);
    }

    /**
     * Shows the ring and swaps in the continue-play bitmap, which is decoded again on each call.
     */
    private void showContinueIcon() {
        // 显示进度条
        isProgressVisible = true;

        // 显示继续播放图标
        icon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_continue_play
        );
        updateShader();
    }

    /**
     * Must run after any icon or size change; the bounds are refreshed first even when there is no
     * icon, and a new shader is built only when an icon exists.
     */
    private void updateShader() {
        updateBounds();
        if (icon == null)
            return;
        BitmapShader shader = new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        shaderMatrix.set(null);
        shaderMatrix.reset();
        if (icon != null) {
            // Centres the bitmap in the view; for example a 60 px icon in a 100 px wide view is
            // shifted by 20 px. CLAMP repeats the edge pixels outside the bitmap, but drawIcon
            // paints only inside its disc.
            shaderMatrix.postTranslate(
                    (viewRect.width() - icon.getWidth()) / 2f,
                    (viewRect.height() - icon.getHeight()) / 2f);
            shader.setLocalMatrix(shaderMatrix);
        }
        // Any icon set through here becomes fully opaque, and the placeholder paint becomes fully
        // transparent.
        updateAlpha(1.0f);
    }

    private void showPlayingState() {
        // 播放状态下不显示进度条
        isProgressVisible = false;
        showPauseIcon();
    }

    /**
     * 绘制中心图标
     *
     * @param canvas 画布
     */
    private void drawIcon(Canvas canvas) {
        // 如果图标为空或已回收,直接返回
        if (icon == null || icon.isRecycled())
            return;
        canvas.save();
        // Filling a circle with the shader paint clips the bitmap to a disc of getRadius around
        // the centre of bounds.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), getRadius(), bitmapPaint);
        canvas.restore();
    }

    /**
     * 绘制进度条圆弧
     *
     * @param canvas 画布
     */
    private void drawProgressArc(Canvas canvas) {
        // 如果进度条不可见,直接返回
        if (!isProgressVisible) return;
        // 绘制背景轨道圆弧
        // 从进度末端开始,顺时针绘制剩余部分(360-progressAngle)
        canvas.drawArc(arcBounds, progressAngle - 90, 360 - progressAngle, false, trackPaint);

        // 绘制进度圆弧
        // 从上方(-90度)开始,顺时针绘制当前进度(progressAngle)
        canvas.drawArc(arcBounds, -90, progressAngle, false, progressPaint);
    }

    private float getRadius() {
        // Because the shared rect is already inset by half a stroke, a width of 94 with a 6 px
        // stroke gives 47 - 3 = 44 px; the placeholder disc uses the same radius.
        return bounds.width() / 2f - STROKE_WIDTH / 2f;
    }

    /**
     * 绘制占位图形
     *
     * @param canvas 画布
     */
    private void drawPlaceholder(Canvas canvas) {
        // 绘制占位图形时考虑进度条宽度,确保圆形不与进度条重叠
        canvas.drawCircle(viewRect.centerX(), bounds.centerY(), getRadius(), placeholderPaint);
    }

    /**
     * 暂停处理
     */
    @Override
    public void onPlayPaused() {
        // 显示暂停图标
        showPauseIcon();
    }


    /**
     * 设置进度条显示的进度值
     * @param progress 进度值,范围0-100
     */
    public void setProgress(float progress) {
        // 确保progress在0-100范围内
        if (progress < 0) progress = 0;
        else if (progress > 100) progress = 100;
        
        // 将0-100的进度值转换为0-360的角度值
        int target = (int) (progress / 100 * 360);
        
        // 只有在角度发生变化时才重绘,避免不必要的绘制操作
        if (target != progressAngle) {
            // The input is clamped to 0..100 and then truncated to degrees, so 25 gives 90 and
            // 33.4 gives (int)120.24 = 120. With the ring shown, 90 draws the arc from the top
            // (-90) to three o'clock and the track over the remaining 270 degrees starting at 0.
            // postInvalidate allows this call from threads other than the UI thread.
            progressAngle = target;
            postInvalidate();
        }
    }

    /**
     * 开始loading动画
     */
    public void startLoading() {
        // 创建或重用旋转动画对象
        if (rotateAnimator == null) {
            // 创建从0度到360度的旋转动画
            rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            // 设置动画重复次数为无限循环
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            // 设置动画重复模式为重新开始
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // 设置动画插值器为线性插值器
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // 设置动画持续时间
            rotateAnimator.setDuration(ANIM_DURATION);
        }
        // 隐藏进度条
        isProgressVisible = false;
        // 设置loading图标
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_float_loading);
        // Loading hides the ring and uses the loading bitmap; the reused animator turns this whole
        // view, ring and disc included, once every ANIM_DURATION ms.
        updateShader();
        // 如果动画没有在运行,则启动动画
        if (!rotateAnimator.isRunning()) {
            // The guard keeps repeated startLoading calls from restarting the spin at 0 degrees.
            rotateAnimator.start();
        }
    }

    /**
     * 停止loading动画
     */
    public void stopLoading() {
        // 如果旋转动画对象存在且正在运行,则停止动画
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // cancel leaves the view at whatever angle it had reached, which is why the rotation
            // is set back to 0 explicitly below.
            rotateAnimator.cancel();
        }
        // 清除所有动画效果
        this.clearAnimation();
        // 重置旋转角度为0度
        setRotation(0);
    }

    public Paint createPaint(int flags) {
        Paint paint = new Paint(basePaint);
        // setFlags replaces the copied flags, so the result has exactly the given flags plus
        // dithering.
        paint.setFlags(flags | Paint.DITHER_FLAG);
        return paint;
    }

    public void redraw() {
        invalidateCanvas();
    }

    @Override
    public void showPauseIcon() {
        // 显示暂停图标
        icon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_continue_pause
        );
        updateShader();
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        // 设置bitmap为显示的ICON,并更新着色器效果
        this.icon = bitmap;
        updateShader();
    }

    public void setPlaying(boolean isPlaying) {

        // true leads to no ring and the pause icon; false leads to the ring and the continue-play
        // icon.
        if (isPlaying)
            showPlayingState();
        else
            showContinueIcon();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // 绘制进度条
        drawProgressArc(canvas);
        // 绘制占位图形(图标为空时)
        if (icon == null || icon.isRecycled()) {
            // The placeholder is drawn only when the icon is missing or recycled, which are the
            // same cases where drawIcon returns early, so at most one disc is drawn on top of the
            // ring.
            drawPlaceholder(canvas);
        }
        
        // 绘制图标
        drawIcon(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The centring translation depends on the view size, so the shader is rebuilt on every
        // layout pass.
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }
}
