/*
 * Plain data holder for one book's cached reader state. It holds a two-level map to string lists,
 * highlights by string key, and sync state, with concurrent collections in most fields.
 */
package com.dj.cihuai.model;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderCache {
    public String bookId;
    public ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>> chapterIndex;
    public ConcurrentHashMap<String, Highlight> entries;
    public SyncState syncState;

    public static class Bookmark {
        public String chapterId;
        public String note;
        public CopyOnWriteArrayList<String> tags;
    }

    public static class Highlight {
        public String text;
        public int offset;
        public CopyOnWriteArrayList<String> marks;
    }

    public static class SyncState {
        public boolean dirty;
        /**
         * Unlike the other collections in this class, pendingIds is a plain ArrayList.
         */
        public ArrayList<String> pendingIds;
    }
}
