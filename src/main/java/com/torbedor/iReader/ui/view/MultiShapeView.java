/*
 * Draws a book cover as a circle or a rounded rectangle, stacking a placeholder layer
 * (coverBitmap) under the loaded image (bitmap), then a border and an optional tag on top. Each
 * bitmap is wrapped in a BitmapShader. updateImageShader and updateCoverShader recompute the
 * shared geometry (viewRect, contentRect, radii) from the current size, and call updateMatrices to
 * scale each shader so it covers contentRect. onDraw paints both layers with those shaders, using
 * fadeProgress to cross-fade from placeholder to image while startFadeAnimation runs. Layout and
 * size changes rerun both updates, so setters called before the view has a size take effect once
 * it is laid out.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.utils.Util;

public class MultiShapeView extends CoverView {


    private static final int UNSET_STATE = 0;
    private static final int UNSET_SHAPE = 0;
    private static final int UNSET_SCALE = 0;

    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    /**
     * An alias for SHAPE_RECT, so both values select the rounded-rectangle branch in onDraw and
     * the half-border inset in the shader updates; it is also the constructor's default shape.
     */
    public static final int SHAPE_ROUNDED_CORNER = SHAPE_RECT;
    private boolean showVipTag = false;
    private final static int defaultBorderColor = Color.parseColor("#40333333");

    /**
     * These three sizes are evaluated once, when the class is initialised, from the application
     * context; they place the tag at a fixed offset from contentRect's top-left corner.
     */
    private static int SHAPE_ROUND_RECT = Util.dipToPixel(PluginRely.getAppContext(), 24);//会员标签宽度
    private static int tagHeight = Util.dipToPixel(PluginRely.getAppContext(), 14);//会员标签高度
    private static int tagMargin = Util.dipToPixel(PluginRely.getAppContext(), 4);//margin

    private Rect tagBounds;
    private int shapeType;
    private int scaleMode;
    private int borderColor;
    private int fillColor;
    private int borderWidth;
    private boolean ready;
    private Paint borderPaint;
    private Context context;
    /**
     * Runs from 0 to 1 during a fade: the image is drawn with alpha fadeProgress*255 and the
     * placeholder with (1-fadeProgress)*255, e.g. 0.25 gives image 63 and placeholder 191.
     */
    private float fadeProgress = 0f;
    private ValueAnimator fadeAnimator;
    private Matrix imageMatrix;
    private Matrix coverMatrix;
    protected Bitmap bitmap;
    protected Shader imageShader;
    protected Paint imagePaint;
    protected Paint coverPaint;
    private Shader coverShader;
    private Bitmap coverBitmap;
    /**
     * viewRect is the full view bounds, used for the clip path and the rectangle border;
     * contentRect is the inset area that both bitmaps are scaled to cover.
     */
    private RectF viewRect;
    protected RectF contentRect;
    private boolean isAnimating = false;

    //圆角半径
    private float cornerRadius;


    private float borderRadius;
    private Path clipPath;
    private float innerRadius;
    private float[] cornerRadii;
    private PaintFlagsDrawFilter drawFilter;
    private Rect clipBounds;
    private int pendingSize;
    private BookEvent bookEvent;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index. Border colour and width default to 0, so no border is
        // visible unless they are set.
        TypedArray attributes = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.MultiShapeView, defStyle, 0);
        this.context = context;
        this.borderColor = attributes.getColor(0, UNSET_STATE);// 0透明
        this.fillColor = attributes.getColor(2, defaultBorderColor);
        this.borderWidth = attributes.getDimensionPixelSize(1, UNSET_STATE);
        this.shapeType = attributes.getInteger(4, SHAPE_ROUNDED_CORNER);
        this.cornerRadius = attributes.getDimensionPixelSize(3, 0);
        attributes.recycle();

        // Must run after the attributes are read, because the border paint takes borderColor and
        // borderWidth from them.
        initPaints();
    }

    private void initPaints() {
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        contentRect = new RectF();
        viewRect = new RectF();

        clipPath = new Path();
        cornerRadii = new float[8];
        imageMatrix = new Matrix();
        coverMatrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        clipBounds = new Rect();
        tagBounds = new Rect();
    }

    /**
     * Path.addRoundRect reads eight values, an x and a y radius for each of the four corners.
     * setCornerRadius is the only caller here, so until it runs the clip path is built with zero
     * radii.
     */
    private void fillCornerRadii(float cornerRadius) {
        cornerRadii[7] = cornerRadius;
        cornerRadii[6] = cornerRadius;
        cornerRadii[5] = cornerRadius;
        cornerRadii[4] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[0] = cornerRadius;
    }

    /**
     * Called last in onDraw, so the tag sits above both layers and the border. The drawable is
     * fetched on every draw, and nothing is drawn while showVipTag is false.
     */
    private void drawVipTag(Canvas canvas) {
        Drawable tag = PluginRely.getAppContext().getResources().getDrawable(com.dj.cihuai.R.drawable.icon_main_vip_tag);
        if (tag != null && showVipTag) {
            tagBounds.set((int) (contentRect.left + tagMargin), (int) (contentRect.top + tagMargin),
                    (int) (contentRect.left + tagMargin + SHAPE_ROUND_RECT), (int) (contentRect.top + tagMargin + tagHeight));
            tag.setBounds(tagBounds);
            tag.draw(canvas);
        }
    }

    /**
     * Rebuilds the placeholder shader and the shared geometry. It returns early without touching
     * anything when there is no placeholder bitmap.
     */
    private void updateCoverShader() {
        if (coverBitmap == null) {
            return;
        }
        coverShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(coverShader);
        viewRect.set(0, 0, getWidth(), getHeight());
        // For a 100x100 view with borderWidth 4 this gives 48; the stroke is centred on that
        // radius, so it covers 46 to 50.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
        // This path is used for clipping in onDraw only when cornerRadius is above 0.
        clipPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CW);

        if (shapeType == SHAPE_CIRCLE) {
            contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        } else if (shapeType == SHAPE_RECT) {
            // The inset is half the border width, using integer division (3 gives 1). The
            // rectangle border stroke is centred on viewRect's edge, so its inner half meets this
            // inset.
            contentRect.set(borderWidth / 2, borderWidth / 2, viewRect.width() - borderWidth / 2, viewRect.height() - borderWidth / 2);//圆角  矩形
        }
        // Used as the radius of both bitmap circles; for the 100x100, width-4 example, contentRect
        // spans 4 to 96 and this is 46, exactly the stroke's inner edge.
        innerRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);
        updateMatrices();
        invalidate();
    }

    /**
     * Same geometry rebuild as updateCoverShader, but for the loaded image. Both end in
     * updateMatrices, which refits both shaders, so calling either one refreshes both matrices.
     */
    private void updateImageShader() {
        if (bitmap == null) {
            return;
        }
        imageShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);
        viewRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
        clipPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CW);

        if (shapeType == SHAPE_CIRCLE) {
            contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        } else if (shapeType == SHAPE_RECT) {
            contentRect.set(borderWidth / 2, borderWidth / 2, viewRect.width() - borderWidth / 2, viewRect.height() - borderWidth / 2);//圆角  矩形
        }
        innerRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);
        updateMatrices();
        invalidate();
    }


    /**
     * Drops only the image layer. The placeholder layer stays, so it shows again on the next draw.
     */
    @Override
    public void clearBitmap() {
        bitmap = null;
        imageShader = null;
        imagePaint.setShader(null);
        invalidate();
        super.clearBitmap();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Cancelling fires the cancel listener, which sets fadeProgress to 1; the reset to 0 below
     * runs afterwards and wins.
     */
    public void cancelAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        fadeProgress = 0f;
    }

    public void setCoverDrawable(Drawable coverDrawable) {
        coverBitmap = drawableToBitmap(coverDrawable);
        updateCoverShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }


    public void setBorderRadius(int rectRadius) {
        if (rectRadius == borderRadius)
            return;
        borderRadius = rectRadius;
        updateImageShader();
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
        updateCoverShader();
    }

    /**
     * Tints both layers. setPressed(false) later sets both filters to null, which removes this
     * filter as well.
     */
    public void applyColorFilter(ColorFilter cf) {
        imagePaint.setColorFilter(cf);
        coverPaint.setColorFilter(cf);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }
        this.fillColor = fillColor;
    }

    /**
     * Changes the stroke, then recomputes contentRect, borderRadius and both shader offsets, which
     * include borderWidth.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(this.borderWidth);
        updateImageShader();
    }

    public int getShapeType() {
        return shapeType;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    /**
     * Only the value 1 changes the fit, and only for the image layer; any other value centres the
     * image vertically.
     */
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        updateImageShader();
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        updateImageShader();
    }

    /**
     * A one-second linear 0-to-1 fade. Each frame copies the animated fraction into fadeProgress
     * and redraws; both end and cancel clear isAnimating and remove the background drawable.
     */
    public void startFadeAnimation() {
        cancelAnimation();

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(1000);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                setBackgroundDrawable(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
                // A cancelled fade snaps to the fully shown image rather than leaving it partly
                // transparent.
                fadeProgress = 1f;
                setBackgroundDrawable(null);
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });

        fadeAnimator.start();
    }


    public void setShowVipTag(boolean showVipTag) {
        this.showVipTag = showVipTag;
        this.invalidate();
    }

    /**
     * A resource id of 0 skips loading. If loading throws, the previous bitmap is kept; the
     * shaders are refreshed in either case.
     */
    public void setBitmapResource(int resid) {
        if (resid != UNSET_SHAPE) {
            try {
                Drawable bitmapDrawable = context.getResources().getDrawable(resid);
                bitmap = drawableToBitmap(bitmapDrawable);
            } catch (Exception e) {
                String warning = "Unable to find resource: " + resid;
            }
        }
        updateImageShader();
    }

    /**
     * Besides storing the radius used by drawRoundRect, this fills cornerRadii, which the clip
     * path is built from.
     */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        fillCornerRadii(cornerRadius);
        updateImageShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** 图片加载前显示的占位图 */
    public void setDefaultDrawable(Drawable drawable) {
        setCoverDrawable(drawable);
    }

    /** 条目的埋点数据 */
    public void setModel(BookEvent model) {
        this.bookEvent = model;
    }

    public BookEvent getBookEvent() {
        return bookEvent;
    }

    /** 复用前清掉上一本书的图片和占位图 */
    public void reset() {
        cancelAnimation();
        coverBitmap = null;
        coverShader = null;
        coverPaint.setShader(null);
        // clearBitmap also clears the image shader and calls the superclass version.
        clearBitmap();
    }

    public void setForegroundDrawable(Drawable drawable) {
        coverBitmap = drawableToBitmap(drawable);
        updateCoverShader();
    }

    @Override
    public void setBitmap(Bitmap bm) {
        // The given bitmap goes into the placeholder layer through setCoverBitmap, not the image
        // layer; the image layer is left as it was.
        super.setBitmap(bm);
        setCoverBitmap(bm);
    }

    @Override
    public void setBitmapAnimated(Bitmap bm, boolean animate) {
        bitmap = bm;
        updateImageShader();

        // A second animated call while a fade is already running does not restart it; it takes the
        // else branch, and the running animator's next update overwrites fadeProgress again.
        if (animate && !isAnimating) {
            startFadeAnimation();
        } else {
            // The rectangle branch of onDraw draws the image at fadeProgress*255 whether or not a
            // fade is running, so setting 1 here is what makes an instant image fully opaque.
            fadeProgress = 1f;
        }
    }

    @Override
    public void setBitmapInstant(Bitmap bm) {
        setBitmapAnimated(bm, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here triggers the cancel listener, which sets fadeProgress to 1 and removes
        // the background, so the image is fully shown if the view is attached again.
        if (isAnimating && fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clips to the rounded path only when a corner radius is set; with a radius of 0 nothing
        // is clipped.
        if (cornerRadius > 0) {
            canvas.clipPath(clipPath);
        }
        // Turns on bitmap filtering and anti-aliasing for shader drawing on this canvas.
        canvas.setDrawFilter(drawFilter);
        if (shapeType == SHAPE_CIRCLE) {
            if (coverBitmap != null) {
                if (bitmap != null && isAnimating) {
                    // The placeholder fades out only while an image exists and the fade is
                    // running; otherwise it is fully opaque.
                    float alpha = (1.0f - fadeProgress) * 255.0f;
                    coverPaint.setAlpha((int) alpha);
                } else {
                    coverPaint.setAlpha(255);
                }
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, coverPaint);
            }

            if (bitmap != null) {
                if (isAnimating) {
                    imagePaint.setAlpha((int) (fadeProgress * 255));
                } else {
                    imagePaint.setAlpha(255);
                }
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, imagePaint);
            }

            // Drawn after both layers so the stroke sits on top of their edges.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        } else if (shapeType == SHAPE_RECT) {//圆角矩形

            if (coverBitmap != null) {
                if (bitmap != null && isAnimating) {
                    float alpha = (1.0f - fadeProgress) * 255.0f;
                    coverPaint.setAlpha((int) alpha);
                }
                canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, coverPaint);
            }

            if (bitmap != null) {
                // The alpha comes from fadeProgress even when no fade is running; see
                // setBitmapAnimated.
                imagePaint.setAlpha((int) (fadeProgress * 255));
                canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, imagePaint);
            }

            // The border uses the full viewRect, so half of the stroke lies outside the view
            // bounds.
            canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, borderPaint);
        }
        drawVipTag(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view now has its final bounds, so getWidth and getHeight used in the updates are
        // valid; the updates rerun on every layout.
        updateImageShader();
        updateCoverShader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits both layers to the new size; the later onLayout pass recomputes them again.
        updateImageShader();
        updateCoverShader();
    }

    /**
     * Scales each bitmap uniformly so it covers contentRect, then centres it along the axis that
     * overflows.
     */
    private void updateMatrices() {
        imageMatrix.set(null);
        coverMatrix.set(null);
        imageMatrix.reset();
        coverMatrix.reset();

        // the offsets are shared: the cover keeps whichever offset its own fit does not recompute
        float dx = 0;
        float dy = 0;

        if (bitmap != null) {
            float scale;

            // Compares aspect ratios by cross-multiplying. For a 200x300 bitmap in a 100x100 area,
            // 20000 is not greater than 30000, so scale is 100/200 = 0.5 and dy is (100 - 150) *
            // 0.5 = -25, centring the 150-high image vertically.
            if (bitmap.getWidth() * contentRect.height() > contentRect.width() * bitmap.getHeight()) {
                scale = contentRect.height() / (float) bitmap.getHeight();
                dx = (contentRect.width() - bitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = contentRect.width() / (float) bitmap.getWidth();
                dy = (contentRect.height() - bitmap.getHeight() * scale) * 0.5f;
            }


            if (imageShader != null) {
                imageMatrix.setScale(scale, scale);
                // scale mode 1 keeps the image aligned to the top
                if (scaleMode == 1) {
                    dy = 0;
                }
                // Adding 0.5 before the int cast rounds the offset, e.g. -25 becomes (int)(-24.5)
                // = -24. borderWidth is then added so the bitmap starts at the content inset.
                imageMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
                imageShader.setLocalMatrix(imageMatrix);
            }
        }

        if (coverBitmap != null) {
            float scale;

            if (coverBitmap.getWidth() * contentRect.height() > contentRect.width() * coverBitmap.getHeight()) {
                scale = contentRect.height() / (float) coverBitmap.getHeight();
                dx = (contentRect.width() - coverBitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = contentRect.width() / (float) coverBitmap.getWidth();
                dy = (contentRect.height() - coverBitmap.getHeight() * scale) * 0.5f;
            }

            if (coverShader != null) {
                coverMatrix.setScale(scale, scale);
                // The same rounding and border offset as the image, so both layers line up when
                // their bitmaps have the same size.
                coverMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
                coverShader.setLocalMatrix(coverMatrix);
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            // While pressed, both layers are tinted with the pressed colour using SRC_ATOP, so
            // only the bitmap pixels are coloured. Releasing sets both filters to null.
            imagePaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.dj.cihuai.R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            coverPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.dj.cihuai.R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
        } else {
            imagePaint.setColorFilter(null);
            coverPaint.setColorFilter(null);
        }
        invalidate();
    }


}
