/*
 * Passes system memory callbacks to the wrapped ImageCache: low memory clears it fully, trim
 * requests pass their level through, and configuration changes are ignored.
 */
package com.dj.cihuai.bitmapcache;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.torbedor.iReader.cache.BaseImageLoader;

@TargetApi(14)
public class LowMemoryBitmapCache extends BaseImageLoader implements ComponentCallbacks2 {

	public LowMemoryBitmapCache(ImageCache imageCache) {
		super(imageCache);
	}

	@Override
	public void onLowMemory() {
		if (imageCache != null)
			imageCache.clearMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		if (imageCache != null)
			imageCache.trimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
}
