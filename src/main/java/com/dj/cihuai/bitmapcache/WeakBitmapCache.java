/*
 * Byte-sized bitmap LRU cache that keeps evicted bitmaps in a map of weak references. On a miss,
 * get can recover a bitmap the garbage collector has not yet reclaimed and insert it back into the
 * LRU.
 */
package com.dj.cihuai.bitmapcache;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	private java.util.HashMap<String, WeakReference<Bitmap>> weakReferences = new HashMap<String, WeakReference<Bitmap>>();

	public WeakBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	@Override
	protected void entryRemoved(String key, Bitmap oldValue) {
		super.entryRemoved(key, oldValue);
		WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(oldValue);
		weakReferences.put(key, weakReference);
	}

	@Override
	public synchronized Bitmap get(String key) {
		Bitmap bmp = super.get(key);

		if (bmp == null) {
			WeakReference<Bitmap> bmpRef = weakReferences.get(key);

			if (bmpRef != null) {
				bmp = bmpRef.get();

				// The weak entry is dropped whether or not its bitmap survived.
				weakReferences.remove(key);

				if (bmp != null) {

					// A recycled bitmap counts as a miss; otherwise putting it back may push other
					// entries into the weak map.
					if (bmp.isRecycled()) {
						bmp = null;
					} else {
						put(key, bmp);
					}
				}
			}
		}
		return bmp;
	}

	@Override
	public void trimMemory(int level) {
		// MODERATE and above clears everything; BACKGROUND up to MODERATE halves the current byte
		// total.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			clearMemory();
		}else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			// 清空一半
			trimToSize(getSize() / 2);
		}
	}
}
