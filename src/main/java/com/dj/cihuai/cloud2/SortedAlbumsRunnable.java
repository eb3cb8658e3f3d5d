/*
 * Delivers a sorted album list on the main thread; hasMore is read from the loader when this runs,
 * not when sorting started.
 */
package com.dj.cihuai.cloud2;

import java.util.List;

class SortedAlbumsRunnable implements Runnable {
    final SortAlbumsRunnable sortRunnable;
    final List sorted;

    SortedAlbumsRunnable(SortAlbumsRunnable sortRunnable, List sorted) {
        this.sortRunnable = sortRunnable;
        this.sorted = sorted;
    }

    @Override
    public void run() {
        sortRunnable.callback.onLoaded(sorted, sortRunnable.loader.hasMore);
    }
}
