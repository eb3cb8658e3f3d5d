/*
 * Measures a folder variant of BookImageView. It computes width, height, title offset and text
 * size once into static fields shared by every instance, then copies them into per-instance fields
 * on later measures. The values come from BookImageView's static padding and view-size fields,
 * which are read at the first measure that has a positive width.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 文件夹视图，继承BookImageView。
 */
public class BookImageFolderView extends BookImageView {

	/**
	 * -1 means not yet computed. The first onMeasure with a positive width fills all five fields.
	 */
	public static int sMeasuredHeight = -1;
	public static int sFolderWidth = -1;
	public static int sTitleOffset = -1;
	public static int sTextSize = -1;
	public static int sBottomOffset = -1;

	protected Rect contentRect = null;
	protected int folderHeight = -1;
	protected int contentWidth = -1;
	protected int contentHeight = -1;
	protected int titleY = -1;
	/**
	 * Both constructors replace this dip value with 0, so the layout below uses zero padding.
	 */
	protected int padding = Util.dipToPixel2(APP.getAppContext(), 13);
	
	public BookImageFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = 0;
	}

	public BookImageFolderView(Context context) {
		super(context);
		padding = 0;
	}

	@Override
	protected boolean isFolderView() {
		return true;
	};
	
	@Override
	protected float getTextSize() {
		return (float)sTextSize;
	}

	@Override
	protected Rect getContentRect() {
		return contentRect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && sMeasuredHeight == -1) {
			sTextSize = padding;
			int space = BookImageView.sPaddingTop + BookImageView.sPaddingBottom;
			int spaceB = BookImageView.sInnerPaddingTop + BookImageView.sInnerPaddingBottom;
			// + binds tighter than >>, so this is sTextSize plus half the summed paddings: outer
			// 20 and inner 10 with text size 0 give 15.
			contentWidth = sFolderWidth = sTextSize + (space + spaceB >> 1);
			folderHeight = sMeasuredHeight = computeHeight();
			// The content height is what is left of the height after the width, for example 200
			// minus 15 gives 185.
			contentHeight = sBottomOffset = folderHeight - contentWidth;
			// Adding half the title height puts titleY at the title's vertical centre.
			titleY = sTitleOffset = BookImageView.sTitleMarginTop + BookImageView.sPaddingTop + padding + (BookImageView.sTitleHeight >> 1);
			contentRect = new Rect(
					BookImageView.sPaddingLeft,
					BookImageView.sPaddingTop + padding,
					BookImageView.sViewWidth - BookImageView.sPaddingRight,
					folderHeight - BookImageView.sPaddingBottom);
		} else {
			// Later measures, and any before a positive width, reuse the cached values, which stay
			// -1 until they are computed.
			contentWidth = sFolderWidth;
			folderHeight = sMeasuredHeight;
			contentHeight = sBottomOffset;
			titleY = sTitleOffset;
			// Each instance creates its rect once and then updates it in place.
			if (contentRect == null) {
				contentRect = new Rect(
						BookImageView.sPaddingLeft,
						BookImageView.sPaddingTop + padding,
						BookImageView.sViewWidth - BookImageView.sPaddingRight,
						folderHeight - BookImageView.sPaddingBottom);
			} else {
				contentRect.set(
						BookImageView.sPaddingLeft,
						BookImageView.sPaddingTop + padding,
						BookImageView.sViewWidth - BookImageView.sPaddingRight,
						folderHeight - BookImageView.sPaddingBottom);
			}
		}

		// This runs only after all the size fields above are set.
		layoutContent();

		// The height ignores heightMeasureSpec and uses the shared folder height.
		setMeasuredDimension(width, folderHeight);
	}

}
