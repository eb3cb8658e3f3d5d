/*
 * Keeps a single process-wide list of shelf books with new chapters and serves them one at a time
 * for display. handleServerList replaces the list with the server entries whose book id is found
 * in the local database. It then notifies the registered DataUpdateListener, or sets the refresh
 * flag when no listener is registered. Removal blanks a slot with null instead of shrinking the
 * list. getNextBook walks the slots round-robin, skipping nulls, and records the book it returned
 * so that isCurrentBookMissing can later check whether that book was removed.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BookChapUpdateManager {

    public static final String TAG = "阅读更新提醒";
    /**
     * Set only by handleServerList, when a non-empty list arrives and no listener is registered;
     * read through isRefresh.
     */
    private        boolean              refresh;
    private        DataUpdateListener   dataListener;
    /**
     * Slot that getNextBook reads next; reset to 0 whenever the list is cleared.
     */
    private        int                  currentIndex;
    private        List<BookChapUpdate> updateList;
    /**
     * Last book returned by getNextBook, used by isCurrentBookMissing.
     */
    private BookChapUpdate currentBook;

    /**
     * The JVM builds INSTANCE when getInstance first touches this holder class, so the single
     * instance is created lazily and only once.
     */
    private static class InstanceHolder {
        private static final BookChapUpdateManager INSTANCE = new BookChapUpdateManager();
    }

    /**
     * 获取一个实例化对象
     *
     * @return BookChapUpdateManager Instance
     */
    public static BookChapUpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BookChapUpdateManager() {
        currentIndex = 0;
        updateList = new ArrayList<>();
    }

    /**
     * Returns true unconditionally, so every guard that calls it passes.
     */
    private boolean isAvailable() {
        return true;
    }

    private void clearList() {
        updateList.clear();
        currentIndex = 0;
    }

    private void logList(final String where) {
        LOG.I(TAG, where + ":" + Arrays.toString(updateList.toArray()));
    }

    private static String getUpdateKey() {
        return PluginRely.getDgValue() == 1 ? "f_2550ECD32B3F438294EE0E69C99BAD69" : "f_ACC0B726263B41B290B3C9902E450E56";
    }

    public void addOrUpdate(BookChapUpdate update) {
        // BookChapUpdate.equals decides the match, so an equal entry is replaced in place and
        // keeps its position.
        final int i = updateList.indexOf(update);
        if (i != -1) {
            updateList.set(i, update);
        } else {
            updateList.add(update);
        }
    }

    public boolean removeBook(final BookChapUpdate bean) {
        if (!isAvailable()) {
            return false;
        }
        if (bean == null) {
            return false;
        }
        logList("将要删除书籍:" + bean + ",删除前书籍共有:");
        int index = updateList.indexOf(bean);
        if (index != -1) {
            // Nulling the slot keeps the list size and positions unchanged, so currentIndex still
            // points at the same slot; getNextBook, removeBookById and isCurrentBookMissing all
            // skip null entries.
            updateList.set(index, null);
            logList("删除后剩余书籍");
            return true;
        } else {
            logList("未找到要删除的书:" + bean);
            return false;
        }
    }

    public boolean removeBookById(String filePath) {
        if (!isAvailable()) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (updateList != null && !updateList.isEmpty()) {
            logList("将要删除书籍id为:" + filePath + ",删除前书籍共有:");
            BookChapUpdate target = null;
            Iterator<BookChapUpdate> iterator = updateList.iterator();
            while(iterator.hasNext()){
                BookChapUpdate next = iterator.next();
                // The argument is compared with the book id turned into a string; when nothing
                // matches, target stays null and removeBook returns false.
                if (next != null && (filePath).equals(next.getBookId() + "")) {
                    target = next;
                    break;
                }
            }
            return  removeBook(target);
        }
        return false;
    }

    public void setRefresh2(boolean b) {
        refresh = b;
    }

    public void handleServerList(final List<BookChapUpdate> serverList) {
        if (!isAvailable()) {
            return;
        }
        // A missing or empty server list still clears the local entries and notifies the listener,
        // so the listener sees the emptied list.
        if (serverList == null || serverList.size() == 0) {
            LOG.I(TAG, "serverList == null || serverList.size() == 0");
            clearList();
            if (dataListener != null) dataListener.onDataUpdate();
            return;
        }
        clearList();
        for (BookChapUpdate chapUpdate : serverList) {
            // Only books found on the local shelf by id are kept, and their name and file path are
            // copied from the database record.
            final BookItem itemBean = DBAdapter.getInstance().queryBookID(chapUpdate.getBookId());
            if (itemBean != null) {
                chapUpdate.setBookName(itemBean.mName);
                chapUpdate.setFilePath(itemBean.mFile);
                LOG.I(TAG, "数据库查询到:" + chapUpdate.getBookId() + " 添加到了list中");
                updateList.add(chapUpdate);
            } else {
                LOG.I(TAG, "数据库书籍为null:" + chapUpdate.getBookId());
            }
        }
        LOG.I(TAG, "请求回来的订阅有更新书籍，且在书架上的为:" + updateList);

        // If every server entry was filtered out, neither the listener nor the refresh flag is
        // touched.
        if (updateList.size() > 0) {
            LOG.I(TAG, "请求回来的订阅有更新书籍:" + updateList.size());
            if (dataListener != null) {
                LOG.I(TAG, " IData != null mIData.onDataUpdate();");
                dataListener.onDataUpdate();
            } else {
                LOG.I(TAG, "BKChapUpdateManager.getInstance().setRefresh(true)");
                BookChapUpdateManager.getInstance().setRefresh2(true);
            }
        }
    }

    public void setDataListener(DataUpdateListener dataListener) {
        this.dataListener = dataListener;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public BookChapUpdate getNextBook() {
        if (!isAvailable()) {
            return null;
        }
        if (updateList == null || updateList.isEmpty()) {
            LOG.I(TAG, "list为空，取不到要展示的书籍");
            return null;
        }
        // With a single entry, currentIndex is not advanced; a null sole entry falls through to
        // the final null return.
        if (updateList.size() == 1) {
            final BookChapUpdate update = updateList.get(0);
            if (update != null) {
                LOG.I(TAG, "取到要展示的书籍为:" + update);
                currentBook = update;
                return update;
            }
        } else {
            while (currentIndex < updateList.size()) {
                final BookChapUpdate currentBook = updateList.get(currentIndex);
                // The index advances before the entry is tested and wraps at the end: with three
                // books and index 0, successive calls return slots 0, 1 and 2 while the index goes
                // 1, 2, 0.
                currentIndex = (currentIndex + 1) % updateList.size();
                if (currentBook != null) {
                    LOG.I(TAG, "取到要展示的书籍为:" + currentBook);
                    this.currentBook = currentBook;
                    return currentBook;
                } else {
                    // Wrapping to index 0 while skipping nulls ends the search. For example, with
                    // [null, null] starting at 0, slot 0 is skipped (index 1), then slot 1 is
                    // skipped (index wraps to 0), and null is returned.
                    if (currentIndex == 0) {
                        LOG.I(TAG, "取到要展示的书籍为:null,因为循环了一圈都为null");
                        return null;
                    }
                }
            }
        }
        LOG.I(TAG, "取要展示的书籍为null,currIndex=" + currentIndex +
                ",list.size()=" + updateList.size());
        return null;
    }

    /**
     * 查看这本书是不是被删了
     */
    public boolean isCurrentBookMissing() {
        if (!isAvailable()) {
            return false;
        }
        boolean result = true;
        // Returns true when nothing has been shown yet or the list is empty; otherwise it returns
        // false only if a non-null entry shares currentBook's book id.
        if (currentBook != null && updateList != null && !updateList.isEmpty()) {
            for (BookChapUpdate update : updateList) {
                if (update != null){
                    if ((currentBook.getBookId() == update.getBookId())) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        }
        return true;
    }
}
