/*
 * Each get first looks up a key built from the url, size limits and decode config in an LruCache.
 * A hit is returned at once; a miss is opened and decoded on a pool of three daemon threads, then
 * stored and posted to the main thread. Every failure, from an empty url to an HTTP status or a
 * failed decode, reaches the listener's onError on the main thread. All callers share the cache,
 * executor and handler through the single instance.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.cache.BitmapDecoder;
import com.torbedor.iReader.cache.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 按 url 取图：http(s) 走网络，其它按本地文件路径（可带 file:// 前缀）读取；
 * 解码在后台线程，结果回到主线程。取到的图片按 url 和尺寸放在内存缓存里。
 */
public class ZyImageLoader {

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    private static volatile ZyImageLoader sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Three daemon workers, so at most three images load at once through this loader.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ZyImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final LruCache<String, Bitmap> mMemoryCache;

    private ZyImageLoader() {
        // Budget in bytes: one sixteenth of the heap limit, capped at 32 MiB. A 256 MiB heap gives
        // 16 MiB, and a 1 GiB heap gets the 32 MiB cap.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 16, 32L * 1024 * 1024);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by their pixel bytes, so the budget above counts bytes, not
                // entries.
                return value.getByteCount();
            }
        };
    }

    public static ZyImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ZyImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ZyImageLoader();
                }
            }
        }
        return sInstance;
    }

    public void get(String url, ZyImageLoaderListener listener, int maxWidth, int maxHeight) {
        get(url, listener, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }

    public void get(final String url, final ZyImageLoaderListener listener, final int maxWidth, final int maxHeight, Bitmap.Config config) {
        // A null config decodes as ARGB_8888, the same default as the four-argument get.
        final Bitmap.Config decodeConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
        if (TextUtils.isEmpty(url)) {
            deliverError(listener, new IllegalArgumentException("empty url"), url);
            return;
        }
        // The config name is part of the key, so the same url and size in two configs are cached
        // apart. For example, url u at 120x160 as RGB_565 gives the key u#W120#H160#RGB_565, and
        // at 0x0 as ARGB_8888 it gives u#ARGB_8888.
        final String key = BitmapUtil.buildKey(url, maxWidth, maxHeight) + "#" + decodeConfig.name();
        Bitmap cached = mMemoryCache.get(key);
        if (!BitmapUtil.isInvalid(cached)) {
            if (listener != null) {
                // A hit on the main thread calls back synchronously before get returns, while a
                // hit from another thread is posted; both report isImmediate true.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    listener.onResponse(cached, url, true);
                } else {
                    deliverResponse(listener, cached, url, true);
                }
            }
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    // decodeStream closes the stream it is given, and failures inside open, such
                    // as a bad status or a missing file, also land in the catch.
                    bitmap = new BitmapDecoder().decodeStream(open(url), decodeConfig, maxWidth, maxHeight);
                } catch (Exception e) {
                    deliverError(listener, e, url);
                    return;
                }
                if (BitmapUtil.isInvalid(bitmap)) {
                    deliverError(listener, new IOException("decode failed: " + url), url);
                    return;
                }
                // Only successful decodes are cached, so a failed url is fetched again on the next
                // get.
                mMemoryCache.put(key, bitmap);
                deliverResponse(listener, bitmap, url, false);
            }
        });
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("Request failed with code: " + code);
            }
            return connection.getInputStream();
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        return new FileInputStream(new File(path));
    }

    private void deliverResponse(final ZyImageLoaderListener listener, final Bitmap bitmap, final String url, final boolean isImmediate) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(bitmap, url, isImmediate);
            }
        });
    }

    private void deliverError(final ZyImageLoaderListener listener, final Exception e, final String url) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e, url, null);
            }
        });
    }
}
