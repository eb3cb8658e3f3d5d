/*
 * URL-keyed bitmap cache contract with explicit and level-based memory release.
 */
package com.dj.cihuai.bitmapcache;

import android.graphics.Bitmap;

public interface ImageCache {

	void clearMemory();

	void trimMemory(int level);
	Bitmap get(String url);

	Bitmap put(String url, Bitmap bmp);

	Bitmap remove(String url);
}
