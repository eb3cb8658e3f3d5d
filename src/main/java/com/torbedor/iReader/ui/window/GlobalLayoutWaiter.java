/*
 * Holds off placing the highlight menu until the dictionary lookup has finished. On each global
 * layout pass it returns early while the window's dictResultReady flag is false. Once the flag is
 * set, it hands the screen size, margin, anchor and gap it captured to a MenuPlacementRunnable.
 */
package com.torbedor.iReader.ui.window;

import android.view.ViewTreeObserver;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

class GlobalLayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
	final WindowReadHighlight window;
	final ViewTreeObserver observer;
	final int screenWidth;
	final int margin;
	final TwoPointF anchor;
	final int gap;
	final int screenHeight;

	GlobalLayoutWaiter(WindowReadHighlight window, ViewTreeObserver observer, int screenWidth, int margin, TwoPointF anchor, int gap, int screenHeight) {
		this.window = window;
		this.observer = observer;
		this.screenWidth = screenWidth;
		this.margin = margin;
		this.anchor = anchor;
		this.gap = gap;
		this.screenHeight = screenHeight;
	}

	@Override
	public void onGlobalLayout() {
		if (!window.dictResultReady) {
			return;
		}
		// The listener is removed before posting, so placement is scheduled once; if it stayed
		// registered, every later layout pass would post another placement.
		observer.removeGlobalOnLayoutListener(this);
		// Posting with zero delay runs placement as a separate handler message instead of inside
		// this layout callback.
		IreaderApplication.getInstance().getHandler().postDelayed(new MenuPlacementRunnable(this), 0);
	}
}
