/*
 * Shows one bitmap that the user drags and pinch-zooms against a crop frame, and animates it
 * between a target point and scale set by the caller and a frame-covering scale. setImageBitmap
 * marks layout stale and onMeasure stores the view size. onLayout then calls layoutImage, which
 * derives minScale from frameRect and places the image center. onDraw translates and scales the
 * canvas by imageX, imageY and currentScale, fields that onTouchEvent and ImageAnimation both
 * write. setFrameRect must precede the first layout.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 上传头像ImageView控件
 */
@SuppressLint("NewApi")
public class UploadIconImageView extends ImageView {

    /**
     * Values stored in touchMode: DRAG when the first finger goes down, ZOOM once a second finger
     * lands more than 10 pixels away, NONE after release.
     */
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCROLL = 2;
    /**
     * Bit flags returned by both computeEdgeFlags overloads; those methods write the raw numbers
     * 8, 0x10, 1 and 2, so these constants must keep matching them.
     */
    private static final int EDGE_BOTTOM = 16;
    private static final int EDGE_TOP = 8;
    private static final int MODE_ZOOM = 3;
    private static final int EDGE_LEFT = 1;
    private static final int MODE_NONE = 0;
    private static final int EDGE_RIGHT = 2;
    /**
     * The drawable actually measured, laid out and drawn; getDrawable returns this field rather
     * than ImageView's own.
     */
    private BitmapDrawable imageDrawable;
    private int viewWidth;
    /**
     * Half the intrinsic size, rounded, so the drawable bounds run from minus to plus these values
     * around the canvas origin.
     */
    private int halfDrawableWidth;
    private int halfDrawableHeight;
    /**
     * Center of frameRect, the resting position of the image center.
     */
    private float imageCenterX;
    private float imageCenterY;
    private ColorFilter colorFilter;
    private NinePatch ninePatch;
    private int viewHeight;
    private Rect shadowRect;
    /**
     * Float copies of frameRect's edges, refreshed by updateFrameBounds and read by the
     * no-argument computeEdgeFlags and the release snap.
     */
    private float frameLeft;
    private float frameRight;
    private float frameBottom;
    private float frameTop;
    private Rect frameRect;
    private Rect viewRect;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Finger spacing in pixels when the second pointer went down; the divisor of the pinch scale.
     */
    private float initialSpacing;
    private Paint backgroundPaint;
    private long doubleTapDeadline;
    /**
     * Cap on the settled scale, as a multiple of minScale, applied when a pinch is released; for
     * example, minScale 0.5 caps it at 2.0.
     */
    float maxZoomRatio = 4F;
    /**
     * Reused for every transition; each start calls resetState and setAnimationType first so the
     * previous type and drag offsets do not carry over.
     */
    ImageAnimation imageAnimation = new ImageAnimation();
    /**
     * When true, onLayout animates from the target into the frame instead of snapping to the
     * target.
     */
    private boolean animateOnLayout = false;
    /**
     * Stops a layout pass that happens during the show animation from restarting it.
     */
    private boolean animating = false;
    /**
     * Lets the bookkeeping that follows a restore animation run once; the animation listener
     * clears it.
     */
    private boolean autoResizeEnabled = true;
    /**
     * Set after a restore animation so the next layout uses fullScreenScale; onLayout clears it.
     */
    private boolean fitted = false;
    /**
     * False makes layoutImage recompute scale and position; it is cleared by a new bitmap, an
     * orientation change and detaching.
     */
    private boolean layoutDone = false;
    private boolean moved = false;
    /**
     * Set when onImageViewShow is reported; the next layoutImage consumes it and recomputes
     * baseScale from shadowRect.
     */
    private boolean pendingShowNotify = false;
    /**
     * True from a finger down until 500 ms pass, the finger moves more than 10dp, or another
     * action arrives; an up while true counts as a tap.
     */
    private boolean tapPending = false;
    /**
     * Ensures the target center is copied into imageX and imageY only on the first layout.
     */
    private boolean targetApplied = false;

    private int touchMode = MODE_NONE; //0普通模式，1 drag， 2 scroll ,3 zoom
    /**
     * Reused buffer for getLocationInWindow, so touch moves do not allocate.
     */
    private int[] windowLocation = new int[2];
    /**
     * Previous finger position, used to compute per-move deltas while dragging.
     */
    private PointF lastTouchPoint = new PointF();
    private PointF tapDownPoint = new PointF();
    /**
     * Pointer positions from the previous pinch event; the angle between their line and the
     * current line feeds dragOffsetY.
     */
    private PointF pinchPointA = new PointF();
    private PointF pinchPointB = new PointF();

