/*
 * Size-bounded cache that evicts the least recently accessed entries, with item sizes given by the
 * subclass through sizeOf. A running byte total is kept in step with the map on put, remove and
 * trim, and evictions are reported through entryRemoved.
 */
package com.dj.cihuai.bitmapcache;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LruCache<T, Y> {

	private final LinkedHashMap<T, Y> map;

	protected abstract int sizeOf(Y item);

	/** 图片缓存控制大小 */
	private final int initialMaxSize;
	/** 默认最大内存 */
	private int maxSize;
	/** 当前使用内存 */
	private int size;

	/**
	 * @param size 最大使用内存
	 */
	public LruCache(int size) {
		// The true flag orders entries by access, so iteration starts at the least recently used
		// entry.
		this.map = new LinkedHashMap<T, Y>(100, 0.75f, true);
		this.size = 0;
		this.initialMaxSize = size;
		this.maxSize = size;
	}

	/**
	 * LRU缓存逻辑
	 */
	private void trimToMaxSize() {
		trimToSize(maxSize);
	}

	public synchronized boolean containsKey(T key) {
		return map.containsKey(key);
	}

	public synchronized Y put(T key, Y item) {
		//如果element size过大，直接不放入缓存
		final int itemSize = sizeOf(item);
		if (itemSize >= maxSize) {
			// Reported as if evicted, while any existing entry under the key stays untouched.
			entryRemoved(key, item);
			return null;
		}
		final Y result = map.put(key, item);
		if (item != null) {
			size += sizeOf(item);
		}

		// On replacement, the old value's size is subtracted so the total counts only the new
		// item.
		if (result != null) {
			size -= sizeOf(result);
		}

		trimToMaxSize();

		return result;
	}

	protected void entryRemoved(T key, Y item) {
	}

	public synchronized Y remove(T key) {
		final Y value = map.remove(key);
		if (value != null) {
			size -= sizeOf(value);
		}
		return value;
	}

	public synchronized void setMaxSizeMultiplier(float multiplier) {
		if (multiplier < 0) {
			throw new IllegalArgumentException("Multiplier 必须大于或等于0");
		}
		// Scales from the initial limit, not the current one: 10,000 bytes with 0.5 gives 5,000,
		// and a later 1.0 gives 10,000 again.
		maxSize = Math.round(initialMaxSize * multiplier);
		trimToMaxSize();
	}

	protected synchronized void trimToSize(int size) {
		// Removes the oldest entries one at a time until the total fits or the map is empty.
		while (this.size > size && map.entrySet().iterator().hasNext()) {
			Map.Entry<T, Y> last = map.entrySet().iterator().next();
			Y toRemove = last.getValue();
			this.size -= sizeOf(toRemove);
			T key = last.getKey();
			map.remove(key);
			entryRemoved(key, toRemove);
		}
	}

	public synchronized int getMaxSize() {
		return maxSize;
	}

	public synchronized Y get(T key) {
		return map.get(key);
	}

	public void clearMemory() {
		trimToSize(0);
	}

	public synchronized int getSize() {
		return size;
	}
}
