/*
 * A bookshelf grid variant with no items of its own, whose header height comes from the folder
 * image padding and which clears a static height shared with BookImageFolderView whenever its size
 * changes.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 书籍移入移出
 */
public class ViewGridMoveToFolder extends AbsViewGridBookShelf {
	public ViewGridMoveToFolder(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ViewGridMoveToFolder(Context context) {
		super(context);
		init();
	}
	private void init() {

	}
	@Override
	protected int getHeaderHeight() {
		// The header height is the static top padding shared with BookImageFolderView.
		return BookImageFolderView.sImagePaddingTop;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected int getItemCount() {
		// Always reports zero items to the base grid.
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Clears the static measured height shared with BookImageFolderView before the base class
		// handles the new size.
		BookImageFolderView.sMeasuredHeight = -1;
		super.onSizeChanged(w, h, oldw, oldh);
	}




}
