/*
 * Computes a memory cache size in bytes from the screen resolution and the device memory class.
 * The nested Builder gathers settings and calls the package-private constructor. The constructor
 * sizes the cache to hold a number of full-screen images at 4 bytes per pixel, capped by a tier
 * picked from the memory class. The result is fixed at construction, and getCacheSize only reads
 * it.
 */
package com.dj.cihuai.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * 计算缓存大小
 */
public final class CacheSizeCalculator {

	private static final float DEFAULT_MEMORY_CACHE_SCREENS = 1.0f;
	private static final float DEFAULT_BITMAP_POOL_MULTIPLIER = 0.4f;
	private static final float DEFAULT_ARRAY_POOL_MULTIPLIER = 0.33f;

	private static final int BYTES_PER_MB = 1024 * 1024;
	private static final int BYTES_PER_PIXEL = 4;
	private static final String TAG = "ciHchNjiNjiN";
	private static final int BITMAP_SCREEN_COUNT = 2;

	private final int cacheSize;

	private Context context;

	CacheSizeCalculator(Context context, ActivityManager activityManager, float memoryCacheScreens,
				float bitmapPoolMultiplier, float arrayPoolMultiplier) {
		this.context = context;
		final int maxSize = computeMaxCacheSize(activityManager);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Bytes for one full-screen image, e.g. 1080x1920 gives 2,073,600 pixels times 4, which is
		// 8,294,400 bytes (about 7.9 MB).
		int screenSize = displayMetrics.widthPixels * displayMetrics.heightPixels * BYTES_PER_PIXEL;
		int cacheSize = Math.round(screenSize * memoryCacheScreens);

		// Keeps the smaller of the screen-based size and the cap; with the default 1.0 screen, the
		// 8,294,400-byte example stays under a 10 MB (10,485,760-byte) cap and is used as is.
		if (cacheSize <= maxSize) {
			this.cacheSize = cacheSize;
		} else {
			this.cacheSize = maxSize;
		}
	}

	/**
	 * Maps the memory class, in MB, to a fixed cap: below 32 gives 4 MB, below 64 gives 6 MB, and
	 * anything higher gives 10 MB; e.g. a memory class of 48 gives 6 MB.
	 */
	private int computeMaxCacheSize(ActivityManager activityManager) {

		final int memoryClassBytes = activityManager.getMemoryClass() * BYTES_PER_MB;
		int maxCacheSize = Math.min(memoryClassBytes, Integer.MAX_VALUE);
		if (maxCacheSize < 32 * BYTES_PER_MB) {
			maxCacheSize = 4 * BYTES_PER_MB;
		} else if (maxCacheSize < 64 * BYTES_PER_MB) {
			maxCacheSize = 6 * BYTES_PER_MB;
		} else {
			maxCacheSize = 10 * BYTES_PER_MB;
		}
		return maxCacheSize;
	}

	private String formatSize(int sizeInBytes) {
		return android.text.format.Formatter.formatFileSize(this.context, sizeInBytes);
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public static final class Builder {
		private ActivityManager activityManager;
		private Context context;
		private float memoryCacheScreens = DEFAULT_MEMORY_CACHE_SCREENS;
		private float bitmapPoolMultiplier = DEFAULT_BITMAP_POOL_MULTIPLIER;
		private float arrayPoolMultiplier = DEFAULT_ARRAY_POOL_MULTIPLIER;

		public Builder(Context context) {
			this.context = context;
			// Fetched once here so build() can hand it to the constructor for the memory-class
			// lookup.
			this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}

		public CacheSizeCalculator build() {
			return new CacheSizeCalculator(context, activityManager, memoryCacheScreens, bitmapPoolMultiplier,
					arrayPoolMultiplier);
		}

		public Builder setArrayPoolMultiplier(float maxSizeMultiplier) {
			if (arrayPoolMultiplier < 0 || arrayPoolMultiplier > 1) {
				throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
			}
			this.arrayPoolMultiplier = maxSizeMultiplier;
			return this;
		}

		public Builder setBitmapPoolMultiplier(float maxSizeMultiplier) {
			if (maxSizeMultiplier < 0 || maxSizeMultiplier > 1) {
				throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
			}
			this.bitmapPoolMultiplier = maxSizeMultiplier;
			return this;
		}

		/**
		 * Zero passes the check and makes the computed cache size 0 bytes.
		 */
		public Builder setMemoryCacheScreens(float memoryCacheScreens) {
			if (memoryCacheScreens < 0) {
				throw new IllegalArgumentException("memoryCacheScreens 必须大于0");
			}
			this.memoryCacheScreens = memoryCacheScreens;
			return this;
		}
	}
}
