/*
 * Measures a folder tile on the bookshelf, reusing the geometry of BookImageView. The first
 * instance measured with a positive width computes the folder's heights, centre lines and book
 * bounds and publishes them in static fields. Every later measure copies those statics instead of
 * recomputing them. Both constructors set topPadding to 0, so the shared values are computed with
 * zero top padding.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class BookImageFolderView extends BookImageView {

	/**
	 * Shared by all instances; -1 means not yet computed.
	 */
	public static int sMeasuredHeight = -1;
	public static int sCenterY = -1;
	public static int sBottomOffset = -1;
	public static int sImagePaddingTop = -1;
	public static int sInnerCenterY = -1;

	protected Rect singleBookBounds = null;
	protected int imageHeight = -1;
	protected int folderCenterY = -1;
	protected int bottomOffset = -1;
	protected int innerCenterY = -1;
	/**
	 * The 13dp value is overwritten with 0 by both constructors.
	 */
	protected int topPadding = Util.dipToPixel2(APP.getAppContext(), 13);

	public BookImageFolderView(Context context) {
		super(context);
		topPadding = 0;
	}

	public BookImageFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		topPadding = 0;
	}

	@Override
	protected float getImagePaddingTop() {
		return sImagePaddingTop;
	}

	@Override
	protected Rect getSingleBookBounds() {
		return singleBookBounds;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		// the shared sizes are computed once and reused by every folder view
		if (width > 0 && sMeasuredHeight == -1) {
			sImagePaddingTop = topPadding;
			// >> binds looser than +, so the whole sum is halved: top 10, bottom 10, height 100,
			// bottom height 20 gives 140 >> 1 = 70, plus topPadding.
			sCenterY = folderCenterY = topPadding + (mBookPaddingBGTop + mBookPaddingBGBottom + mSingleBookHeight + BOOK_BOTTOM_HEIGHT >> 1);
			sMeasuredHeight = imageHeight = getImageViewHeight();
			sBottomOffset = bottomOffset = imageHeight - folderCenterY;
			sInnerCenterY = innerCenterY = mBookPaddingBGTop + mInnerBookPaddingTop + topPadding + (mInnerBookHeight >> 1);
			singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, mBookPaddingBGTop + topPadding, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageHeight - mBookPaddingBGBottom);
		} else {
			// Also taken when width is 0 before any view has filled the statics, in which case the
			// -1 placeholders are copied.
			folderCenterY = sCenterY;
			imageHeight = sMeasuredHeight;
			bottomOffset = sBottomOffset;
			innerCenterY = sInnerCenterY;
			// The existing Rect is reused on later measures instead of allocating a new one.
			if (singleBookBounds == null)
				singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, mBookPaddingBGTop + topPadding, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageHeight - mBookPaddingBGBottom);
			else
				singleBookBounds.set(ViewConstKt.BOOK_PADDING_BG_LEFT, mBookPaddingBGTop + topPadding, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageHeight - mBookPaddingBGBottom);
		}

		initDrawableBound();
		setMeasuredDimension(width, imageHeight);
	}

	@Override
	protected boolean isFolderView() {
		return true;
	}
}
