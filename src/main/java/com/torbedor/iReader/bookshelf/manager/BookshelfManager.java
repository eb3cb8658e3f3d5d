/*
 * Keeps the in-memory bookshelf: top-level items, a flattened list of every book including those
 * inside folders, and the shelf dramas. notifyDataSetChanged reloads all of these from
 * ShelfDataLoader and DramaDataHelper and swaps the new lists in together; readers then query
 * counts, positions, ids and folders from those snapshots. The ready and dataChanged flags let
 * callers such as BookshelfStateManager decide when a reload is due, and onDataChanged is how
 * writers such as DeleteThread mark the snapshot stale. Static helpers build cover URLs and local
 * cover paths from a book or play id.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.app.shortplay.bottomBar.history.ShelfParentManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架数据管理：持有书架顶层项目（书籍 + 文件夹）、文件夹内书籍以及书架上的短剧，
 * 数据由 {@link ShelfDataLoader} 从 shelfitem/booklist/book_ext 读出。
 */
public class BookshelfManager extends ShelfParentManager {

    /**
     * 书架是否只显示 30 天内读过的书（折叠其余）；{@link ShelfDataLoader} 在不需要折叠时清除。
     */
    public static volatile boolean needFold = false;

    /**
     * Built lazily with double-checked locking; volatile makes the fully constructed instance
     * visible to other threads.
     */
    private static volatile BookshelfManager instance;

    /**
     * Owns the folder-to-books map, and getItemsByGroup reads it live, so folder lookups reflect
     * the last reload.
     */
    private final ShelfDataLoader loader = new ShelfDataLoader();

    /** 书架顶层项目 */
    private volatile CopyOnWriteArrayList<HistoryItem> shelfItems = new CopyOnWriteArrayList<HistoryItem>();
    /** 书架上的短剧（dramaitem） */
    private volatile CopyOnWriteArrayList<HistoryItem> dramaItems = new CopyOnWriteArrayList<HistoryItem>();
    /** 书架全部书籍，文件夹内的书跟在文件夹的位置 */
    private volatile CopyOnWriteArrayList<ShelfBook> allBooks = new CopyOnWriteArrayList<ShelfBook>();

    /**
     * ready becomes true after the first reload; dataChanged starts true so the first check forces
     * a load.
     */
    private volatile boolean ready;
    private volatile boolean dataChanged = true;

    private BookshelfManager() {
    }

