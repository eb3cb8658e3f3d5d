/*
 * Displays a comic page fitted to the view, with pinch zoom, double-tap zoom and dragging while
 * zoomed, and draws danmu on top. Gesture detectors update scale and the translation pair. zoomTo
 * keeps the focus point fixed, and applyMatrix turns those values into an image matrix clamped so
 * the image edges never leave the view. At scale 1 the view falls back to FIT_CENTER instead of a
 * matrix.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.dj.cihuai.danmu.DanmuController;
import com.torbedor.iReader.cartoon.CartoonHelper;

/**
 * 漫画页图片：按宽适配显示，可双指缩放、双击放大/还原（设置里可关），放大后可拖动；图片上方画弹幕
 */
public class ZoomImageView extends ImageView {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADED = 1;

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    /**
     * scale is relative to the fitted size and stays between 1 and MAX_SCALE. transX and transY
     * are the image's top-left offset in view pixels while zoomed.
     */
    private float scale = 1f;
    private float transX;
    private float transY;
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;
    private DanmuController danmuManager;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap is also gated by the reader setting, which is checked on every tap.
                if (!CartoonHelper.isDoubleClickZoom()) {
                    return false;
                }
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging applies only when zoomed. Subtracting the detector's scroll distance
                // moves the image with the finger.
                if (scale <= 1f || !scrollEnabled) {
                    return false;
                }
                transX -= dx;
                transY -= dy;
                applyMatrix();
                return true;
            }
        });
    }

    public void setDanmuManager(DanmuController manager) {
        this.danmuManager = manager;
        invalidate();
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
        // Disabling zoom also drops any current zoom, so the page is not left magnified.
        if (!enabled) {
            resetZoom();
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public int getImageState() {
        Bitmap bm = getBitmap();
        // Loaded means a BitmapDrawable whose bitmap is not recycled. Any other drawable counts as
        // empty.
        return bm != null && !bm.isRecycled() ? STATE_LOADED : STATE_EMPTY;
    }

    public void clearImage() {
        resetZoom();
        setImageDrawable(null);
    }

    public void resetZoom() {
        scale = 1f;
        transX = 0;
        transY = 0;
        // FIT_CENTER lets ImageView lay out the image itself, and the stored matrix is ignored
        // until the next applyMatrix.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Clamps to the range 1 to 3. Reaching 1 resets instead of building a matrix.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, target));
        if (newScale == 1f) {
            resetZoom();
            return;
        }
        // 以焦点为中心缩放
        float ratio = newScale / scale;
        transX = focusX - (focusX - transX) * ratio;
        transY = focusY - (focusY - transY) * ratio;
        scale = newScale;
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        // Returns before layout (width 0) or when there is no image. The new scale is kept and
        // applied on a later gesture.
        if (d == null || getWidth() == 0) {
            return;
        }
        // Example: a 1000x2000 view with a 500x500 image gives base min(2, 4) = 2. At scale 2 the
        // image is 2000x2000, so transX is clamped to between -1000 and 0, and the height equals
        // the view, giving transY 0.
        float base = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        float w = d.getIntrinsicWidth() * base * scale;
        float h = d.getIntrinsicHeight() * base * scale;
        // 不让图片边缘离开视图
        transX = w <= getWidth() ? (getWidth() - w) / 2f : Math.min(0, Math.max(getWidth() - w, transX));
        transY = h <= getHeight() ? (getHeight() - h) / 2f : Math.min(0, Math.max(getHeight() - h, transY));
        matrix.reset();
        matrix.postScale(base * scale, base * scale);
        matrix.postTranslate(transX, transY);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // Both detectors always see the event, because the gesture detector call sits left of the
        // OR and is never skipped.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (scale > 1f && getParent() != null) {
            // 放大时拖动归图片自己，不翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // While zoomed every event is consumed, even when neither detector acted, so the parent
        // pager or list does not act on it.
        return handled || scale > 1f || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Danmu is drawn after the image so it appears on top.
        if (danmuManager != null) {
            danmuManager.draw(canvas);
        }
    }
}
