/*
 * Background job for requestImage that decodes a local image file and passes the result to
 * PostBitmapRunnable on the application handler, carrying the loader, key, URL and listener that
 * step needs.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.BM;

class DecodeBitmapTask implements Runnable {

    final BaseImageLoader outer;

    final String filePath;
    final String cacheKey;
    final String requestUrl;
    final ImageListener listener;

    @Override
    public void run() {
        // Decoded with null options rather than the requested size.
        final Bitmap bitmap = BM.decode(filePath, null);

        // Without an application handler nothing is posted, so the listener gets no second
        // callback.
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().post(new PostBitmapRunnable(this, bitmap));
        }
    }

    DecodeBitmapTask(BaseImageLoader outer, String filePath, String cacheKey, String requestUrl, ImageListener listener) {
        this.outer = outer;
        this.filePath = filePath;
        this.cacheKey = cacheKey;
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

}