    public static BookshelfManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfManager.class) {
                if (instance == null) {
                    instance = new BookshelfManager();
                }
            }
        }
        return instance;
    }

    public static ShelfRecordManager getRecordManager() {
        return ShelfRecordManager.getInstance();
    }

    // ------------------------------------------------------------------
    // 数据加载
    // ------------------------------------------------------------------

    /**
     * 从数据库重新读取书架
     */
    public synchronized void notifyDataSetChanged() {
        // Runs under the instance lock so concurrent reloads cannot interleave on the shared
        // loader; every list is built into locals first.
        loader.reload();
        CopyOnWriteArrayList<HistoryItem> items = loader.getShelfItems();
        if (items == null) {
            items = new CopyOnWriteArrayList<HistoryItem>();
        }
        ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> folders = loader.getFolderBooks();
        CopyOnWriteArrayList<ShelfBook> books = new CopyOnWriteArrayList<ShelfBook>();
        // Flattens in shelf order: a folder contributes all its books at its own position and a
        // plain item its single book, so a shelf of [A, folder{B,C}, D] yields A, B, C, D.
        for (HistoryItem item : items) {
            if (isGroup(item)) {
                CopyOnWriteArrayList<ShelfBook> inFolder = folders == null ? null : folders.get(item.shelfItem.itemName);
                // A folder with no entry in the map gets an empty list, so bookList is never null
                // for groups after a reload.
                item.bookList = inFolder == null ? new CopyOnWriteArrayList<ShelfBook>() : inFolder;
                books.addAll(item.bookList);
            } else if (item.book != null) {
                books.add(item.book);
            }
        }
        CopyOnWriteArrayList<HistoryItem> dramas = DramaDataHelper.INSTANCE.queryAll();
        // The fields are assigned only after every list is built, so readers of the volatile
        // fields see either the old snapshot or the complete new one, never a half-filled list.
        shelfItems = items;
        allBooks = books;
        dramaItems = dramas == null ? new CopyOnWriteArrayList<HistoryItem>() : dramas;
        ready = true;
        dataChanged = false;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 书架数据库被别处改动（如云书架合并），下次显示时重新读取
     */
    public void onDataChanged() {
        dataChanged = true;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 退出登录后书架按当前数据库重新读取
     */
    public void onLogout() {
        // Marks the data stale before reloading, so the flag stays set if the reload throws before
        // its end.
        dataChanged = true;
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------
    // 数据读取
    // ------------------------------------------------------------------

    /**
     * @param isShelf true 书架书籍，false 书架上的短剧
     */
    @Override
    public int getCount(boolean isShelf) {
        // true counts top-level shelf items, where a folder counts once; false counts dramas.
        return isShelf ? shelfItems.size() : dramaItems.size();
    }

    @Override
    public HistoryItem getBean(int position, boolean isShelf) {
        // Positions out of range, including negative ones, return null instead of throwing.
        List<HistoryItem> list = isShelf ? shelfItems : dramaItems;
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    public int getTotalCount() {
        return shelfItems.size();
    }

    public HistoryItem getShelfItem(int index) {
        return getBean(index, true);
    }

    /**
     * 文件夹内的书籍，按文件夹内顺序
     */
    public CopyOnWriteArrayList<ShelfBook> getItemsByGroup(String folderName) {
        // Reads the loader's map directly, so the result reflects the last reload; a null name, a
        // null map or an unknown folder all give null.
        ConcurrentHashMap<String, CopyOnWriteArrayList<ShelfBook>> folders = loader.getFolderBooks();
        if (folders == null || folderName == null) {
            return null;
        }
        return folders.get(folderName);
    }

    public CopyOnWriteArrayList<ShelfBook> getFolderBooks(String folderName) {
        return getItemsByGroup(folderName);
    }

    /**
     * 书架上的全部书籍（列表书架逐本显示）
     */
    public CopyOnWriteArrayList<ShelfBook> getItems() {
        // Returns the current snapshot; a reload assigns a new list to the field rather than
        // changing this one.
        return allBooks;
    }

    public ShelfBook getBookById(int bookId) {
        // A linear scan that returns the first match, so a book listed twice is found at its first
        // position.
        for (ShelfBook book : allBooks) {
            if (book != null && book.mBookId == bookId) {
                return book;
            }
        }
        return null;
    }

    public List<Integer> getAllBookIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ShelfBook book : allBooks) {
            // Skips ids of zero or below and any duplicates; contains is a linear check, so
            // building the list takes time quadratic in the shelf size.
            if (book != null && book.mBookId > 0 && !ids.contains(book.mBookId)) {
                ids.add(book.mBookId);
            }
        }
        return ids;
    }

    /**
     * 书籍缓存目录名即书籍 id，返回其中不在书架上的 id
     */
    public List<String> getBookIdsNotOnShelf(File[] files) {
        List<String> result = new ArrayList<String>();
        if (files == null) {
            return result;
        }
        // The ids are computed once and then compared as decimal strings: with 123 on the shelf, a
        // directory named 123 is skipped while 456 or abc is returned.
        List<Integer> ids = getAllBookIds();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String name = file.getName();
            // Null entries and empty names are ignored rather than reported.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            boolean onShelf = false;
            for (Integer id : ids) {
                if (name.equals(String.valueOf(id))) {
                    onShelf = true;
                    break;
                }
            }
            if (!onShelf) {
                result.add(name);
            }
        }
        return result;
    }

    public boolean isEditMode() {
        // Any mode other than Normal counts as editing.
        return BookShelfManager.getInstance().getShelfMode() != ShelfMode.Normal;
    }

    public boolean isCollapsed() {
        return needFold;
    }

    /**
     * 首次同步云书架后提示一次云书架入口
     */
    public void showCloudSyncGuide() {
        // One-shot: the flag is cleared before the toast, so the guide shows once for each time
        // the flag is set to true.
        if (SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) {
            SPHelper.getInstance().setBoolean("KEY_CLOUD_SYNC_GUIDE", false);
            APP.showToast(APP.getString(R.string.shelf_cloud_sync_guide));
        }
    }

    public void hideCloudSyncGuide() {
        // 提示以 toast 形式出现，离开书架时无需收起
    }

    public static boolean isGroup(HistoryItem item) {
        // itemType 2 marks a folder; a null item or a missing shelfItem is not a group.
        return item != null && item.shelfItem != null && item.shelfItem.itemType == 2;
    }

    // ------------------------------------------------------------------
    // 封面
    // ------------------------------------------------------------------

    public static String getCoverUrl(int type, int bookId) {
        // The type argument is ignored and the URL is the cover base plus the numeric id, so every
        // wrapper below yields the same value for a given id.
        return URL.URL_COVER_DOWNLOAD + bookId;
    }

    public static String buildCoverUrl(int type, int bookId) {
        return getCoverUrl(type, bookId);
    }

    public static String getBookCoverUrl(int type, int bookId) {
        return getCoverUrl(type, bookId);
    }

    /**
     * 封面在本地缓存中的路径（以封面地址的 hash 命名）
     */
    public static String getCoverPath(int type, int bookId) {
        // A local cache path named from the hash of that URL, so it changes whenever the URL does.
        return FileDownloadConfig.getDownloadFullIconPathHashCode(getCoverUrl(type, bookId));
    }

    public static String getBookCoverPath(int type, int bookId) {
        return getCoverPath(type, bookId);
    }

    public static String getDefaultCoverPath(int type, int bookId) {
        return getCoverPath(type, bookId);
    }

    public static String getBookKey(int type, int bookId) {
        return getCoverPath(type, bookId);
    }

    public static String getShortPlayCoverPath(int type, long playId) {
        // Uses the same cover base as books, so a play id equal to a book id maps to the same
        // path.
        return FileDownloadConfig.getDownloadFullIconPathHashCode(URL.URL_COVER_DOWNLOAD + playId);
    }

    public static String getShortPlayKey(int type, long playId) {
        return getShortPlayCoverPath(type, playId);
    }

    /**
     * 书架上的一项：书籍、文件夹（bookList 为其中的书）或短剧
     */
    public static class HistoryItem {
        public ShelfItem shelfItem;
        public ShelfBook book;
        /**
         * notifyDataSetChanged sets this only for folder items.
         */
        public CopyOnWriteArrayList<ShelfBook> bookList;

        @Override
        public String toString() {
            return "HistoryItem{" + shelfItem + ", book=" + book + "}";
        }
    }
}
