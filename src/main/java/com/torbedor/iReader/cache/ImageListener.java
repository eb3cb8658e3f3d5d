package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * 图片请求的回调，在主线程调用
 */
public interface ImageListener {

    /**
     * @param response    图片请求，图片还没有取到时 mBitmap 为null
     * @param isImmediate 是否是发起请求时立即回调的
     */
    void onResponse(ImageContainer response, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