    /**
     * imageAlpha applies to the drawable, while overlayAlpha is the ceiling for the background
     * paint alpha.
     */
    private int imageAlpha = 255;
    private int overlayAlpha = 255;
    /**
     * Point the image center moves to on dismiss and starts from on show; the boxed values are
     * auto-unboxed wherever they are assigned to float fields.
     */
    private Float targetX = Float.valueOf(0.0F);
    private Float targetY = Float.valueOf(0.0F);
    /**
     * Scale that fits the size recorded in scaledWidth and scaledHeight into the padded view;
     * onLayout uses it while fitted is set.
     */
    private float fullScreenScale = 1.0F;
    /**
     * Image center in view coordinates, applied as the canvas translation in onDraw.
     */
    private float imageX = 0.0F;
    private float imageY = 0.0F;
    private ImageStateListener listener = null;
    /**
     * Last orientation seen by layoutImage; -1 makes the first call record one.
     */
    private int orientation = -1;
    /**
     * Scale at the target position; the background is fully transparent at or below it.
     */
    private float baseScale = 1.0F;
    private float currentScale = 1.0F;
    /**
     * Multiplier on drag deltas while the top or bottom edge is inside the view, so the image
     * resists being pulled further.
     */
    private float edgeDragFactor = 0.5F;
    /**
     * Endpoints the running ImageAnimation interpolates between; each caller sets them before
     * startAnimation.
     */
    private float animEndX = 0.0F;
    private float animEndY = 0.0F;
    private float animEndScale = 0.0F;
    /**
     * Accumulates the signed angle in degrees between successive pinch lines; ImageAnimation eases
     * it toward its target offset.
     */
    private float dragOffsetY = 0.0F;
    /**
     * Negative until layoutImage computes the frame-covering scale; onDraw, touch handling and
     * resetImage all compare against it.
     */
    private float minScale = -1F;
    private float animStartX = 0.0F;
    private float animStartY = 0.0F;
    private float animStartScale = 0.0F;
    /**
     * currentScale when the current pinch began; the pinch multiplies it by the spacing ratio.
     */
    private float pinchStartScale = 1.0F;
    /**
     * Image size in pixels at the end of the first restore animation, later passed to
     * computeFullScale.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;

    /**
     * Inflation constructor; initPaint prepares the paints before any bitmap is assigned.
     */
    public UploadIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Sets an EDGE flag for each side where the scaled image edge has come inside the padded view
     * bounds (offset by the window location) and the finger is still moving that way. For example,
     * EDGE_TOP is set when the top edge is below the padding and the finger moves down. It reads
     * lastTouchPoint, so it must run before that point is updated for this event.
     */
    private int computeEdgeFlags(MotionEvent event) {
        float displayWidth = currentScale * getDrawableWidth();
        float displayHeight = currentScale * getDrawableHeight();
        getLocationInWindow(windowLocation);
        int flags = 0;
        if (imageY - displayHeight / 2.0F > (float) (getPaddingTop() + windowLocation[1]) && event.getY() - lastTouchPoint.y > 0.0F)
            flags = 8;
        if (imageY + displayHeight / 2.0F < (float) (-getPaddingBottom() + (windowLocation[1] + viewHeight)) && event.getY() - lastTouchPoint.y < 0.0F)
            flags |= 0x10;
        if (imageX - displayWidth / 2.0F > (float) (getPaddingLeft() + windowLocation[0]) && event.getX() - lastTouchPoint.x > 0.0F)
            flags |= 1;
        if (imageX + displayWidth / 2.0F < (float) (-getPaddingRight() + (windowLocation[0] + viewWidth)) && event.getX() - lastTouchPoint.x < 0.0F)
            flags |= 2;
        return flags;
    }

