/*
 * Holds one image request's url, file path, cache key and listener, fixed at construction, plus a
 * bitmap field that can be filled in later; getBitmap returns that field.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * 一次图片请求及其结果
 */
public class ImageContainer {

    public Bitmap mBitmap;
    public final String mRequestUrl;
    public final String mFilePath;
    public final String mCacheKey;
    public final ImageListener mListener;

    public ImageContainer(Bitmap bitmap, String requestUrl, String filePath, String cacheKey, ImageListener listener) {
        mBitmap = bitmap;
        mRequestUrl = requestUrl;
        mFilePath = filePath;
        mCacheKey = cacheKey;
        mListener = listener;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
