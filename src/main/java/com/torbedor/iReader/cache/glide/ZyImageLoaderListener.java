/*
 * Main-thread callback contract for image loads: onResponse delivers a bitmap with its URL, and
 * onError delivers an exception plus a fallback drawable.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * ZyImageLoader 的回调，在主线程调用
 */
public interface ZyImageLoaderListener {

    /**
     * @param isImmediate 是否是从内存缓存里立即取到的
     */
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception e, String url, Drawable errorDrawable);
}