    /**
     * Black background paint whose alpha onDraw varies; the draw filter adds the anti-alias and
     * bitmap-filter flags (1 | 2) so the scaled bitmap is smoothed.
     */
    private void initPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff000000);
        drawFilter = new PaintFlagsDrawFilter(0, 3);
        updateDrawable();
    }

    /**
     * Midpoint of the first two pointers; the event must carry at least two.
     */
    private void setMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * Copies frameRect's edges and exact center into the float fields; frameRect must already be
     * set.
     */
    private void updateFrameBounds() {
        frameRight = (float) frameRect.right;
        frameLeft = (float) frameRect.left;
        frameBottom = (float) frameRect.bottom;
        frameTop = (float) frameRect.top;
        float centerX = frameRect.exactCenterX();
        imageCenterX = centerX;
        float centerY = frameRect.exactCenterY();
        imageCenterY = centerY;
    }

    /**
     * Euclidean distance, used to cancel a tap once the finger strays.
     */
    private float pointDistance(PointF first, PointF second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance between the event's first two pointers.
     */
    private float pinchSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Converts dp to pixels, adding 1 before truncation; for example, 10dp at density 2.0 gives 20
     * + 1 = 21.
     */
    public static final int dipToPx(Context context, int dipValue) {
        int pxValue = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()) + 1.0F);
        return pxValue;
    }

    /**
     * Like the event overload but ignores finger direction and tests against the frame edges, so
     * the release handler learns which sides show a gap inside the frame. The right-edge test
     * reduces to windowX + frameRight - paddingRight; with windowX 0, frameRight 900 and no
     * padding, a right edge at 850 sets EDGE_RIGHT.
     */
    private int computeEdgeFlags() {
        float displayWidth = currentScale * getDrawableWidth();
        float displayHeight = currentScale * getDrawableHeight();
        getLocationInWindow(windowLocation);
        int flags = 0;
        if (imageY - displayHeight / 2.0F > (float) (getPaddingTop() + frameTop))
            flags = 8;
        if (imageY + displayHeight / 2.0F < (float) (windowLocation[1] + frameBottom) - getPaddingBottom())
            flags |= 0x10;
        if (imageX - displayWidth / 2.0F > (float) (windowLocation[0] + getPaddingLeft()) + frameLeft)
            flags |= 1;
        if (imageX + displayWidth / 2.0F < (float) (windowLocation[0] + viewWidth) - getPaddingRight() - ((float) viewWidth - frameRight))
            flags |= 2;
        return flags;
    }

    /**
     * Scales the drawable so its shorter side matches the frame along that axis, which makes the
     * image cover the frame; for example, 800x400 against a 300x300 frame gives 300/400 = 0.75, or
     * 600x300.
     */
    protected void computeFrameScale() {
        float frameHeight = frameRect.height();
        float frameWidth = frameRect.width();
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();
        if (drawableWidth >= drawableHeight) {
            minScale = frameHeight / drawableHeight;
        } else {
            minScale = frameWidth / drawableWidth;
        }
    }

    /**
     * A recycled bitmap cannot be drawn, so onDraw checks this first.
     */
    protected boolean isBitmapRecycled() {
        if (imageDrawable != null && (imageDrawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
            if (bitmap != null) {
                return bitmap.isRecycled();
            }
        }
        return false;
    }

    /**
     * Reapplies alpha, filtering and any color filter to the current drawable; while layout is
     * stale it also requests layout and a redraw so the new bitmap gets placed.
     */
    protected void updateDrawable() {
        if (imageDrawable != null) {
            imageDrawable.setAlpha(imageAlpha);
            imageDrawable.setFilterBitmap(true);
            if (colorFilter != null) {
                imageDrawable.setColorFilter(colorFilter);
            }
        }
        if (!layoutDone) {
            requestLayout();
            postRedraw();
        }
    }

    public void setImagePosition(float offsetX, float offsetY) {
        imageX = offsetX;
        imageY = offsetY;
    }

    public void postRedraw() {
        postInvalidate();
    }

    public void offsetImage(float offsetX, float offsetY) {
        imageX = offsetX + imageX;
        imageY = offsetY + imageY;
    }

    public int getDrawableWidth() {
        if (imageDrawable != null) {
            return imageDrawable.getIntrinsicWidth();
        }
        return 0;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public int getDrawableHeight() {
        if (imageDrawable != null) {
            return imageDrawable.getIntrinsicHeight();
        }
        return 0;
    }

    /**
     * Returns the view's drawing cache, which holds the background and nine-patch as well as the
     * image; caching stays enabled afterwards, and null comes back only when no drawable is set.
     */
    public Bitmap captureBitmap() {
        if (imageDrawable == null) {
            return null;
        }
        setDrawingCacheEnabled(true);
        Bitmap bitmap = getDrawingCache();
        return bitmap;
    }

    public void setShadowRect(Rect rect) {
        shadowRect = rect;
    }

    /**
     * Also resets the current and pinch-start scales, so the image shows at the new base right
     * away.
     */
    public void setBaseScale(float scale) {
        baseScale = scale;
        currentScale = scale;
        pinchStartScale = scale;
    }

    public void setOverlayAlpha(int alpha) {
        overlayAlpha = alpha;
    }

    public void setAutoResize(boolean enabled) {
        autoResizeEnabled = enabled;
    }

    public void setFrameRect(Rect rect) {
        frameRect = rect;
    }

    /**
     * Adds to the accumulated pinch angle.
     */
    public void addDragOffset(float offset) {
        dragOffsetY = dragOffsetY + offset;
    }

    /**
     * Builds the nine-patch from the bitmap's chunk; a null bitmap leaves any earlier nine-patch
     * in place.
     */
    public void setNinePatch(Bitmap bitmap) {
        if (bitmap != null) {
            ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        }
    }

    public float getImageCenterY() {
        return imageCenterY;
    }

    /**
     * Angle in degrees between vector A to B and vector C to D, negated when the second slope is
     * not greater than the first. For A(0,0), B(1,0), C(0,0), D(0,1): cos is 0, so the angle is
     * 90; vy/vx is infinity and uy/ux is 0, so the result stays +90. A zero-length vector makes
     * the denominator zero and the result NaN.
     */
    public double computeSignedAngle(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
        double ux = bx - ax;
        double vx = dx - cx;
        double uy = by - ay;
        double vy = dy - cy;
        double numerator = ux * vx + uy * vy;
        double denominator = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        double cosValue = numerator / denominator;
        double arccos = Math.acos(cosValue);
        double angle = Math.toDegrees(arccos);
        if (vy / vx <= uy / ux) {
            angle = -angle;
        }
        return angle;
    }

    public float getDragOffsetYValue() {
        return dragOffsetY;
    }

    public float getImageCenterX() {
        return imageCenterX;
    }

    /**
     * Target for show and dismiss animations and the starting center for the first layout.
     */
    public void setTargetCenter(float x, float y) {
        targetX = Float.valueOf(x);
        targetY = Float.valueOf(y);
    }

    public boolean isMoved() {
        return moved;
    }

    /**
     * Does work only when layoutDone is false, meaning a new bitmap, a new orientation or a
     * reattach.
     */
    protected void layoutImage(int viewWidth, int viewHeight, int orientation) {
        if (this.orientation != orientation) {
            layoutDone = false;
            this.orientation = orientation;
        }
        if (imageDrawable == null || layoutDone) {
            return;
        }
        int drawableWidth = getDrawableWidth();
        int drawableHeight = getDrawableHeight();
        // For example, a 301-pixel width rounds to 151, giving bounds from -151 to 151.
        halfDrawableWidth = Math.round((float) drawableWidth / 2.0F);
        halfDrawableHeight = Math.round((float) drawableHeight / 2.0F);
        int availableWidth = viewWidth - (getPaddingLeft() + getPaddingRight());
        int availableHeight = viewHeight - (getPaddingTop() + getPaddingBottom());

        // The chain ends in computeFrameScale, which leaves minScale at the frame-covering value.
        computeInitialScale(drawableWidth, drawableHeight, availableWidth, availableHeight);
        // Fallback when that value is not positive.
        if (minScale <= 0.0F) {
            computeFitScale(drawableWidth, drawableHeight, availableWidth, availableHeight);
        }

        // Without a show animation, the image starts at the frame scale here, but onLayout then
        // sets it to baseScale.
        if (!animateOnLayout && !fitted) {
            currentScale = minScale;
        }

        // After a show notification, baseScale becomes the shadow width over the drawable width;
        // for example, 150 over 600 gives 0.25. shadowRect must be set.
        if (pendingShowNotify) {
            if (!fitted) {
                currentScale = minScale;
            }
            baseScale = (float) shadowRect.width() / (float) drawableWidth;
            pendingShowNotify = false;
        }

        // After a restore, fullScreenScale is recomputed from the pixel size recorded when that
        // animation ended.
        if (fitted) {
            computeFullScale(drawableWidth, drawableHeight, scaledWidth, scaledHeight);
        }

        updateFrameBounds();
        imageX = imageCenterX;
        // targetApplied is set only in the Y branch, so both coordinates stop using the target
        // together after the first layout.
        if (targetX != null && !targetApplied) {
            imageX = targetX;
        }
        imageY = imageCenterY;
        if (targetY != null && !targetApplied) {
            imageY = targetY;
            targetApplied = true;
        }

        // Centering the bounds on the origin lets onDraw's translation put the image center at
        // imageX and imageY.
        imageDrawable.setBounds(-halfDrawableWidth, -halfDrawableHeight, halfDrawableWidth, halfDrawableHeight);
        invalidate();
        layoutDone = true;
    }

    public void setAnimateOnLayout(boolean enabled) {
        animateOnLayout = enabled;
    }

    @Override
    public Drawable getDrawable() {
        return imageDrawable;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Snaps the image back to the frame center at the frame scale, with an opaque background
     * ceiling.
     */
    public void resetImage() {
        imageX = imageCenterX;
        imageY = imageCenterY;
        currentScale = minScale;
        overlayAlpha = 255;
        postRedraw();
    }

    /**
     * Stores the smaller of the height ratio and the width ratio, the scale that fits the whole
     * drawable in the padded area; for example, 1000x500 in 800x800 gives min(1.6, 0.8) = 0.8.
     * computeFrameScale then replaces minScale with the frame-based value.
     */
    protected void computeFitScale(int drawableWidth, int drawableHeight, int availableWidth, int availableHeight) {
        float scaleW = (float) availableHeight / (float) drawableHeight;
        float scaleH = (float) availableWidth / (float) drawableWidth;
        minScale = Math.min(scaleW, scaleH);
        computeFrameScale();
    }

    /**
     * Moves the image from its current place and scale to the target and base scale; at the end
     * the listener hears onImageViewDismiss.
     */
    public void startDismissAnimation() {
        imageAnimation.resetState();
        imageAnimation.setAnimationType(3);
        animStartX = imageX;
        animEndX = targetX;
        animStartY = imageY;
        animEndY = targetY;
        animStartScale = currentScale;
        animEndScale = baseScale;
        startAnimation(imageAnimation);
    }

    /**
     * Same ratio as computeFitScale, but stored in fullScreenScale and leaving minScale alone.
     */
    protected void computeFullScale(int drawableWidth, int drawableHeight, int availableWidth, int availableHeight) {
        float scaleW = (float) availableHeight / (float) drawableHeight;
        float scaleH = (float) availableWidth / (float) drawableWidth;
        fullScreenScale = Math.min(scaleW, scaleH);
    }

    protected void computeInitialScale(int drawableWidth, int drawableHeight, int availableWidth, int availableHeight) {
        computeFitScale(drawableWidth, drawableHeight, availableWidth, availableHeight);
    }

    public void setListener(ImageStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Forces a full image layout when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        layoutDone = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageDrawable == null) {
            return;
        }

        if (isBitmapRecycled()) {
            return;
        }

        // Rounds both scales to four decimals so animation float noise does not hide equality;
        // 0.75000003 and 0.75 both become 0.75. The listener hears onShareShow on each frame where
        // the image rests at the frame scale, and onShareHide otherwise.
        float fullScaleRounded = Math.round(10000F * minScale) / 10000F;
        float currentScaleRounded = Math.round(10000F * currentScale) / 10000F;
        if (fullScaleRounded == currentScaleRounded) {
            if (listener != null) {
                listener.onShareShow();
            }
        } else {
            if (listener != null) {
                listener.onShareHide();
            }
        }

        // Background alpha is full overlayAlpha at or above minScale, zero at or below baseScale,
        // and linear in between; for example, base 0.2, min 0.6 and current 0.4 give factor 0.5,
        // or alpha 127 when overlayAlpha is 255.
        if (Build.VERSION.SDK_INT >= 14) {
            int alphaValue;
            if (currentScale >= minScale) {
                alphaValue = overlayAlpha;
            } else if (currentScale <= baseScale) {
                alphaValue = 0;
            } else {
                float scaleFactor = (float) Math.abs((currentScale - baseScale) / (minScale - baseScale));
                alphaValue = (int) ((float) overlayAlpha * scaleFactor);
            }
            if (alphaValue > overlayAlpha) {
                alphaValue = overlayAlpha;
            }
            backgroundPaint.setAlpha(alphaValue);
        }
        // The nine-patch goes in shadowRect, beneath the background fill and the image.
        if (ninePatch != null) {
            ninePatch.draw(canvas, shadowRect);
        }

        // viewRect is created in onSizeChanged, so drawing relies on a size change having
        // happened.
        canvas.drawRect(viewRect, backgroundPaint);
        // Save and restore keep the translation, scale and draw filter from leaking into later
        // drawing.
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.translate(imageX, imageY);
        if (currentScale != 1.0F) {
            canvas.scale(currentScale, currentScale);
        }
        imageDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewWidth and viewHeight come from the latest onMeasure, not from these layout bounds.
        if (changed || !layoutDone) {
            layoutImage(viewWidth, viewHeight, getResources().getConfiguration().orientation);
        }
        overlayAlpha = 255;
        // Show animation from the target at baseScale to the frame center at minScale; the
        // animating flag keeps later layouts from restarting it.
        if (animateOnLayout) {
            if (animating) {
                return;
            }
            animating = true;
            imageAnimation.resetState();
            animStartX = targetX;
            animEndX = imageCenterX;
            animStartY = targetY;
            animEndY = imageCenterY;
            animStartScale = baseScale;
            animEndScale = minScale;
            imageAnimation.setAnimationType(1);
            startAnimation(imageAnimation);
        } else {
            // Without animation, the image snaps to the target at baseScale, or after a restore
            // keeps its position at fullScreenScale; then the one-shot state is cleared.
            if (!fitted) {
                imageX = targetX;
                imageY = targetY;
                pinchStartScale = currentScale = baseScale;
            } else {
                currentScale = fullScreenScale;
                pinchStartScale = currentScale;
            }
            fitted = false;
            dragOffsetY = 0.0F;
            animating = false;
        }
    }

    /**
     * Takes the size from the specs, ignoring their modes; a wrap_content (-2) height is instead
     * derived from the drawable's aspect ratio, so 400x200 at width 1080 gives 540.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (imageDrawable != null && getLayoutParams().height == -2) {
            int drawableHeight = getDrawableHeight();
            int drawableWidth = getDrawableWidth();
            float ratio = (float) drawableHeight / (float) drawableWidth;
            viewHeight = Math.round(ratio * (float) viewWidth);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Background fill area, matching the measured size.
        viewRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 0xff drops the pointer index: 0 is down, 1 up, 2 move and 5 second pointer
        // down; anything else, including 6 (pointer up), falls to the default branch.
        int action = event.getAction() & 0xff;
        int pointerCount = event.getPointerCount();
        if (action == 0) {
            tapPending = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tapPending = false;
                }
            }, 500L);
        } else if (action == 1 && tapPending) {
            // A tap while zoomed past the frame scale animates back to the center at minScale and
            // consumes the event before the switch.
            tapPending = false;
            if (currentScale > minScale) {
                imageAnimation.resetState();
                imageAnimation.setAnimationType(2);
                animStartX = imageX;
                animEndX = imageCenterX;
                animStartY = imageY;
                animEndY = imageCenterY;
                animStartScale = currentScale;
                animEndScale = minScale;
                startAnimation(imageAnimation);
                return true;
            }
        } else if (action == 2) {
            // tapDownPoint holds the preceding down; moving more than 10dp from it cancels the
            // tap.
            PointF point = new PointF(event.getX(), event.getY());
            if (pointDistance(tapDownPoint, point) > (float) dipToPx(getContext(), 10)) {
                tapPending = false;
            }
        } else {
            tapPending = false;
        }
        // Drags move at full speed unless an edge has come inside the view.
        float dragFactor = 1.0F;
        switch (action) {
            case 0: // '\0'
                tapDownPoint.set(event.getX(), event.getY());
                lastTouchPoint.set(event.getX(), event.getY());
                moved = false;
                touchMode = MODE_DRAG;
                break;

            case 2: // '\002'
                if (touchMode == MODE_DRAG) {
                    // Dragging is ignored while the image is below the frame scale.
                    if (getCurrentScale() >= minScale) {
                        moved = true;
                        // Computed before lastTouchPoint is updated, so the direction test sees
                        // this move's delta.
                        int edgeFlags = computeEdgeFlags(event);
                        if ((edgeFlags & EDGE_BOTTOM) == EDGE_BOTTOM || (edgeFlags & EDGE_TOP) == EDGE_TOP)
                            dragFactor = edgeDragFactor;
                        if ((edgeFlags & EDGE_RIGHT) != EDGE_RIGHT) {
                            int leftFlag = edgeFlags & EDGE_LEFT;
                        }
                        if ((float) getDrawableHeight() * currentScale > (float) (viewHeight - getPaddingBottom() - getPaddingTop())) {
                            offsetImage((event.getX() - lastTouchPoint.x) * dragFactor, dragFactor * (event.getY() - lastTouchPoint.y));
                            lastTouchPoint.set(event.getX(), event.getY());
                        } else {
                            offsetImage((event.getX() - lastTouchPoint.x) * dragFactor, dragFactor * (event.getY() - lastTouchPoint.y));
                            lastTouchPoint.set(event.getX(), event.getY());
                        }
                        postRedraw();
                        return true;
                    }
                } else if (touchMode == MODE_SCROLL) {
                    if (event.getEventTime() < doubleTapDeadline) {
                        moved = true;
                        offsetImage(0.0F, event.getY() - lastTouchPoint.y);
                        lastTouchPoint.set(lastTouchPoint.x, event.getY());
                        float distanceRatio = Math.abs(imageY - imageCenterY) * 3F / (float) viewHeight;
                        if (distanceRatio >= 1.0F) {
                            setOverlayAlpha(0);
                        } else {
                            setOverlayAlpha((int) ((1.0F - distanceRatio) * 255F));
                        }
                        postRedraw();
                        return true;
                    }
                    doubleTapDeadline = event.getEventTime() + 300L;
                } else if (touchMode == MODE_ZOOM || pointerCount == 2) {
                    // Scale is the spacing ratio times the starting scale; starting at 0.5 with
                    // spacing grown from 200 to 300 pixels gives 0.75. Two pointers enter here
                    // even when the spacing at pointer-down was 10 pixels or less.
                    float spacing = pinchSpacing(event);
                    moved = true;
                    currentScale = spacing / initialSpacing * pinchStartScale;
                    // The angle step is skipped when the previous or current pointer line is
                    // horizontal.
                    if (event.getY(0) - event.getY(1) != 0.0F && pinchPointA.y - pinchPointB.y != 0.0F) {
                        double angle = computeSignedAngle(pinchPointA.x, pinchPointA.y, pinchPointB.x, pinchPointB.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        addDragOffset((float) angle);
                    }
                    PointF lastMidpoint = new PointF();
                    lastMidpoint.set((pinchPointA.x + pinchPointB.x) / 2.0F, (pinchPointA.y + pinchPointB.y) / 2.0F);
                    setMidpoint(new PointF(), event);
                    postRedraw();
                    // This event's pointers become the previous line for the next angle.
                    pinchPointA.set(event.getX(0), event.getY(0));
                    pinchPointB.set(event.getX(1), event.getY(1));
                    return true;
                }
                break;

            case 5: // '\005'
                // Records the spacing, both pointers and the current scale as the pinch baseline;
                // a spacing of 10 pixels or less does not switch to zoom.
                initialSpacing = pinchSpacing(event);
                pinchPointA.set(event.getX(0), event.getY(0));
                pinchPointB.set(event.getX(1), event.getY(1));
                pinchStartScale = currentScale;
                if (initialSpacing > 10F) {
                    touchMode = MODE_ZOOM;
                    postRedraw();
                }
                break;

            default:
                // On a single-finger lift, a touch without movement dismisses toward the target,
                // and a drag that left a gap inside the frame slides back by that gap.
                if (pointerCount == 1 && action == 1) {
                    if (touchMode == MODE_SCROLL || touchMode == MODE_DRAG && !moved) {
                        imageAnimation.resetState();
                        imageAnimation.setAnimationType(3);
                        animStartX = imageX;
                        animEndX = targetX;
                        animStartY = imageY;
                        animEndY = targetY;
                        animStartScale = currentScale;
                        animEndScale = baseScale;
                        startAnimation(imageAnimation);
                    } else if (touchMode == MODE_DRAG && moved) {
                        // For example, a bottom edge at 700 with frameBottom 800 and no padding
                        // gives edgeOffsetY 100, so the image slides 100 pixels down. When
                        // opposite flags are both set, the top and right offsets win because they
                        // are computed last.
                        int edgeFlags = computeEdgeFlags();
                        float displayWidth = currentScale * (float) getDrawableWidth();
                        float displayHeight = currentScale * (float) getDrawableHeight();
                        getLocationInWindow(windowLocation);
                        float edgeOffsetY = 0.0F;
                        if ((edgeFlags & EDGE_BOTTOM) == EDGE_BOTTOM)
                            edgeOffsetY = frameBottom - getPaddingBottom() - (imageY + displayHeight / 2.0F);
                        if ((edgeFlags & EDGE_TOP) == EDGE_TOP)
                            edgeOffsetY = getPaddingTop() + frameTop - (imageY - displayHeight / 2.0F);
                        float edgeOffsetX = 0.0F;
                        if ((edgeFlags & EDGE_LEFT) == EDGE_LEFT)
                            edgeOffsetX = windowLocation[0] + getPaddingLeft() + frameLeft - (imageX - displayWidth / 2.0F);
                        if ((edgeFlags & EDGE_RIGHT) == EDGE_RIGHT)
                            edgeOffsetX = windowLocation[0] + viewWidth - getPaddingRight() - (imageX + displayWidth / 2.0F) - (viewWidth - frameRight);
                        // Animates only when a gap exists; start and target drag offsets are both
                        // the current value, so the accumulated angle stays put during the slide.
                        if (edgeOffsetX != 0.0 || edgeOffsetY != 0.0F) {
                            imageAnimation.resetState();
                            imageAnimation.setAnimationType(2);
                            imageAnimation.setTargetDragOffset(dragOffsetY);
                            imageAnimation.setStartDragOffset(dragOffsetY);
                            animStartX = imageX;
                            animEndX = animStartX + edgeOffsetX;
                            animStartY = imageY;
                            animEndY = animStartY + edgeOffsetY;
                            animEndScale = animStartScale = currentScale;
                            startAnimation(imageAnimation);
                        }
                    }
                }
                // On pinch release, the ratio currentScale/minScale decides the animation. From
                // 0.7 to 1.0 it restores the frame scale at the center, below 0.7 it dismisses to
                // the target, and above 1.0 it recenters with the maxZoomRatio cap. For example,
                // minScale 0.5 and current 2.5 give ratio 5, so it settles at 2.0. resetState
                // leaves the target drag offset at 0, so the angle eases back to zero. This also
                // runs on the first finger's pointer up.
                if (touchMode == MODE_ZOOM) {
                    float zoomRatio = currentScale / minScale;
                    if (zoomRatio >= 0.7F && zoomRatio <= 1.0F) {
                        imageAnimation.resetState();
                        imageAnimation.setAnimationType(2);
                        imageAnimation.setTargetDragOffset(dragOffsetY);
                        animStartX = imageX;
                        animEndX = imageCenterX;
                        animStartY = imageY;
                        animEndY = imageCenterY;
                        animStartScale = currentScale;
                        animEndScale = minScale;
                        startAnimation(imageAnimation);
                    } else if (zoomRatio < 0.7) {
                        imageAnimation.resetState();
                        imageAnimation.setAnimationType(3);
                        imageAnimation.setTargetDragOffset(dragOffsetY);
                        animStartX = imageX;
                        animEndX = targetX;
                        animStartY = imageY;
                        animEndY = targetY;
                        animStartScale = currentScale;
                        animEndScale = baseScale;
                        startAnimation(imageAnimation);
                    } else if (zoomRatio > 1.0F) {
                        imageAnimation.resetState();
                        imageAnimation.setAnimationType(2);
                        imageAnimation.setTargetDragOffset(dragOffsetY);
                        animStartX = imageX;
                        animEndX = imageCenterX;
                        animStartY = imageY;
                        animEndY = imageCenterY;
                        animStartScale = currentScale;
                        float currentRatio = currentScale / minScale;
                        if (currentRatio > maxZoomRatio)
                            animEndScale = minScale * maxZoomRatio;
                        else
                            animEndScale = currentScale;
                        startAnimation(imageAnimation);
                    }
                }
                touchMode = MODE_NONE;
                if (Math.abs(event.getX() - tapDownPoint.x) > 10F || Math.abs(event.getY() - tapDownPoint.y) > 10F || moved)
                    return true;
                break;
        }
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored so updateDrawable reapplies it to later bitmaps as well.
        imageAlpha = alpha;
        if (imageDrawable != null) {
            imageDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap keeps the current drawable but still forces a relayout.
        if (bitmap != null) {
            imageDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        layoutDone = false;
        updateDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The cast throws ClassCastException for any drawable other than a BitmapDrawable; unlike
        // setImageBitmap, this marks nothing stale and reapplies no alpha.
        imageDrawable = (BitmapDrawable) drawable;
    }

    @Override
    public void setImageResource(int resId) {
        // Decodes the resource at full size and routes it through setImageBitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(bitmap);
    }

    public UploadIconImageView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * onShareShow and onShareHide fire on each draw depending on whether the image rests at the
     * frame scale; onImageViewShow and onImageViewDismiss fire when animations end.
     */
    public interface ImageStateListener {
        public abstract void onShareHide();

        public abstract void onShareShow();

        public abstract void onImageViewShow();

        public abstract void onImageViewDismiss();
    }

    /**
     * Drives every transition by interpolating the outer view's animStart and animEnd fields into
     * imageX, imageY and currentScale on each frame; the Transformation is left untouched, so the
     * motion appears only through onDraw.
     */
    public class ImageAnimation extends Animation {

        private int animationType = TYPE_SHOW;
        private float startDragOffset = 0.0F;
        private float targetDragOffset = 0.0F;
        /**
         * setAnimationType applies DURATION_RESET, so each transition lasts 300 ms.
         */
        public static final long DURATION_BASE = 300L;
        public static final long DURATION_STEP = 300L;
        public static final long DURATION_RESET = 300L;
        /**
         * The type decides what onAnimationEnd reports.
         */
        public static final int TYPE_SHOW = 1;
        public static final int TYPE_RESTORE = 2;
        public static final int TYPE_DISMISS = 3;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // At time 0 the fields equal the start values and at time 1 the end values;
            // dragOffsetY runs from startDragOffset to targetDragOffset.
            imageX = animStartX + (animEndX - animStartX) * interpolatedTime;
            imageY = animStartY + (animEndY - animStartY) * interpolatedTime;
            currentScale = animStartScale + (animEndScale - animStartScale) * interpolatedTime;
            dragOffsetY = targetDragOffset + (startDragOffset - targetDragOffset) * (1.0F - interpolatedTime);
            postRedraw();
        }

        /**
         * Zeroes both drag offsets, so unless setStartDragOffset follows, dragOffsetY eases to 0.
         */
        public void resetState() {
            startDragOffset = 0.0F;
            targetDragOffset = 0.0F;
            animationType = TYPE_SHOW;
        }

        public void setAnimationType(int animType) {
            // Also sets the duration to 300 ms.
            animationType = animType;
            setDuration(DURATION_RESET);
        }

        public void setTargetDragOffset(float offset) {
            // Writes startDragOffset, which initialize overwrites with the current dragOffsetY
            // when the animation starts.
            startDragOffset = offset;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Runs when the animation starts: it sets linear timing, captures dragOffsetY as the
            // start offset, and installs a new end listener.
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new LinearInterpolator());
            startDragOffset = dragOffsetY;
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    if (ImageAnimation.this.animationType == ImageAnimation.TYPE_DISMISS) {
                        if (listener != null) {
                            listener.onImageViewDismiss();
                        }
                    } else if (ImageAnimation.this.animationType == TYPE_SHOW) {
                        if (listener != null) {
                            // Set only when a listener exists, so baseScale is recomputed from
                            // shadowRect only then.
                            pendingShowNotify = true;
                            listener.onImageViewShow();
                        }
                    } else if (ImageAnimation.this.animationType == TYPE_RESTORE && autoResizeEnabled) {
                        // Runs once because autoResizeEnabled is cleared: it records the pixel
                        // size at the settled scale and sets fitted for the next layout.
                        fitted = true;
                        int drawableWidth = getDrawableWidth();
                        int drawableHeight = getDrawableHeight();
                        scaledWidth = (int) ((float) drawableWidth * currentScale);
                        scaledHeight = (int) ((float) drawableHeight * currentScale);
                        setAutoResize(false);
                        if (listener != null) {
                            pendingShowNotify = true;
                            listener.onImageViewShow();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
        }

        public void setStartDragOffset(float startDragOffset) {
            // Writes targetDragOffset, the value dragOffsetY ends at; the release snap passes the
            // current offset to keep it unchanged.
            this.targetDragOffset = startDragOffset;
        }
    }
}
