/*
 * Holds one cartoon chapter's metadata, its pages and a per-page danmu count table that the
 * chapter shares with those pages. Each Page keeps a reference to its owning chapter and reads or
 * bumps its own count through it, keyed by the page's index. When a page's DanmuController is
 * requested, the chapter's counts are reloaded if the table is missing or the fetch time is stale,
 * and danmu are loaded only for pages whose count is non-zero. All access to the page list through
 * the helper methods synchronizes on mPages itself.
 */
package com.torbedor.iReader.cartoon;

import com.dj.cihuai.danmu.DanmuController;
import com.dj.cihuai.util.DanmuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonPaintHead implements Serializable {
    public String mBookName;
    public String mBookId;
    public int mSize;
    public int mReadType;
    public String mChapName;
    public int mChapID;
    public int mOpenType;
    public String mEpubURL;
    public List<Page> mPages = new ArrayList<Page>();
    /**
     * getDanmuManager compares this against a 300000 ms window to decide whether counts are stale.
     */
    public long mFetchChapterDanmuInfoTime;
    /**
     * Keyed by page index. While null, getPageDanmuCount returns -1 and addPageDanmuCount does
     * nothing.
     */
    public ConcurrentHashMap<Integer, Integer> mChapteDanmuCounts;

    public static class Page {
        public int width;
        public int height;
        public String name;
        public String imageUrl;
        public int index;
        public int sortOrder;
        public int status;
        /**
         * addDanmuCount calls into the owner without a null check, so it needs an owner to be set.
         */
        public CartoonPaintHead owner;
        private DanmuController danmuManager;
        public int count;
        public int pageLimit;
        public long drawTime;

        public Page(CartoonPaintHead owner2) {
            owner = owner2;
        }

        /**
         * Loads the chapter's counts only when an owner exists; the controller is created first if
         * absent.
         */
        private void initManager() {
            if (danmuManager == null) {
                danmuManager = new DanmuController();
            }
            if (owner != null) {
                danmuManager.loadChapterCounts(this);
            }
        }

        public void addDanmuCount() {
            drawTime = 0L;
            owner.addPageDanmuCount(index);
        }

        public void clearDanmu() {
            if (danmuManager != null) {
                danmuManager.cancelRequest();
            }

        }

        public void loadDanmu(String bookId) {
            if (danmuManager == null) {
                danmuManager = new DanmuController();
            }
            if (owner != null) {
                danmuManager.sendDanmu(bookId, this);
            }
        }

        public synchronized void releaseManager() {
            if (danmuManager != null) {
                danmuManager.pause();
                danmuManager = null;
            }
        }

        public boolean isOversized() {
            // A pageLimit of 2000 or more counts as oversized; 1999 does not.
            return pageLimit >= 2000;
        }

        public int getDanmuCount() {
            if (owner != null) {
                return owner.getPageDanmuCount(index);
            }
            // -1 matches the owner's value for a missing count table.
            return -1;
        }

        public int getDanmuLimit() {
            return 1000;
        }

        /**
         * 当该页信息超时情况下会重新调用初始化信息方法去更新。
         */
        public synchronized DanmuController getDanmuManager(boolean isLoadDanmu) {
            if (danmuManager == null) {
                danmuManager = new DanmuController();
            }
            if (owner == null) return danmuManager;
            int count = owner.getPageDanmuCount(index);
            long fetchTime = owner.mFetchChapterDanmuInfoTime;
            // A count of -1 means the table is not loaded yet. A fetch time older than 300000 ms
            // also triggers a reload.
            if (count == -1 || DanmuUtils.isExpired(fetchTime, 300000L)) {
                initManager();
            }
            // The count is read again here instead of reusing count, so a change made by
            // initManager is seen. A count of zero skips loading.
            if (owner.getPageDanmuCount(index) != 0 && isLoadDanmu) {
                danmuManager.loadDanmu(this);
            }
            return danmuManager;
        }

        /**
         * Unlike getDanmuManager, this never refreshes counts or loads danmu.
         */
        public DanmuController requireDanmuManager() {
            if (danmuManager == null){
                danmuManager = new DanmuController();
            }
            return danmuManager;
        }

    }

    private void addPageDanmuCount(int index) {
        if (mChapteDanmuCounts == null) return;
        int count = 1;
        // A page's first danmu stores 1; an existing 3 becomes 4.
        if (mChapteDanmuCounts.get(index) != null) {
            count = mChapteDanmuCounts.get(index) + 1;
        }
        mChapteDanmuCounts.put(index, count);
    }


    /**
     * 计数表为空时返回-1，页码没有记录时返回0
     */
    private int getPageDanmuCount(int index) {
        try {
            if (mChapteDanmuCounts != null) {
                // A page index with no entry reads as 0.
                return mChapteDanmuCounts.get(index) == null ? 0 : mChapteDanmuCounts.get(index);
            }
        } catch (Throwable e) {
        }
        return -1;
    }

    public int getPageSize() {
        synchronized (mPages) {
            return mPages.size();
        }
    }
    
    /**
     * A page whose index is already in the list is dropped, so the first page added for an index
     * wins.
     */
    public void addPage(Page page) {
        synchronized (mPages) {
            boolean can = true;
            int size = mPages.size();
            for (int i = 0; i < size; i++) {
                Page p = mPages.get(i);
                if (p.index == page.index) {
                    can = false;
                    break;
                }
            }
            if (can) {
                mPages.add(page);
            }
        }
    }

    public Page getPage(int index) {
        synchronized (mPages) {
            // The index here is a list position, not Page.index.
            if (index < mPages.size() && index >= 0) {
                return mPages.get(index);
            } else {
                return null;
            }
        }

    }

    public List<Page> getPages() {
        synchronized (mPages) {
            return mPages;
        }
    }

    public boolean isCartoonLine() {
        return mReadType == 2;
    }

    public void changeReaderTypeToLine() {
        mReadType = 2;
    }

}
