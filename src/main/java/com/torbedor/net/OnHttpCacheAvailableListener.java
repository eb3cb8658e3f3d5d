package com.torbedor.net;

/**
 * 缓存模式下读到缓存时回调，返回 true 表示缓存可用。
 */
public interface OnHttpCacheAvailableListener {
    boolean isCacheAvailable(String cache);
}
