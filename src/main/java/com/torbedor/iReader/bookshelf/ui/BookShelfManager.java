/*
 * Keeps one in-memory registry of shelf entries keyed by mID, with a second map for the entries
 * that DBAdapter.isFolderTypeBookShelf classifies as folders. The add paths only put an id into
 * the folder map if it is also in the item map. getInstance creates the single instance on first
 * use. addItem, removeItem, removeById and clearAll change both maps together and then notify the
 * registered CountListener objects, which get the new item count on the main looper. The changing
 * methods and most snapshot readers lock on the instance. The classification helpers such as
 * countBooks and isAllSpecial walk the concurrent map without that lock.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Handler;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookShelfManager
{
    /**
     * Caps getShareableItems at 100 entries; reaching the cap with more eligible entries left
     * shows a toast and stops the scan.
     */
    private static final int MAX_SHARE_COUNT = 100;
    private static BookShelfManager instance;
    /**
     * Folder-class entries that are also present in items; removing an id from items through this
     * class removes it here too.
     */
    private ConcurrentHashMap<Long, ShelfBook> folders;
    private ConcurrentHashMap<Long, ShelfBook> items;
    /**
     * mID of the latest successful addItem; reset to -1 when that entry is removed through
     * removeById or removeItem.
     */
    private long lastAddedId;
    /**
     * Only touched inside synchronized methods, so notifyListeners never walks the list while
     * another thread changes it.
     */
    private final LinkedList<CountListener> listeners;
    public boolean inEditMode;
    private ShelfMode shelfMode;

    private BookShelfManager()
    {
        this.lastAddedId = -1;
        this.items = new ConcurrentHashMap<Long, ShelfBook>();
        this.folders = new ConcurrentHashMap<Long, ShelfBook>();
        this.listeners = new LinkedList<CountListener>();
        this.shelfMode = ShelfMode.Normal;
    }

    /**
     * Posts one Runnable per listener to the main looper, so callbacks run later on the UI thread.
     * Each one reads items.size() when it runs, not when it was posted, so several quick changes
     * can deliver the same final count more than once.
     */
    private synchronized void notifyListeners() {
        Handler mainHandler = new Handler(APP.getAppContext().getMainLooper());
        for(final CountListener listener : this.listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCountChanged(BookShelfManager.this.items.size());
                }
            });
        }
    }

    /**
     * The outer null check avoids taking the class lock once the instance exists. The second check
     * inside the lock stops two racing threads from both constructing one.
     */
    public static BookShelfManager getInstance() {
        if(BookShelfManager.instance == null) {
            synchronized(BookShelfManager.class) {
                if(BookShelfManager.instance == null) {
                    BookShelfManager.instance = new BookShelfManager();
                }

                return BookShelfManager.instance;
            }
        }

        return BookShelfManager.instance;
    }

    public long getLastAddedId() {
        return this.lastAddedId;
    }

    public synchronized void removeListener(CountListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Copies only mShelfOrder, mBookClass and mFolderOrder onto the stored entry with the same id.
     * Null items and unknown ids are ignored. The folders map and the listeners are left as they
     * are.
     */
    public synchronized void updateItem(ShelfBook item) {
        if(item != null) {
            ConcurrentHashMap<Long, ShelfBook> itemMap = this.items;
            if(itemMap != null) {
                ShelfBook entity = itemMap.get(item.getId());
                if(entity != null) {
                    long mID = entity.mID;
                    long itemId = item.getId();
                    if(mID == itemId) {
                        entity.mShelfOrder = item.mShelfOrder;
                        entity.mBookClass = item.mBookClass;
                        entity.mFolderOrder = item.mFolderOrder;
                    }
                }
            }
        }
    }

    public synchronized void setShelfMode(ShelfMode mode) {
        this.shelfMode = mode;
    }

    public boolean hasItems() {
        if(this.items == null) {
        }

        return false;
    }

    /**
     * Drops the id from folders only; the entry stays in items and no listener is notified.
     */
    public synchronized void removeFolder(Long folderId) {
        if(this.folders.containsKey(folderId)) {
            this.folders.remove(folderId);
        }
    }

    /**
     * Does nothing for an unknown id. Otherwise it clears lastAddedId if it matches, removes the
     * id from both maps and notifies listeners. A null id makes ConcurrentHashMap.containsKey
     * throw NullPointerException.
     */
    public synchronized void removeById(Long id) {
        if(this.items.containsKey(id)) {
            if(this.lastAddedId == id) {
                this.lastAddedId = -1;
            }

            this.items.remove(id);
            if(this.folders.containsKey(id)) {
                this.folders.remove(id);
            }

            this.notifyListeners();
        }
    }

    /**
     * Same steps as removeById, keyed by item.mID. A null or unknown item returns false without
     * notifying.
     */
    public synchronized boolean removeItem(ShelfBook item) {
        boolean removed = false;
        if(item == null) {
            return removed;
        }

        if(!this.items.containsKey(item.mID)) {
            return removed;
        }

        if(this.lastAddedId == item.mID) {
            this.lastAddedId = -1;
        }

        this.items.remove(item.mID);
        if(this.folders.containsKey(item.mID)) {
            this.folders.remove(item.mID);
        }

        this.notifyListeners();
        removed = true;
        return removed;
    }

    /**
     * Registers the entry only if it is non-null, already in items, not yet in folders and of a
     * folder class; anything else is ignored silently.
     */
    public synchronized void addFolder(ShelfBook item) {
        if(item != null && !this.folders.containsKey(item.mID) && this.items.containsKey(item.mID) && DBAdapter.isFolderTypeBookShelf(item.mBookClass)) {
            this.folders.put(item.mID, item);
        }
    }

    /**
     * New list in the map's iteration order; no sorting by mShelfOrder happens here.
     */
    public synchronized List<ShelfBook> getItems() {
        ArrayList<ShelfBook> list = new ArrayList<ShelfBook>();

        for(Map.Entry<Long, ShelfBook> item : this.items.entrySet()){
            list.add(item.getValue());
        }

        return list;
    }

    public synchronized int getItemCount() {
        ConcurrentHashMap<Long, ShelfBook> items = this.items;
        return items == null ? 0 : items.size();
    }

    public synchronized int getFolderCount() {
        return this.folders.size();
    }

    /**
     * Shallow copy: a new map holding the same ShelfBook objects, so field changes on an entry
     * show through both maps.
     */
    public ConcurrentHashMap<Long, ShelfBook> copyItems() {
        ConcurrentHashMap<Long, ShelfBook> copies = new ConcurrentHashMap<Long, ShelfBook>();
        copies.putAll(items);
        return copies;
    }

    /**
     * Skips entries with mBookId 0. With 105 eligible entries, 100 are added, the 101st trips the
     * size check, and one toast is shown. With exactly 100 the loop ends with no toast, because
     * the check runs only before adding another eligible entry.
     */
    public synchronized ArrayList<ShelfBook> getShareableItems() {
        ArrayList<ShelfBook> booksList = new ArrayList<ShelfBook>();
        for(Map.Entry<Long, ShelfBook> item : this.items.entrySet()) {
            ShelfBook book = item.getValue();
            // The decimal string of mBookId equals "0" only when mBookId is 0.
            if("0".equalsIgnoreCase(String.valueOf(book.mBookId))) {
                continue;
            }

            if(booksList.size() >= MAX_SHARE_COUNT) {
                APP.showToast(APP.getString(R.string.bookshelf_share_most_book));
                break;
            }
            booksList.add(book);
        }
        return booksList;
    }

    public synchronized int getCount() {
        return this.items.size();
    }

    /**
     * Returns the live map. Changes made through it skip the lock, lastAddedId, the folders map
     * and listener notification.
     */
    public ConcurrentHashMap<Long, ShelfBook> getItemMap() {
        return this.items;
    }

    /**
     * Returns false for null or an already present mID, with no notification. Otherwise it records
     * lastAddedId, stores the entry, mirrors folder-class entries into folders and notifies.
     */
    public synchronized boolean addItem(ShelfBook item) {
        if(item != null && !this.items.containsKey(item.mID)) {
            this.lastAddedId = item.mID;
            this.items.put(item.mID, item);
            if(DBAdapter.isFolderTypeBookShelf(item.mBookClass)) {
                this.folders.put(item.mID, item);
            }

            this.notifyListeners();
            return true;
        }

        return false;
    }

    public synchronized List<Long> getItemIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for(Map.Entry<Long, ShelfBook> item : this.items.entrySet()) {
            ids.add(item.getKey());
        }
        return ids;
    }

    public synchronized void addListener(CountListener listener) {
        this.listeners.add(listener);
    }

    public synchronized LinkedList<ShelfBook> getItemList() {
        LinkedList<ShelfBook> tempList = new LinkedList<ShelfBook>();
        for(ShelfBook value : this.items.values()) {
            tempList.add(value);
        }
        return tempList;
    }

    /**
     * Counts non-null entries whose mBookType is neither 26 nor 27; types {1, 26, 5} give 2.
     */
    public int countBooks() {
        int total = 0;
        if(this.items == null) {
            return 0;
        }

        for(ShelfBook item : this.items.values()) {
            if(item == null) {
                continue;
            }

            if(item.mBookType == 26 || item.mBookType == 27) {
                continue;
            }

            ++total;
        }

        return total;
    }

    /**
     * True when every entry is non-null and has mBookId 0 or mBookType 29. An empty map also
     * yields true, because the loop never runs.
     */
    public boolean isAllPlaceholder() {
        if(this.items == null) {
            return false;
        }

        for(ShelfBook item : this.items.values()) {
            if(item != null && (item.mBookId == 0 || item.mBookType == 29)) {
                continue;
            }
            return false;
        }

        return true;
    }

    public int getTotal() {
        if(this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    /**
     * True only when every entry has mBookType 26 or 27 and a positive mBookId; an empty map
     * yields true.
     */
    public boolean isAllDocumentType() {
        if(this.items == null) {
            return false;
        }

        for(ShelfBook item : this.items.values()) {
            if(item != null && (item.mBookType == 26 || item.mBookType == 27) && item.mBookId > 0) {
                continue;
            }
            return false;
        }

        return true;
    }

    public synchronized boolean containsItem(Long id) {
        return this.items.containsKey(id);
    }

    /**
     * "First" means first in the map's iteration order, not shelf position; -1 when there is no
     * non-null entry.
     */
    public long getFirstItemId() {
        if(this.items == null) {
            return -1;
        }

        for(ShelfBook item : this.items.values()) {
            if(item != null) {
                return item.mID;
            }
        }

        return -1;
    }

    /**
     * Matches the player's current chapter mBookId against each entry's mBookId, not its mID;
     * false when no chapter is loaded.
     */
    public boolean isCurrentBookInShelf() {
        if(this.items == null) {
            return false;
        }

        ChapterBean chapter = PlayerController2.getInstance().mCurrentChapter;
        if(chapter == null) {
            return false;
        }

        long currId = chapter.mBookId;
        for(ShelfBook item : this.items.values()) {
            if(item != null && item.mBookId == currId) {
                return true;
            }
        }
        return false;
    }

    public synchronized ShelfMode getShelfMode() {
        return this.shelfMode;
    }

    /**
     * Each entry must have mBookId 0, or mBookType 26/27 with a positive mBookId. So {id 0} plus
     * {type 26, id 7} gives true, {type 29, id 3} gives false, and an empty map gives true.
     */
    public boolean isAllSpecial() {
        if(this.items == null) {
            return false;
        }

        for(ShelfBook item : this.items.values()) {
            if(item != null) {
                if(item.mBookId == 0) {
                    continue;
                }
                if((item.mBookType == 26 || item.mBookType == 27) && item.mBookId > 0) {
                    continue;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Notifies once per listener; each receives items.size() at run time, which is 0 unless
     * entries were added in between.
     */
    public synchronized void clearAll() {
        this.items.clear();
        this.folders.clear();
        this.notifyListeners();
    }

    /**
     * Called on the main thread with the item count after each add, removal or clear.
     */
    public interface CountListener {
        public void onCountChanged(int count);
    }
}
