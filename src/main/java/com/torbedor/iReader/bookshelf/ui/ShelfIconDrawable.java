/*
 * Bitmap drawable for the shelf selection-state icon. The constructor loads the unselected icon
 * through VolleyLoader and sets its bounds to that bitmap's size. drawIcon then fetches the themed
 * drawable for the given resource and draws it scaled into those bounds with circlePaint. The size
 * fields are static, so each new instance overwrites the values every instance shares.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/** 书架选中状态图标 */
public class ShelfIconDrawable extends BitmapDrawable {
	public static final int ICON_UNSELECTED_RES = R.drawable.ic_shelf_unselected;
	public static final int ICON_SELECTED_RES = R.drawable.ic_shelf_selected;

	/**
	 * The starting values of 16dp converted to pixels apply only until the first instance replaces
	 * them with the bitmap's size.
	 */
	public static int ICON_WIDTH = Util.dipToPixel2(APP.getAppContext(), 16);// pixel
	public static int ICON_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 16);// pixel

	public Paint circlePaint;
	private int iconResId;
	public Bitmap iconBitmap;
	public TextPaint textPaint;

	public ShelfIconDrawable() {
		initPaintAndBounds();
	}

	public void drawIcon(Canvas canvas, int resId) {
		this.iconResId = resId;
		// The cast requires the theme to return a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) ThemeManager.getInstance()
				.getDrawable(iconResId);
		iconBitmap = drawable.getBitmap();
		// A null source rectangle draws the whole bitmap, scaled to fit the bounds.
		canvas.drawBitmap(iconBitmap, null, getBounds(), circlePaint);
	}

	public void initPaintAndBounds() {
		iconResId = ICON_UNSELECTED_RES;

		circlePaint = new Paint();
		circlePaint.setColor(ThemeManager.getInstance().getColor(
				R.color.bookshelf_download_cicle));
		iconBitmap = VolleyLoader.getInstance().get(APP.getAppContext(),
				iconResId);
		// Overwrites the shared static size, so later bounds across all instances follow the most
		// recently loaded bitmap.
		ICON_WIDTH = iconBitmap.getWidth();
		ICON_HEIGHT = iconBitmap.getHeight();
		setBounds(0, 0, ICON_WIDTH, ICON_HEIGHT);
	}

}
