/*
 * Image view for book covers that dims itself while pressed. A colour matrix filter is built once
 * in the constructor, applied on touch down and cleared on touch up, and the same switch happens
 * whenever setPressed is called.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** 
 * 书籍封面ImageView
 */
public class BookCoverImageView extends ImageView {

	private ColorMatrixColorFilter grayColorFilter;


	public BookCoverImageView(Context context) {
		this(context, null);
	}

	public BookCoverImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGrayColorFilter();
	}
	
	private final void initGrayColorFilter() {
		ColorMatrix cm = new ColorMatrix();
		// Each colour channel is scaled by 0.8 and offset by 0.7, while alpha passes through
		// unchanged. The offset is in ColorMatrix's 0 to 255 range, so a channel value of 200
		// becomes 160.7.
		cm.set(new float[] {

		0.8f, 0, 0, 0, 0.7f,

		0, 0.8f, 0, 0, 0.7f,

		0, 0, 0.8f, 0, 0.7f,

		0, 0, 0, 1, 0

		});
		grayColorFilter = new ColorMatrixColorFilter(cm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			setColorFilter(grayColorFilter);
		} else {
			clearColorFilter();
		}
	}

}
