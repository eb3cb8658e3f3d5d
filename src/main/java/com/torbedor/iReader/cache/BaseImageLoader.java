/*
 * Loads bitmaps from the memory cache, assets, classpath resources, local files, drawable resource
 * ids or the network, and stores each decoded result in the shared ImageCache. The synchronous
 * loaders check the cache first, decode on a miss and then cache the result. requestImage is the
 * asynchronous path and must be called on the main thread. It reports an empty container at once,
 * then delivers the bitmap through the listener, either from a local file via DecodeBitmapTask or
 * from a URL via ZyImageLoader, whose results are also written to filePath in the background. A
 * low-memory callback clears the in-memory cache.
 */
package com.torbedor.iReader.cache;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dj.cihuai.bitmapcache.ImageCache;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片拉取类
 *
 */
public class BaseImageLoader implements ComponentCallbacks {

    /**
     * Memory cache shared by every load method; sized loads key it with BitmapUtil.buildKey, while
     * loadBitmapFromSource and the resource-id loaders use their raw key.
     */
    protected ImageCache imageCache;

    // 空的监听回调
    private ImageListener createEmptyListener() {
        // Used by requestImage when the caller passes no listener, so the callbacks can be made
        // without null checks.
        return new ImageListener() {

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        };
    }

    /**
     * The cache is stored as given and used directly by every load method, so it must be non-null
     * for loading; only onLowMemory checks it for null.
     */
    protected BaseImageLoader(ImageCache cache) {
        this.imageCache = cache;
    }

    // 确保主线程进行
    private void ensureMainThread() {
        // requestImage calls this first, so a call off the main thread fails before the cache is
        // read or any request starts.
        if (!TtsUtils.isMainThread()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    // bitmap写入文件
    private void writeBitmapToFile(final String path, final Bitmap bitmap) {
        // Nothing is written for an empty path or for a missing or recycled bitmap.
        if (STR.isEmptyNull(path)) {
            return;
        }

        if (bitmap == null || BM.isRecycle(bitmap)) {
            return;
        }

        // Compression and the disk write run on the background executor; if the bitmap is recycled
        // before the task runs, compress throws and the catch deletes the file.
        BackgroundTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Bitmaps with an alpha channel are stored as PNG to keep transparency, and
                    // all others as JPEG, both at quality 100.
                    if (bitmap.hasAlpha()) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                } catch (Throwable e) {
                    // A partly written file is deleted so later reads do not find a truncated
                    // image.
                    file.delete();
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        });

    }

    /**
     * Empty hook in this class; subclasses can override it.
     */
    protected void onStart() {

    }

    public void clearRequests() {

    }

    /**
     * Always false here, so no URL is skipped unless a subclass overrides this.
     */
    protected boolean shouldSkip(String url) {
        return false;
    }

    protected Bitmap getCachedBitmap(String key) {
        // Uses the size 0, 0 key, so it only finds bitmaps cached by unsized loads such as
        // getImage or loadFileBitmap(path, 0, 0).
        String cachedKey = BitmapUtil.buildKey(key, 0, 0);
        if (BitmapUtil.isEmptyPath(cachedKey)) {
            return null;
        }

        return this.imageCache.get(cachedKey);
    }

    protected void cacheBitmap(String key, Bitmap bitmap) {
        if (BitmapUtil.isInvalid(bitmap)) {
            return;
        }
        this.imageCache.put(key, bitmap);
    }

