package com.torbedor.iReader.core.ebk3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which book or chapter files the server refused as not paid, so the shelf does not try
 * to fetch them again on its own. A new explicit request clears the mark.
 */
public class BookFeeManager {

    private static final BookFeeManager sInstance = new BookFeeManager();

    private final Set<String> mFeePaths = Collections.synchronizedSet(new HashSet<String>());

    private BookFeeManager() {
    }

    public static BookFeeManager getInstance() {
        return sInstance;
    }

    public void markFeeState(String path) {
        if (path != null) {
            mFeePaths.add(path);
        }
    }

    public void clearFeeState(String path) {
        mFeePaths.remove(path);
    }

    public boolean isFeeBook(String path) {
        return path != null && mFeePaths.contains(path);
    }

    /**
     * Free heap in megabytes: what is left for caching paid pages ahead.
     */
    public int getAvailableMemory() {
        Runtime rt = Runtime.getRuntime();
        long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        return (int) (free / (1024 * 1024));
    }
}
