/*
 * Wraps an image request failure with a cache key that stays null until code sets it.
 */
package com.torbedor.iReader.cache.base;

/**
 * 图片请求失败
 */
public class ErrorVolley extends Exception {

    /**
     * 失败请求的缓存键（本地图片路径）
     */
    public String mCacheKey;

    public ErrorVolley(Throwable cause) {
        super(cause);
    }

    public ErrorVolley(String message) {
        super(message);
    }
}