    /**
     * 从assets,res/raw,文件路径获取图片
     *
     * @param context
     * @param key
     * @return
     */
    protected Bitmap loadBitmapFromSource(Context context, String key) {
        // The lookup and the final store use the key as given rather than a buildKey result,
        // unlike loadBitmap.
        Bitmap bitmap = this.imageCache.get(key);
        if (!BitmapUtil.isInvalid(bitmap)) {
            return bitmap;
        }

        try {
            BitmapDecoder decoder = new BitmapDecoder();
            // For "/assets/img/a.png", substring(8) drops the 8-character prefix and opens
            // "img/a.png" from the AssetManager, decoded as RGB_565 with size 0, 0.
            if (key.startsWith("/assets/")) {
                bitmap = decoder.decodeStream(context.getResources().getAssets().open(key.substring(8)), Bitmap.Config.RGB_565, 0, 0);
            } else if (key.startsWith("/res/raw/")) {
                // Tries the path as a classpath resource first; if that is not found, the 9
                // characters of "/res/raw/" are stripped and the rest is opened from assets, so
                // "/res/raw/b.png" becomes "b.png".
                InputStream inputStream = this.getClass().getResourceAsStream(key);
                if (inputStream == null) {
                    inputStream = context.getResources().getAssets().open(key.substring(9));
                }
                bitmap = decoder.decodeStream(inputStream, Bitmap.Config.RGB_565, 0, 0);
            } else {
                // Any other key is treated as a filesystem path; loadFileBitmap also caches the
                // result under its own sized key.
                bitmap = loadFileBitmap(key, 0, 0);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError er) {
        }

        // Exceptions and OutOfMemoryError are swallowed, so bitmap may be null or the unusable
        // cached value; cacheBitmap skips anything BitmapUtil.isInvalid flags, and the caller gets
        // the value as it is.
        cacheBitmap(key, bitmap);
        return bitmap;
    }

    /**
     * 从assets,res/raw,文件路径获取图片
     *
     * @param context
     * @param path
     * @param w
     * @param h
     * @return
     */
    public Bitmap loadBitmap(Context context, String path, int w, int h) {
        // The key is built from the path and the requested size, and that same key is used for
        // both the lookup and the store.
        String key = BitmapUtil.buildKey(path, w, h);

        Bitmap bitmap = this.imageCache.get(key);
        if (!BitmapUtil.isInvalid(bitmap)) {
            return bitmap;
        }

        try {
            BitmapDecoder decoder = new BitmapDecoder();

            if (path.startsWith("/assets/")) {
                // Same source rules as loadBitmapFromSource, but w and h are passed to the decoder
                // instead of 0, 0.
                bitmap = decoder.decodeStream(context.getResources().getAssets().open(path.substring(8)), Bitmap.Config.RGB_565, w, h);
            } else if (path.startsWith("/res/raw/")) {
                InputStream in = this.getClass().getResourceAsStream(path);
                if (in == null) {
                    in = context.getResources().getAssets().open(path.substring(9));
                }
                bitmap = decoder.decodeStream(in, Bitmap.Config.RGB_565, w, h);
            } else {
                bitmap = loadFileBitmap(path, w, h);
            }

        } catch (Exception e) {

        } catch (OutOfMemoryError er) {

        }
        // Failures are swallowed as above, so the caller must handle a null or unusable result.
        cacheBitmap(key, bitmap);
        return bitmap;
    }

    /**
     * 根据路径获取图片
     *
     * @param fileName
     * @return
     */
    protected Bitmap loadFileBitmap(String fileName, int w, int h) {
        String key = BitmapUtil.buildKey(fileName, w, h);

        Bitmap bitmap = this.imageCache.get(key);
        if (!BitmapUtil.isInvalid(bitmap)) {
            return bitmap;
        }

        // For a missing file no decode happens, and bitmap stays as the cache lookup returned it.
        if (new File(fileName).exists()) {
            BitmapDecoder decoder = new BitmapDecoder();
            bitmap = decoder.decodeFile(fileName, Bitmap.Config.RGB_565, w, h);
        }

        cacheBitmap(key, bitmap);
        return bitmap;
    }

    /**
     * 根据url或sd卡中图片地址获取图片
     *
     * @param requestUrl 下载url
     * @param filePath   本地地址
     * @param listener
     * @return
     */
    protected ImageContainer getImage(String requestUrl, String filePath, ImageListener listener) {
        // Unsized request: the maximum size is 0, 0, and getImageWithSize adds the RGB_565 config.
        return getImageWithSize(requestUrl, filePath, listener, 0, 0);
    }

    /**
     * 通过资源id获取图片，并将图片放到cache中
     *
     * @param context
     * @param path
     * @param resId
     * @return
     */
    protected Bitmap getResourceBitmap(Context context, String path, int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = this.imageCache.get(path);
            if (!BitmapUtil.isInvalid(bitmap)) {
                return bitmap;
            }
            // Decoded with default options; on OutOfMemoryError a garbage collection is requested
            // and nothing is cached.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, null);
            cacheBitmap(path, bitmap);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * 根据imageUrl和filePath拉取图片
     *
     * @param requestUrl
     * @param filePath
     * @param listener
     * @param config
     * @return
     */
    protected ImageContainer getImageWithConfig(String requestUrl, String filePath, ImageListener listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        // allowCache is false here, so even when filePath exists the image is fetched through
        // ZyImageLoader rather than decoded from disk.
        return requestImage(requestUrl, filePath, false, listener, maxWidth, maxHeight, config);
    }

    /**
     * 拉取图片
     *
     * @param requestUrl
     * @param filePath
     * @param allowCache 本地文件存在时是否直接读取本地文件
     * @param listener
     * @param maxWidth
     * @param maxHeight
     * @param config
     * @return
     */
    protected ImageContainer requestImage(final String requestUrl, final String filePath, boolean allowCache, ImageListener listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        ensureMainThread();
        // The cache key comes from filePath and size, not from requestUrl, so two URLs saved to
        // the same path share one entry.
        final String cacheKey = BitmapUtil.buildKey(filePath, maxWidth, maxHeight);

        // 内存里存在Bitmap
        Bitmap cachedBitmap = this.imageCache.get(cacheKey);

        if (listener == null) {
            listener = createEmptyListener();
        }

        // Memory hit: the listener is told once, with isImmediate false and a container holding
        // the bitmap, and no load starts.
        if (!BitmapUtil.isInvalid(cachedBitmap)) {
            ImageContainer result = new ImageContainer(cachedBitmap, requestUrl, filePath, cacheKey, null);
            listener.onResponse(result, false);
            return result;
        }

        // Miss: an empty container carrying the listener is returned and also reported with
        // isImmediate true, so the caller sees an empty result before the bitmap arrives in a
        // later call.
        final ImageContainer result = new ImageContainer(null, requestUrl, filePath, cacheKey, listener);

        listener.onResponse(result, true);

        // FILE.isExist is checked on the main thread; decoding then runs on the background
        // executor and its result is posted back through the application handler.
        if (allowCache && FILE.isExist(filePath)) {
            BackgroundTaskExecutor.execute(new DecodeBitmapTask(this, filePath, cacheKey, requestUrl, listener));
        } else {
            final ImageListener callback = listener;
            ZyImageLoaderListener zyImageLoaderListener = new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isImmediate) {
                    // The network result is cached in memory under the sized key and saved to
                    // filePath, then delivered with isImmediate false.
                    cacheBitmap(cacheKey, response);
                    writeBitmapToFile(filePath, response);

                    ImageContainer returnContainer = new ImageContainer(response, requestUrl, filePath, cacheKey, null);
                    callback.onResponse(returnContainer, false);
                }

                @Override
                public void onError(Exception error, String url, Drawable placeholder) {
                    // Failures are wrapped in ErrorVolley, so listeners receive a single error
                    // type.
                    ErrorVolley volleyError = new ErrorVolley(error);
                    callback.onErrorResponse(volleyError);
                }
            };

            // maxWidth, maxHeight and config are passed to the loader unchanged.
            ZyImageLoader.getInstance().get(requestUrl, zyImageLoaderListener, maxWidth, maxHeight, config);
        }
        return result;
    }

