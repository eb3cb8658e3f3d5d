/*
 * Forwards list scroll events to PluginRely and to an optional wrapped listener. Each scroll-state
 * change goes to PluginRely first and then to the wrapped listener, while onScroll goes only to
 * the wrapped listener.
 */
package com.dj.cihuai.bitmapcache;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.torbedor.iReader.cache.BaseImageLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class CacheScrollListener implements OnScrollListener {

	private BaseImageLoader cache;

	private boolean pauseOnFling;
	private boolean fastScrollEnabled;

	private OnScrollListener scrollListener;

	/**
	 * Same as the four-argument constructor with no wrapped listener, so state changes reach only
	 * PluginRely.
	 */
	public CacheScrollListener(BaseImageLoader cache, boolean pauseOnFling, boolean pauseOnFastScroll) {
		this(cache, pauseOnFling, pauseOnFastScroll, null);
	}

	public CacheScrollListener(BaseImageLoader cache, boolean pauseOnFling, boolean pauseOnFastScroll,
							   OnScrollListener customListener) {
		this.cache = cache;
		this.pauseOnFling = pauseOnFling;
		this.fastScrollEnabled = pauseOnFastScroll;
		scrollListener = customListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With a null wrapped listener, this callback does nothing.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Runs before the wrapped listener, so the plugin sees every state change first.
		PluginRely.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (pauseOnFling) {
				// nothing is paused here
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
