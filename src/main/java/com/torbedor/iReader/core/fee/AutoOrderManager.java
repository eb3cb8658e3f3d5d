/*
 * Keeps one shared registry of chapter-download tasks, keyed by path or book id, with one current
 * path that most instance methods act on. addTask and startDownloadTask register a task and make
 * it current unless its type is 3 or 7. markDirty followed by onDownloadFinish stops the current
 * task and then writes a pending auto-order switch to the book database. Static helpers read and
 * write the autoorder column of booklist directly. They also rebuild the analytics list of
 * auto-ordered book ids whenever a stored flag changes.
 */
package com.torbedor.iReader.core.fee;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.core.ebk3.ChapDownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.ebk3.OrderStateManager;
import com.torbedor.iReader.online.OnlineFeeChecker;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReadSettingManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoOrderManager {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static AutoOrderManager instance;
    /**
     * Zero means nothing is pending; applyPendingAutoOrder, isPendingAutoOrder and
     * getPendingBookId all rely on that value.
     */
    private int pendingBookId; // 待更新自动订阅开关的bookid
    private boolean autoOrderOn; // 待更新的自动订阅开关
    /**
     * Keyed by path in addTask and by book id in startDownloadTask; currentPath picks the entry
     * that getCurrentTask returns.
     */
    private HashMap<String, DownloadTask> tasks;
    private HashMap<String, ChapterInfo> downloadInfos;
    private boolean dirty; // 如果需要更改自动订阅状态（开关），当下载完成需要更新数据库
    private String pkValue; // pk
    private String pcaValue; // pca
    private boolean loaded;
    private boolean enabled; // 自动订阅是否生效
    /**
     * Empty after initMaps and clearCurrentPath, so getCurrentTask finds nothing unless a task was
     * stored under an empty key.
     */
    private String currentPath; // 当前下载路径
    private int sourceType;
    /**
     * initMaps runs here, so tasks and downloadInfos are non-null for removeTask, finishTask and
     * clearCurrentPath, which use them unchecked.
     */
    private AutoOrderManager() {
        initMaps();
    }

    public void putDownloadInfo(String path, ChapterInfo info) {
        if (downloadInfos == null) {
            downloadInfos = new HashMap<>();
        }
        downloadInfos.put(path, info);
    }

    /**
     * Leaves currentPath alone, so removing the current path's task makes getCurrentTask return
     * null afterwards.
     */
    public void removeTask(String path) {
        tasks.remove(path);
        downloadInfos.remove(path);
    }

    /**
     * Has no effect unless a current task exists; the count, price and chapter ids are stored on
     * that task.
     */
    public void updateTask(int count, String orderPrice, String orderChapIDs) {
        DownloadTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.setOrderInfo(count, orderPrice, orderChapIDs);
    }

    public void setPkPca(String pk, String pca) {
        this.pkValue = pk;
        this.pcaValue = pca;
    }

    /**
     * @param enabled true:自动订阅生效，false:自动订阅不生效
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Acts only after markDirty. stopAutoOrder clears the current path, and only then does the
     * pending switch reach the database.
     */
    public void onDownloadFinish() {
        if (!dirty) {
            return;
        }
        // Cleared first, so a repeated finish event cannot stop a second task or apply the switch
        // twice.
        dirty = false;
        stopAutoOrder();
        applyPendingAutoOrder();
    }

    public void setDownloadUrlOf(HashMap<String, Object> attr) {
        DownloadTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.setAttributes(attr);
    }

    // 应用更新自动订阅数据库值
    public void applyPendingAutoOrder() {
        if (pendingBookId == 0) {
            return;
        }
        // For example, setPendingAutoOrder(12, true) and then this call store mAutoOrder 1 for
        // book 12; resetting to 0 makes a second call do nothing.
        setAutoOrder(pendingBookId, autoOrderOn);
        pendingBookId = 0;
    }

    public void startDownloadTask(String chapIDs, String bookID, int type) {
        DownloadTask task = new DownloadTask();
        // The task is registered and started before currentPath changes, so during start the
        // previous task is still the current one.
        tasks.put(bookID, task);
        task.start(chapIDs, bookID, type);

        // Types 3 and 7 run without becoming current, so current-task getters keep referring to
        // the earlier task.
        if (type != 3 && type != 7) {
            currentPath = bookID;
        }
    }

    /**
     * Runs the fee check of a download registered under path; when it passes, the task gets the
     * download url and starts. Types 3 and 7 never become current, as in startDownloadTask.
     */
    public void addTask(String feeUrl, String path, int type) {
        DownloadTask task = new DownloadTask();
        task.setPath(path);
        tasks.put(path, task);
        if (type != 3 && type != 7) {
            currentPath = path;
        }
        task.startRequest(feeUrl, 0, type);
    }

    /**
     * The reader settings change at once, but the database write waits for applyPendingAutoOrder.
     */
    public void setPendingAutoOrder(int bookId, boolean autoOrderOn) {
        pendingBookId = bookId;
        this.autoOrderOn = autoOrderOn;
        ReadSettingManager.getInstance().setAutoOrder(bookId, autoOrderOn);
    }

    public void setCurrentDownloadUrl(String url) {
        DownloadTask task = getCurrentTask();
        if (task != null) {
            task.setDownloadUrl(url);
        }
    }

    public void clearPendingBookId() {
        pendingBookId = 0;
    }

    /**
     * dirty is set only when a current task exists; without one, onDownloadFinish later does
     * nothing.
     */
    public void markDirty() {
        DownloadTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        dirty = true;
    }

    public static AutoOrderManager getInstance() {
        if (instance == null) {
            synchronized (AutoOrderManager.class) {
                if (instance == null) {
                    instance = new AutoOrderManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Passes the current path to the cartoon head manager when it is non-empty; the task maps are
     * left unchanged.
     */
    public void detachCurrentTask() {
        if (currentPath != null && currentPath.length() > 0) {
            CartoonHeadManager.getInstance().detachTask(currentPath);
        }

    }

    /**
     * Finishes the task and drops it from both maps; currentPath is kept even when path is the
     * current one.
     */
    public void finishTask(String path) {
        DownloadTask task = tasks.get(path);
        if (task == null) {
            return;
        }
        task.finish();
        removeTask(path);
    }

    public void clearCurrentPath() {
        // Clearing dirty here also cancels a pending onDownloadFinish, while pendingBookId stays
        // set.
        tasks.remove(currentPath);
        downloadInfos.remove(currentPath);
        currentPath = "";
        dirty = false;
    }

    /**
     * Finish, release and clearCurrentPath run in that order, and only when a current task exists.
     */
    public void stopAutoOrder() {
        DownloadTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.finish();
        task.release();
        clearCurrentPath();
    }

    public String getCurrentBookName() {
        DownloadTask task = getCurrentTask();
        if (task != null)
            return task.getBookName();
        return null;
    }

    public String getCurrentBookId() {
        DownloadTask task = getCurrentTask();
        return task != null ? task.getBookId() : null;
    }

    public int getPendingBookId() {
        return pendingBookId;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getCurrentType() {
        DownloadTask task = getCurrentTask();
        return task != null ? task.getType() : 0;
    }

    /**
     * Returns null when the map is absent or nothing is stored under currentPath.
     */
    public DownloadTask getCurrentTask() {
        return tasks != null ? tasks.get(currentPath) : null;
    }

    /**
     * Hands removal to a different manager by current type: 1, 6, or anything else, including 0
     * when no current task exists. It then cancels and forgets the current task.
     */
    public void removeCurrentDownload() {
        if (currentPath == null) {
            return;
        }
        if (getCurrentType() == 1) {
            Ebk3DownloadManager.getInstance().removeTask(currentPath);
        } else if (getCurrentType() == 6) {
            OrderStateManager.getInstance().cancelDownload(currentPath);
        } else {
            ChapDownloadManager.getInstance().removeTask(currentPath);
        }
        resetCurrentTask();
    }

    public void clearPkPca() {
        pkValue = "";
        pcaValue = "";
    }

    /**
     * Uses cancel rather than finish plus release, which stopAutoOrder uses.
     */
    public void resetCurrentTask() {
        DownloadTask task = getCurrentTask();
        if (task != null) {
            task.cancel();
        }
        clearCurrentPath();
    }

    public ChapterInfo getDownloadInfo() {
        return downloadInfos != null ? downloadInfos.get(currentPath) : null;
    }

    /**
     * Writes only when the stored flag differs. Repeating a call with the same value does no
     * database write and no analytics update.
     */
    public static void setAutoOrder(int bookId, boolean autoOrder) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book == null) {
            LOG.E("ireader2", "updateAutoOrder null");
            return;
        }
        if (book.mAutoOrder != (autoOrder ? 1 : 0)) {
            book.mAutoOrder = autoOrder ? 1 : 0;
            DBAdapter.getInstance().updateBook(book);
            // 更新 SensorsData 数据
            SensorsDataHelper.profileSetSingle("auto_subscribe", getAutoOrderIds());
        }
    }

    /**
     * Resets every row in one statement and leaves the analytics profile unchanged.
     */
    public static void clearAutoOrders() {
        String sql = "update booklist set autoorder = 0";
        DBAdapter.getInstance().execSQL(sql);
    }

    /**
     * Rows come newest-read first; a later row with an already-seen bookid is skipped. Any
     * exception is swallowed and the objects built so far are returned.
     */
    public static JSONArray getAutoOrderBooks() {
        JSONArray ret = new JSONArray();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
            ArrayList<Integer> bookIDs = new ArrayList<Integer>();
            int bookId;
            String bookName;
            int bookType;
            while (c.moveToNext()) {
                bookId = c.getInt(c.getColumnIndex("bookid"));
                if (bookIDs.contains(bookId)) {
                    continue;
                }
                bookName = c.getString(c.getColumnIndex("name"));
                bookType = c.getInt(c.getColumnIndex("type"));
                // For types 26 and 27 with a non-empty name, "X" becomes "《X》" plus two spaces and
                // a type-specific suffix; a name already starting with 《 is not wrapped again.
                if ((bookType == 26) && !STR.isEmpty(bookName)) {
                    if (!bookName.startsWith("《")) {
                        bookName = "《" + bookName + "》";
                    }
                    bookName += "  (听书)";
                } else if ((bookType == 27) && !STR.isEmpty(bookName)) {
                    if (!bookName.startsWith("《")) {
                        bookName = "《" + bookName + "》";
                    }
                    bookName += "  (大咖开讲)";
                }

                JSONObject autoOrder = new JSONObject();
                bookIDs.add(bookId);
                autoOrder.put("BookId", bookId);
                autoOrder.put("BookName", bookName);
                ret.put(autoOrder);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Looks the book up by id and type, while isAutoOrderBook uses the id alone.
     */
    public static boolean isAutoOrder(int bookID, int type) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookID, type);
        return book != null && book.mAutoOrder == 1;
    }

    /**
     * currentPage is 1-based. With pageSize 10 and page 2, start is 10 and end is 20, so rows 10
     * to 19 are joined with "|". A page of 0 or less is clamped to the first page.
     */
    public static String getAutoOrderBookIds(int pageSize, int currentPage) {
        StringBuilder sb = new StringBuilder();
        Cursor cursor = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
        int start = (currentPage - 1) * pageSize;
        if (start < 0) {
            start = 0;
        }
        int end = start + pageSize;
        int index = 0;
        while (cursor.moveToNext() && index < end) {
            if (index < start) {
                index++;
                continue;
            }
            int id = cursor.getInt(cursor.getColumnIndex("bookid"));
            // Puts a separator before every id except the first one of the page.
            if (index > start)
                sb.append("|");
            sb.append(id + "");
            index++;
        }
        cursor.close();
        return sb.toString();
    }

    /**
     * Same query and order as getAutoOrderBooks, but duplicate bookids are kept and ids are
     * returned as strings.
     */
    public static JSONArray getAutoOrderIds() {
        JSONArray ret = new JSONArray();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
            int bookId;
            while (c.moveToNext()) {
                bookId = c.getInt(c.getColumnIndex("bookid"));
                ret.put(String.valueOf(bookId));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public static boolean isAutoOrderBook(int bookID) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookID);
        return book != null && book.mAutoOrder == 1;
    }

    /**
     * Runs the online fee check only when the current path is a chapter path that yields a
     * positive book id.
     */
    public void onChapterPathSelected() {
        if (PATH.isChapPathName(currentPath)) { // 在线章节路径
            int bookID = PATH.getBookIDByChapPathName(currentPath);
            if (bookID > 0) {
                OnlineFeeChecker.getInstance().check(bookID);
            }
        }
    }

    /**
     * currentPath is reset only when the tasks map is created, so calling this again keeps the
     * current task.
     */
    public void initMaps() {

        if (downloadInfos == null) {
            downloadInfos = new HashMap<String, ChapterInfo>();
        }
        if (tasks == null) {
            tasks = new HashMap<String, DownloadTask>();
            currentPath = "";
        }
    }

    public boolean hasTask() {
        DownloadTask task = getCurrentTask();
        return task != null && task.isRunning();
    }

    /**
     * For example, pk "a" and an empty pca give "&pk=a". Both values are cleared afterwards, so
     * they go into one request only.
     */
    public String buildPkPcaParams() {
        StringBuilder params = new StringBuilder();
        if (!TextUtils.isEmpty(pkValue)) {
            params.append("&pk=" + pkValue);
        }
        if (!TextUtils.isEmpty(pcaValue)) {
            params.append("&pca=" + pcaValue);
        }

        clearPkPca();
        return params.toString();
    }

    /**
     * True only when a book is pending and the pending switch is on.
     */
    public boolean isPendingAutoOrder() {
        return pendingBookId != 0 && autoOrderOn;
    }

    public boolean isAutoOrderOn() {
        return autoOrderOn;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Cancels and forgets the task; if path was current, clearCurrentPath also clears dirty. A
     * null path skips the current-path check.
     */
    public void removeTaskByPath(String path) {
        DownloadTask task = tasks.get(path);
        if (task != null) {
            task.cancel();

        }
        tasks.remove(path);
        downloadInfos.remove(path);
        if (path != null && path.equals(currentPath)) {
            clearCurrentPath();
        }
    }
}
