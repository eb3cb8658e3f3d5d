/*
 * An image view that clips its book cover to a rounded rectangle, with each corner chosen by a bit
 * flag. setRoundCorners turns the flags into radii, onSizeChanged builds the clip path from those
 * radii and the view size, and onDraw clips to that path before the base class draws. loadImage
 * fetches a cover by URL and uses the view tag so that only the latest requested URL is shown.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

public class BookCornersView extends BookCoverView {

    /**
     * These are bit flags that can be ORed together; CORNER_ALL is the four single-corner bits
     * combined.
     */
    public static final int CORNER_ALL = 0b00001111;
    public static final int CORNER_TOP_LEFT = 0b00000001;
    public static final int CORNER_TOP_RIGHT = 0b00000010;
    public static final int CORNER_BOTTOM_LEFT = 0b00000100;
    public static final int CORNER_BOTTOM_RIGHT = 0b00001000;
    protected int radius;
    protected int corners;
    private RectF rect;
    private Path clipPath;
    private float[] radii;

    public BookCornersView(Context context) {
        super(context);
        init();
    }


    public BookCornersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setCornerVisibility(false, false, false, false);
        setShadowVisible(false);
        rect = new RectF();
        clipPath = new Path();
        radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Each set bit writes the radius into one x/y pair, in Path.addRoundRect order: top-left,
     * top-right, bottom-right, bottom-left. For example, radius 8 with CORNER_TOP_LEFT |
     * CORNER_BOTTOM_RIGHT gives {8,8,0,0,8,8,0,0}. Clear bits leave their pairs as they were. The
     * new radii reach the clip path only at the next onSizeChanged, so call this before the view
     * is sized.
     */
    public void setRoundCorners(int radius, int corner) {
        this.radius = radius;
        this.corners = corner;
        // 通过二进制获取四个角的圆弧
        if ((corners & CORNER_TOP_LEFT) == CORNER_TOP_LEFT) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if ((corners & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if ((corners & CORNER_BOTTOM_RIGHT) == CORNER_BOTTOM_RIGHT) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if ((corners & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT) {
            radii[6] = radius;
            radii[7] = radius;
        }
        // 低版本使用软件绘制
        if (radius > 0 && Build.VERSION.SDK_INT <= 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void loadImage(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            setTag("");
            setCoverImage(null, false);
        } else {
            setTag(coverUrl);
            ZyImageLoader.getInstance().get(coverUrl, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isImmediately) {
                    // Null or recycled bitmaps are dropped. A bitmap is shown only if the tag
                    // still equals its URL, so a late reply for an earlier URL does not replace a
                    // newer cover.
                    if (response != null && !response.isRecycled()) {
                        if (getTag() != null && getTag() instanceof String && TextUtils.equals((String)
                                getTag(), url)) {
                            setCoverImage(response, !isImmediately);
                        }
                    }

                }

                @Override
                public void onError(Exception exception, String url, Drawable errorDrawable) {
                    setCoverImage(null, false);
                }
            }, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw limits everything the base class draws to the rounded path;
        // with radius 0, no clip is applied.
        if (radius>0) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 参照矩形取控件尺寸
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
    }
}
