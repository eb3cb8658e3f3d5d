/*
 * Draws an image inset by a 5 dp margin on every side and paints shadow strips into that margin,
 * framing the image. The four edge bitmaps are fetched once at construction through the shared
 * VolleyLoader, and the padding reserves the margin. onDraw lays the strips over the padded band
 * after the image is drawn. When the view leaves its window, a DrawableCover drawable is told to
 * detach.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DrawableCover;

public class ShadowImageView extends ImageView {
// 这里是绘制不同方向的渐变图片，
    private Bitmap leftShader;
    private Bitmap rightShader;
    private Bitmap topShader;
    private Bitmap bottomShader;
    private int shadowWidth;
    private Rect rect;

    public ShadowImageView(Context context) {
        super(context);
        loadShaders(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadShaders(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadShaders(context);
    }

    private void loadShaders(Context context) {
        VolleyLoader volleyLoader = VolleyLoader.getInstance();
        leftShader = volleyLoader.get(context, R.drawable.bookshelf_inner_shader_left);
        rightShader = volleyLoader.get(context, R.drawable.bookshelf_inner_shader_right);
        topShader = volleyLoader.get(context, R.drawable.bookshelf_inner_shader_top);
        bottomShader = volleyLoader.get(context, R.drawable.bookshelf_inner_shader_bottom);
        rect = new Rect();
        // Converted with the application context rather than the view's, and used both as padding
        // and as the shadow thickness.
        shadowWidth = Util.dipToPixel(APP.getAppContext(), 5);
        setPadding(shadowWidth, shadowWidth, shadowWidth, shadowWidth);

        // FIT_XY stretches the image to fill exactly the area inside the padding, so it meets the
        // shadow strips on every side.
        setScaleType(ScaleType.FIT_XY);
    }

    protected void drawShadows(Canvas canvas) {
        canvas.save();

        // Left and right strips span the full height, and the top and bottom strips fit between
        // them, e.g. a 100x60 view with shadowWidth 10 gets a top strip from x 10 to 90, y 0 to
        // 10, so no corner is drawn twice.
        rect.set(0, 0, shadowWidth, getHeight());
        canvas.drawBitmap(leftShader, null, rect, null);

        rect.set(shadowWidth, 0, getWidth() - shadowWidth, shadowWidth);
        canvas.drawBitmap(topShader, null, rect, null);

        rect.set(getWidth() - shadowWidth, 0, getWidth(), getHeight());
        canvas.drawBitmap(rightShader, null, rect, null);

        rect.set(shadowWidth, getHeight() - shadowWidth, getWidth() - shadowWidth, getHeight());
        canvas.drawBitmap(bottomShader, null, rect, null);

        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Errors while detaching the cover are only printed, so super.onDetachedFromWindow still
        // runs.
        try {
            Drawable mDrawable = getDrawable();
            if (mDrawable instanceof DrawableCover) {
                DrawableCover mDrawableCover = (DrawableCover) mDrawable;
                if (mDrawableCover != null) {
                    mDrawableCover.detachFromWindow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the shadow strips are painted over it.
        super.onDraw(canvas);
        drawShadows(canvas);
    }

}
