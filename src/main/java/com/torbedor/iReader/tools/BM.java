/*
 * Bitmap helpers that load, save, render and reshape images. The drawing methods build a new
 * ARGB_8888 bitmap through a Canvas and do not edit their input. Loading checks the file with
 * FILE.isExist and turns OutOfMemoryError into null; saving writes JPEG at quality 90 through FILE
 * helpers. The two clipping methods share one pattern: draw an opaque mask, then draw the source
 * with SRC_IN so only the masked pixels survive.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图工具
 */
public class BM {

    /**
     * Treats null as recycled, so callers need only one check before using a bitmap.
     */
    public static boolean isRecycle(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static Bitmap decode(String path, BitmapFactory.Options options) {
        if (!FILE.isExist(path)) {
            return null;
        }
        // OutOfMemoryError is an Error, not an Exception, so it is caught by name and turned into
        // null; decodeFile itself also returns null for data it cannot decode.
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LOG.e(e);
            return null;
        }
    }

    /** 按书的类型取默认封面 */
    public static Bitmap loadCover(int bookType) {
        return BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_widget_default_book_cover);
    }

    /** 存为 JPEG 文件 */
    public static boolean compress(Bitmap bitmap, String path) {
        if (isRecycle(bitmap) || path == null) {
            return false;
        }
        // Parent directories are created first, because FileOutputStream fails when the directory
        // is missing.
        FILE.createDirWithFile(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            // Runs on success and failure alike, and closes the stream only after compress has
            // finished writing into it.
            FILE.close(out);
        }
    }

    /** 把 View 画成位图 */
    public static Bitmap getPicture(View view) {
        // A view that has not been laid out yet has zero size, and createBitmap rejects a zero
        // dimension, so null is returned instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view draws its current state, children included, at its laid-out size; nothing is
        // painted behind what the view draws itself.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Hands back the drawable's own bitmap object rather than a new one, so it stays shared
        // with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap needs at least one pixel
        // per side, so both sides are clamped to 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // had before.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        if (isRecycle(bitmap)) {
            return bitmap;
        }
        // The result has the same size as the source, and pixels outside the rounded rectangle
        // stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source only where the mask drawn just before is opaque, so the mask
        // must be drawn before the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** 裁成圆形 */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        if (isRecycle(bitmap)) {
            return bitmap;
        }
        // Center-crops to a square of the shorter side. A 200x100 source gives size 100, left
        // (200-100)/2 = 50 and top 0, so the middle 100x100 is circled.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * 文字排成位图
     * @param lineSpace 行距（像素），小于 0 用默认
     */
    public static Bitmap text2Bitmap(String text, int bgColor, int textColor, int textSize, int lineSpace, int width) {
        if (text == null || width <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Wraps the text at width pixels. A negative lineSpace becomes 0 extra spacing, and the
        // spacing multiplier stays at 1.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpace < 0 ? 0 : lineSpace, 1f)
                .build();
        // Height follows the laid-out lines, clamped to at least one row for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled before the layout draws, so the text lands on top of it.
        canvas.drawColor(bgColor == 0 ? Color.TRANSPARENT : bgColor);
        layout.draw(canvas);
        return bitmap;
    }
}
