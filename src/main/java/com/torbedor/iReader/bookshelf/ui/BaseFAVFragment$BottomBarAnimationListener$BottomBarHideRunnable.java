/*
 * Runs on the application handler after the bottom bar's animation ends. A hide animation leaves
 * the bar invisible; otherwise the fragment restores its normal state, passing along the stored
 * dismiss listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

	class BaseFAVFragment$BottomBarAnimationListener$BottomBarHideRunnable implements Runnable {

			final BaseFAVFragment$BottomBarAnimationListener animationListener;

			BaseFAVFragment$BottomBarAnimationListener$BottomBarHideRunnable(BaseFAVFragment$BottomBarAnimationListener animationListener) {
				this.animationListener = animationListener;
			}

			@Override
			public void run() {
				if (animationListener.hide) {
					animationListener.fragment.mBottomLl.setVisibility(View.INVISIBLE);
				} else {
					animationListener.fragment.restoreNormal(animationListener.listener);
				}
			}
		}
