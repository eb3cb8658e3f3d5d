/*
 * Sizes and positions the highlight menu once the dictionary content has been laid out, writing
 * the results into the window's package-private fields. It first adds the dictionary area's height
 * to menuTotalHeight, with the scroll view capped at 140dp. It then limits the width and picks
 * top, bottom or middle placement around the selection anchor. Next it keeps the left edge within
 * bounds. Finally it reloads the entry animation for the chosen position, tells the guide
 * listener, and makes the menu visible with its animation.
 */
package com.torbedor.iReader.ui.window;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;

class MenuPlacementRunnable implements Runnable {
	final GlobalLayoutWaiter waiter;

	MenuPlacementRunnable(GlobalLayoutWaiter waiter) {
		this.waiter = waiter;
	}

	@Override
	public void run() {
		WindowReadHighlight window = waiter.window;
		final int maxDictHeight = Util.dipToPixel(window.getContext(), 140);// 词典最大高度
		// Content taller than the cap gets a fixed-height scroll view. For example, a 300px
		// container with a 280px cap contributes 280 plus the heights of the search and
		// attribution rows.
		if (window.dictContainer.getHeight() > maxDictHeight) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(window.maxMenuWidth, maxDictHeight);
			lp.height = maxDictHeight;
			window.dictScrollView.setLayoutParams(lp);
			window.dictScrollView.invalidate();
			// menuTotalHeight is added to rather than set, so setParams must have reset it to the
			// base menu height beforehand.
			window.menuTotalHeight += maxDictHeight + window.dictSearchLayout.getHeight() + window.dictByLayout.getHeight();
		} else {
			int dictLayoutH = 0;
			// A hidden scroll view means no dictionary result is shown, so the dictionary adds no
			// height.
			if (window.dictScrollView.getVisibility() == View.VISIBLE) {
				dictLayoutH = window.dictContainer.getHeight() + window.dictSearchLayout.getHeight() + window.dictByLayout.getHeight();
			}
			window.menuTotalHeight += dictLayoutH;// 词典高度
		}

		int actualWidth = window.menuView.getMeasuredWidth();
		int desireWidth = window.maxMenuWidth;
		// A desired width wider than the screen becomes the screen width minus the margin. For
		// example, 1200 on a 1080 screen with margin 30 gives 1050.
		window.maxMenuWidth = desireWidth > waiter.screenWidth ? waiter.screenWidth - waiter.margin : desireWidth;
		window.menuWidth = window.maxMenuWidth;
		// The measured width is used when it fits within the limit; otherwise the menu takes the
		// limit.
		if (actualWidth <= window.maxMenuWidth) {
			window.menuWidth = actualWidth;
		}

		// Placement above the selection is tried first. For example, top 900, menu height 400,
		// margin 30 and gap 20 give topLimit 500, which is above 50, so menuTop is 480 and the
		// position is TOP.
		float topLimit = waiter.anchor.mPoint1.y - window.menuTotalHeight;
		if (topLimit > waiter.margin + waiter.gap) {
			window.menuTop = (int) (topLimit - waiter.gap);
			window.popPosition = WindowReadHighlight.SHOW_WINDOW_POS_TOP;
		} else {
			float bottomLimit = waiter.screenHeight - waiter.margin - waiter.gap;
			// For placement below, menuTop works out to the selection's bottom plus the gap,
			// provided the menu then ends above the bottom limit.
			float screenBottom = waiter.anchor.mPoint2.y + window.menuTotalHeight;
			if (bottomLimit > screenBottom) {
				window.menuTop = (int) (screenBottom - window.menuTotalHeight + waiter.gap);
				window.popPosition = WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM;
			} else {
				// If neither side fits, the menu is centred vertically on the screen.
				window.menuTop = (waiter.screenHeight - window.menuTotalHeight) / 2;
				window.popPosition = WindowReadHighlight.SHOW_WINDOW_POS_MIDDLE;
			}
		}

		// A top at or above the screen edge is pushed down to 10dp. When DiffShapeScreenUtil
		// reports that top padding is needed, it uses the larger of 10dp and the default padding
		// instead.
		if (window.menuTop <= 0) {
			int res = Util.dipToPixel2(window.getContext(), 10);
			window.menuTop = DiffShapeScreenUtil.isNeedTopPadding() ? Math.max(res, DiffShapeScreenUtil.mDefaultPadding) : res;
		}

		// The desired left edge centres the menu on the selection's horizontal midpoint and is
		// then kept between minMargin and maxLeft.
		float centerX = waiter.anchor.mPoint1.x + (waiter.anchor.mPoint2.x - waiter.anchor.mPoint1.x) / 2;
		window.menuLeft = (int) (centerX - window.menuWidth / 2);
		int minMargin = Util.dipToPixel(window.getContext(), 20) + DiffShapeScreenUtil.getPaddingArray()[0];
		// maxLeft is never below minMargin. For example, screen 1080, menu 600 and minMargin 60
		// give max(60, 240 - 120) = 120.
		int maxLeft = Math.max(minMargin, (waiter.screenWidth - window.menuWidth) / 2 - minMargin * 2);
		if (window.menuLeft < minMargin) {
			window.menuLeft = minMargin;
		} else if (window.menuLeft > maxLeft) {
			window.menuLeft = maxLeft;
		}

		// dictMidLayout receives the final left edge. The entry animation is reloaded because
		// popPosition may have changed above.
		window.dictMidLayout.setOffset(window.menuLeft);
		window.loadEnterAnimation();
		// These params carry only width, height and top margin; the horizontal placement of
		// menuView comes from CENTER_HORIZONTAL.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(window.menuWidth, window.menuTotalHeight);
		layoutParams.topMargin = (int) window.menuTop;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (window.guideListener != null) {
			// The flag is true when the menu top lies in the lower half of the screen.
			window.guideListener.onGlobalLayoutCompleted(window.menuTop > waiter.screenHeight / 2, waiter.window.menuView);
		}
		if (window.menuView != null) {
			window.menuView.setLayoutParams(layoutParams);
			window.menuView.setVisibility(View.VISIBLE);
			window.menuView.startAnimation(window.enterAnimation);
		}
	}
}