    /**
     * 拉取图片
     *
     * @param requestUrl
     * @param filePath
     * @param listener
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    protected ImageContainer getImageWithSize(String requestUrl, String filePath, ImageListener listener, int maxWidth, int maxHeight) {
        return getImageWithConfig(requestUrl, filePath, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    /**
     * 根据资源id和key获取bitmap
     *
     * @param context
     * @param resId
     * @param key
     * @return
     */
    protected Bitmap getBitmapByResId(Context context, int resId, String key) {
        Bitmap bitmap = null;
        try {
            bitmap = this.imageCache.get(key);
            if (!BitmapUtil.isInvalid(bitmap)) {
                return bitmap;
            }
            // Same pattern as getResourceBitmap, keyed by the caller's key instead of a path.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, null);
            cacheBitmap(key, bitmap);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    protected Bitmap getCachedBitmapWithSize(String key, int w, int h) {
        // Like getCachedBitmap, but for a given size, so it matches keys stored by sized loads.
        String cachedKey = BitmapUtil.buildKey(key, w, h);
        if (BitmapUtil.isEmptyPath(cachedKey)) {
            return null;
        }

        return this.imageCache.get(cachedKey);
    }


    public void resetState() {
    }

    protected void onImageLoaded(ImageContainer container) {
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    protected Bitmap getBitmapFromResource(Context context, int resId) {
        Bitmap bitmap = null;
        try {
            // The resource id itself is the cache key; for example, id 42 is stored under "42".
            String key = String.valueOf(resId);
            bitmap = this.imageCache.get(key);
            if (!BitmapUtil.isInvalid(bitmap)) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, null);
            cacheBitmap(key, bitmap);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    @Override
    public void onLowMemory() {
        try {
            if (this.imageCache != null) {
                // Only the memory cache is cleared; any Throwable is ignored so this callback
                // never fails.
                this.imageCache.clearMemory();
            }
        } catch (Throwable ex) {

        }
    }

}
