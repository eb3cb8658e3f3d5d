/*
 * An ImageView that paints its drawable as a circle inset by a padding, using a BitmapShader, and
 * draws a ring over it when marked selected. init must run before any draw that has a drawable or
 * the selected flag set, since it creates the paints those paths use. The bitmap and shader are
 * built on the first such draw and then kept, so a later setDrawable does not change the circle.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;

@VersionCode(510)
public class ImageViewStyle extends ImageView {
	/**
	 * Worked out once, when the class loads, from the application context.
	 */
	private static final int borderWidth = Util.dipToPixel(APP.getAppContext(), 2);;
	/**
	 * 选中外边框RectF
	 */
	private RectF ringBounds = new RectF();
	/**
	 * 图片中心RectF
	 */
	private RectF imageBounds = new RectF();
	/**
	 * 裁剪用的Rect
	 */
	private Rect clipBounds = new Rect();

	private BitmapShader shader;
	/**
	 * 边框画笔
	 */
	private Paint borderPaint;
	/**
	 * 文字画笔
	 */
	private Paint textPaint;

	/**
	 * 内边距
	 */
	private int borderPadding = Util.dipToPixel(APP.getAppContext(), 5);
	/**
	 * 是否选中当前View
	 */
	private boolean selected;

	private Bitmap bitmap;

	private Drawable drawable;
	/***
	 * The Paint used to draw the bitmap
	 */
	private Paint bitmapPaint;

	public ImageViewStyle(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		// The save and restore keep the clip limited to the circle, so super.draw and the ring are
		// not clipped.
		canvas.save();
		final int width = this.getMeasuredWidth();
		final int height = this.getMeasuredHeight();
		if (drawable != null) {
			// At density 1 in a 100x100 view, the clip is 5..95 and the circle has its center at
			// (50, 50) with radius 45.
			clipBounds.set(borderPadding, borderPadding, (width - borderPadding), (height - borderPadding));
			canvas.clipRect(clipBounds);
			drawable.setBounds(clipBounds);
			if (shader == null) {
				if (bitmap == null) {
					bitmap = drawableToBitmap(drawable, clipBounds.width(), clipBounds.height());
				}
				// The shader has no matrix, so the bitmap's top-left pixel maps to the view's
				// origin, and CLAMP stretches its edge pixels past its size.
				shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			}
			bitmapPaint.setShader(shader);

			imageBounds.set(borderPadding, borderPadding, (width - borderPadding), (height - borderPadding));
			canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageBounds.width() / 2, bitmapPaint);
		}
		canvas.restore();
		// ImageView's own drawing runs after restore and lands unclipped on top of the circle.
		super.draw(canvas);
		if (selected) {
			ringBounds.set(borderPadding, borderPadding, (width - borderPadding), (height - borderPadding));
			// Continuing the example, the radius is (90 - 2) / 2 = 44, so the 2px stroke spans 43
			// to 45 and stays inside the image's edge.
			canvas.drawCircle(width / 2, height / 2, (ringBounds.width() - borderWidth) / 2, borderPaint);
		}
	}

	private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap at its native size, ignoring the
			// requested width and height.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// If the view is no larger than twice the padding, the width or height is 0 or less, and
		// createBitmap throws IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public ImageViewStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param color 边框颜色
	 * @param text 未使用
	 * @param textColor 字体颜色
	 */
	public void init(int color, String text, int textColor) {
		// 初始化边框画笔
		borderPaint = new Paint();
		borderPaint.setColor(color);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setTextAlign(Paint.Align.CENTER);
		// 文字画笔
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(Util.inToPixel(APP.getAppContext(), 0.07f));
		textPaint.setTextAlign(Paint.Align.CENTER);

		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setDither(true);
	}

	public ImageViewStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否选中当前被选项
	 */
	public void isSelected(boolean selected) {
		// The flag only takes effect on the next draw, since nothing here invalidates the view.
		this.selected = selected;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

}
