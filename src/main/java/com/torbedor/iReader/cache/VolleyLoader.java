/*
 * Exposes one shared instance whose get overloads pass requests to methods inherited from
 * LowMemoryBitmapCache. Resource and path loads return a bitmap directly, while url loads return
 * an ImageContainer and report through an ImageListener wrapped by withCacheKey. switchSkinName
 * empties the memory cache when the skin name changes.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.dj.cihuai.bitmapcache.CacheSizeCalculator;
import com.dj.cihuai.bitmapcache.LowMemoryBitmapCache;
import com.dj.cihuai.bitmapcache.WeakBitmapCache;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * 全局图片加载器：资源、assets 和本地文件同步取，网络图片异步取并保存到给定的本地路径。
 * 取到的图片放在内存缓存里，回调都在主线程。
 */
public class VolleyLoader extends LowMemoryBitmapCache {

    private static volatile VolleyLoader sInstance;

    private String mSkinName;

    private VolleyLoader() {
        super(new WeakBitmapCache(new CacheSizeCalculator.Builder(APP.getAppContext()).build().getCacheSize()));
    }

    public static VolleyLoader getInstance() {
        // Double-checked locking; the volatile field ensures other threads never see a partly
        // built instance.
        if (sInstance == null) {
            synchronized (VolleyLoader.class) {
                if (sInstance == null) {
                    sInstance = new VolleyLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 取资源图片
     */
    public Bitmap get(Context context, int resId) {
        return getBitmapFromResource(context, resId);
    }

    /**
     * 取 /assets/、/res/raw/ 或本地文件图片
     */
    public Bitmap get(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return loadBitmapFromSource(context, path);
    }

    /**
     * 取本地文件图片，宽高为 0 表示不限
     */
    public Bitmap get(String path, int w, int h) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return loadFileBitmap(path, w, h);
    }

    /**
     * 取图片：本地路径已有文件时读文件，否则从 url 下载并保存到本地路径
     */
    public ImageContainer get(String requestUrl, String filePath, ImageListener listener) {
        return get(requestUrl, filePath, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, String filePath, ImageListener listener, Bitmap.Config config) {
        return requestImage(requestUrl, filePath, true, withCacheKey(listener, filePath), 0, 0, config);
    }

    public ImageContainer get(String requestUrl, String filePath, ImageListener listener, int maxWidth, int maxHeight) {
        // The sized form and the three-argument form always decode as RGB_565; only the config
        // overload lets the caller choose, and it uses no size limit.
        return requestImage(requestUrl, filePath, true, withCacheKey(listener, filePath), maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    /**
     * 为某个视图取图片，content 是视图当前展示的内容类型，由调用方在回调里自行核对
     */
    public ImageContainer get(View view, String requestUrl, String filePath, ImageListener listener, int maxWidth, int maxHeight, int content) {
        return get(requestUrl, filePath, listener, maxWidth, maxHeight);
    }

    @Override
    public Bitmap getCachedBitmap(String key) {
        return super.getCachedBitmap(key);
    }

    public Bitmap getCachedBitmap(String key, int w, int h) {
        return getCachedBitmapWithSize(key, w, h);
    }

    public boolean isCached(String path) {
        // Uses the path as the key with no size suffix, and returns true only for a non-null,
        // unrecycled bitmap.
        return !BitmapUtil.isInvalid(getCachedBitmap(path));
    }

    public void addCache(String key, Bitmap bitmap) {
        // An empty or null key is ignored, so nothing is ever cached under an empty key.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        cacheBitmap(key, bitmap);
    }

    /**
     * 换肤后资源图片可能不同，清掉内存里的图片
     */
    public void switchSkinName(String skinName) {
        // The same name, including null to null, is a no-op; any change stores the new name and
        // clears memory once.
        if (TextUtils.equals(mSkinName, skinName)) {
            return;
        }
        mSkinName = skinName;
        if (imageCache != null) {
            imageCache.clearMemory();
        }
    }

    /**
     * 失败回调里带上本地路径作为缓存键，调用方用它核对请求
     */
    private static ImageListener withCacheKey(final ImageListener listener, final String filePath) {
        // A null listener stays null rather than being wrapped.
        if (listener == null) {
            return null;
        }
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                // Only fills a missing key, so a key set earlier is kept, and a null filePath
                // becomes an empty key. A null error is passed on unchanged.
                if (error != null && error.mCacheKey == null) {
                    error.mCacheKey = filePath == null ? "" : filePath;
                }
                listener.onErrorResponse(error);
            }
        };
    }
}
