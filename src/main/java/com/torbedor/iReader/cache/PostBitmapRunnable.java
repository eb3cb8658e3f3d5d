/*
 * Runs on the application handler to finish a DecodeBitmapTask: it caches the decoded bitmap and
 * gives the listener a filled container with isImmediate false.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

class PostBitmapRunnable implements Runnable {

    final DecodeBitmapTask task;

    final Bitmap bitmap;

    @Override
    public void run() {
        task.outer.cacheBitmap(task.cacheKey, bitmap);
        final ImageContainer imageContainer = new ImageContainer(bitmap, task.requestUrl, task.filePath, task.cacheKey, null);
        // The listener is called even if decoding returned null.
        task.listener.onResponse(imageContainer, false);
    }

    PostBitmapRunnable(DecodeBitmapTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

}
