/*
 * Keeps one process-wide, synchronized map of splash file paths that have a download in progress.
 * register keeps the first entry for a path and ignores later ones, and unregister removes the
 * path when its download ends or gives up.
 */
package com.torbedor.iReader.Platform.Splash;

import java.util.HashMap;

class SplashCache {

    private static HashMap<String, SplashInfor> cache = new HashMap<String, SplashInfor>();

    public SplashCache() {
    }

    public static synchronized void register(String file, SplashInfor data) {
        if (!cache.containsKey(file)) {
            cache.put(file, data);
        }
    }

    public static synchronized boolean isRegistered(String file) {
        return cache.containsKey(file);
    }

    public static synchronized void unregister(String file) {
        if (cache.containsKey(file)) {
            cache.remove(file);
        }
    }
}
