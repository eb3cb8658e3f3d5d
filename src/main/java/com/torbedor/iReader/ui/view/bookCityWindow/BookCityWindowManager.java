package com.torbedor.iReader.ui.view.bookCityWindow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pop-up windows of the bookstore pages: which were shown (so each shows once per session) and the
 * data cached for them, per page key.
 */
public class BookCityWindowManager {

    private static final BookCityWindowManager INSTANCE = new BookCityWindowManager();

    private final Map<String, Object> mCache = new HashMap<>();
    private final Set<String> mShown = new HashSet<>();

    public static BookCityWindowManager getInstance() {
        return INSTANCE;
    }

    private BookCityWindowManager() {
    }

    public synchronized void putCache(String key, Object data) {
        mCache.put(key, data);
    }

    public synchronized Object getCache(String key) {
        return mCache.get(key);
    }

    public synchronized boolean isShown(String key) {
        return mShown.contains(key);
    }

    public synchronized void markShown(String key) {
        mShown.add(key);
    }

    /** @param key 页面 key，为 null 时清除全部 */
    public synchronized void clearCache(String key) {
        if (key == null) {
            mCache.clear();
        } else {
            mCache.remove(key);
        }
    }

    /** @param key 页面 key，为 null 时全部重置 */
    public synchronized void reset(String key) {
        if (key == null) {
            mShown.clear();
        } else {
            mShown.remove(key);
        }
    }
}
