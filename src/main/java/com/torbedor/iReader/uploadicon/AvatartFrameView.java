/*
 * Draws the avatar bitmap as a circle scaled to cover it. When a frame bitmap is set, the avatar
 * shrinks to 72% and the frame is drawn over the whole square. setSelfFrame loads the frame image
 * through VolleyLoader, and frameUrl holds the latest request so late answers for an older URL are
 * dropped. The view always measures itself square.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;

/**
 * The user's round avatar with the avatar frame (pendant) the user wears over it, when the frame is
 * still valid. The avatar is inset so the frame fits around it.
 */
public class AvatartFrameView extends View {

    /**
     * Share of the size the avatar takes when a frame is worn.
     */
    private static final float AVATAR_SCALE_WITH_FRAME = 0.72f;

    /**
     * avatarPaint gets a new shader on every draw.
     */
    private final Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frameRect = new RectF();
    private Bitmap avatar;
    /**
     * Null means no frame, and the avatar then fills the full size.
     */
    private Bitmap frame;
    private String frameUrl;

    public AvatartFrameView(Context context) {
        this(context, null);
    }

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        avatar = bitmap;
        invalidate();
    }

    /**
     * Shows the frame the user wears now (AvatarFrameManager), or none.
     */
    public void setSelfFrame() {
        AvatarFrameInfo info = AvatarFrameManager.getInstance().getInfo();
        // Clearing frameUrl here also makes any pending response for an earlier URL fail its
        // check.
        if (info == null || !info.isAvailable() || TextUtils.isEmpty(info.avatarIcon)) {
            setFrameBitmap(null);
            frameUrl = null;
            return;
        }
        final String url = info.avatarIcon;
        // Set before the request, so even an immediate response passes the URL check.
        frameUrl = url;
        VolleyLoader.getInstance().get(url, PATH.getCover(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Drops answers for a URL that is no longer current, as well as null or recycled
                // bitmaps.
                if (url.equals(frameUrl) && response != null && !BM.isRecycle(response.mBitmap)) {
                    setFrameBitmap(response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                // An error clears the frame only while its URL is still current.
                if (url.equals(frameUrl)) {
                    setFrameBitmap(null);
                }
            }
        });
    }

    private void setFrameBitmap(Bitmap bitmap) {
        frame = bitmap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the shorter side; if that is 0, the longer one is used, so 200x0 becomes 200x200.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        // Nothing is drawn at zero size.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a size of 200 with a frame, the avatar circle is 144 across.
        float avatarSize = frame != null ? size * AVATAR_SCALE_WITH_FRAME : size;
        if (avatar != null && !avatar.isRecycled()) {
            BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Scaling by the shorter side makes the bitmap cover the circle. A 400x300 bitmap with
            // an avatarSize of 144 gets scale 0.48 and becomes 192x144.
            float scale = avatarSize / Math.min(avatar.getWidth(), avatar.getHeight());
            matrix.setScale(scale, scale);
            // Centres the scaled bitmap on the view centre, so the circle falls inside it.
            matrix.postTranslate(cx - avatar.getWidth() * scale / 2f, cy - avatar.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
            avatarPaint.setShader(shader);
            canvas.drawCircle(cx, cy, avatarSize / 2f, avatarPaint);
        }
        if (frame != null && !frame.isRecycled()) {
            // The frame is stretched over the whole square and drawn after the avatar, so it lies
            // on top.
            frameRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
            canvas.drawBitmap(frame, null, frameRect, framePaint);
        }
    }
}
