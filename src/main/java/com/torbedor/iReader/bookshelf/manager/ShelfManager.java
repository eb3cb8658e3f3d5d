package com.torbedor.iReader.bookshelf.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the built-in books that the shelf removes on its next start. This version of the
 * app adds no built-in books, so the list is empty unless ids were put into it.
 */
public class ShelfManager {
    private static volatile ShelfManager sInstance;

    private final List<Integer> builtInBookIdsToDelete = new ArrayList<>();

    private ShelfManager() {
    }

    public static ShelfManager getInstance() {
        if (sInstance == null) {
            synchronized (ShelfManager.class) {
                if (sInstance == null) {
                    sInstance = new ShelfManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands out the ids once: the list is emptied, so the books are deleted a single time.
     */
    public synchronized List<Integer> getBuiltInBookIdsToDelete() {
        List<Integer> ids = new ArrayList<>(builtInBookIdsToDelete);
        builtInBookIdsToDelete.clear();
        return ids;
    }
}
