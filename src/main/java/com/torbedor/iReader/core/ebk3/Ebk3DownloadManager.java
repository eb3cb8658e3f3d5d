/*
 * Manages whole-book downloads as EBK3Download tasks keyed by book path. While one task is
 * downloading, any further task is marked waiting. The constructor rebuilds tasks from database
 * rows with a nonzero book id and download status, and rows of type 24 go to EpubTaskManager's
 * download manager instead. Paid downloads are registered and passed to AutoOrderManager with
 * their fee url; free ones are saved and started. Status lookups and toggles also consult the epub
 * manager, so its tasks are visible through this class.
 */
package com.torbedor.iReader.core.ebk3;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.core.fee.DownloadTask;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownload;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

public class Ebk3DownloadManager extends DownloadManager {

    private static final int MAX_DOWNLOADING_COUNT = 1;
    public static final int TYPE_DEFAULT = 0;

    /**
     * Changed only through setSyncing and read through isSyncing.
     */
    private boolean mIsSyncing;
    private static Ebk3DownloadManager sInstance = null;

    private Ebk3DownloadManager() {
        initDownloadMap();
    }

    public static Ebk3DownloadManager getInstance() {
        synchronized (Ebk3DownloadManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new Ebk3DownloadManager();
            return sInstance;
        }
    }

    public static void showOpeningDialog(String fileName, String url) {
        APP.showProgressDialog(CoreResources.STR_OPENING_TIP,
                new APP.OnDialogEventListener() {
                    @Override
                    public void onCancel(Object obj) {
                        getInstance().removeTask((String) obj);
                    }
                }, url);
    }

    private String createDownload(int bookId, String url, String bookName,
                                  int fileSize, int startType, HashMap<String, Object> map) {
        return startEbk3Download(bookId, url, bookName, fileSize, startType, map, false, null);
    }

    /**
     * The sync fields are set before init, and the status after init, so startType is the value
     * the task keeps on registration.
     */
    private String startEbk3Download(int bookId, String url, String bookName,
                                     int fileSize, int startType, HashMap<String, Object> map,
                                     boolean isSyncBook, String cloudTmpPath) {
        EBK3Download task = new EBK3Download();
        task.mIsDownloadSyncBook = isSyncBook;
        task.mCloudTmpPath = cloudTmpPath;
        task.init(bookId, url, bookName, fileSize, map);
        task.mDownloadInfo.downloadStatus = startType;
        addDownload(task);
        return bookName;
    }

    /**
     * Registers a task with status 0; the second argument is stored as the task's url.
     */
    private String addDownload(int bookId, String url, String bookName,
                               int fileSize, HashMap<String, Object> map) {
        return createDownload(bookId, url, bookName, fileSize, 0, map);
    }

    /**
     * Unregisters the old entry by name before the given task is registered in its place.
     */
    protected void restartDownload(String bookName, String url, Download task) {
        unregisterTask(bookName);
        addDownload(task);
    }

    @Override
    public void initDownloadMap() {
        super.initDownloadMap();

        try {
            DBAdapter dba = DBAdapter.getInstance();
            HashMap<String, Object> map;
            Cursor cur = null;
            int fileCount = 0;
            // Rows come newest-read first, so tasks are registered in that order.
            cur = dba.queryBooks("bookid != 0 and downstatus <> 0 ", "readlasttime desc", null);
            if (cur != null)
                fileCount = cur.getCount();
            if (fileCount <= 0) {
                Util.close(cur);
                return;
            }
            cur.moveToFirst();
            for (int i = 0; i < fileCount; i++) {
                int bookID = cur.getInt(cur.getColumnIndex("bookid"));
                int type = cur.getInt(cur.getColumnIndex("type"));
                String url = cur.getString(cur.getColumnIndex("downurl"));
                String bookName = cur.getString(cur.getColumnIndex("path"));
                int downtotalSize = cur.getInt(cur.getColumnIndex("downtotalsize"));
                map = new HashMap<String, Object>();
                // Every restored task gets the DRM-auth flag false; resource fields are added only
                // when a catalog row exists.
                map.put(DownloadExtraKeys.GET_DRM_AUTH, Boolean.FALSE);
                Cursor cursor = null;
                try {
                    cursor = DBAdapter.getInstance().queryCatalogItemById(cur.getLong(cur.getColumnIndex("_id")));
                    if (cursor != null && cursor.moveToFirst()) {
                        map.put(DownloadExtraKeys.RESOURCE_NAME, cursor.getString(cursor.getColumnIndex("resource_name")));
                        map.put(DownloadExtraKeys.RESOURCE_ID, cursor.getInt(cursor.getColumnIndex("resource_id")));
                        map.put(DownloadExtraKeys.RESOURCE_TYPE, cursor.getInt(cursor.getColumnIndex("resource_type")));
                        map.put(DownloadExtraKeys.RESOURCE_VERSION, cursor.getInt(cursor.getColumnIndex("resource_version")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.close(cursor);
                }
                if (type == 24) {
                    SerializedEpubDownload serializedEpubDownload = new SerializedEpubDownload(false);
                    serializedEpubDownload.init(URL.appendURLParam(url), bookName, downtotalSize, true);
                    serializedEpubDownload.mDownloadInfo.downloadStatus = 2;
                    EpubTaskManager.getInstance().getDownloadManager().addDownload(serializedEpubDownload);
                } else {
                    createDownload(bookID, url, bookName, downtotalSize, 2, map);
                }

                cur.moveToNext();
            }
            cur.close();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public String downloadBookWithFee(int bookId, String bookName,
                                      int fileSize, String feeUrl, String params,
                                      HashMap<String, Object> map) {
        // An existing task is reused as is; its fee state is not touched.
        if (hasTask(bookName)) {
            return bookName;
        }
        addDownload(bookId, params, bookName, fileSize, map);

        // With a fee url, AutoOrderManager receives it with type 1 and the task is not started
        // here. Otherwise the task is saved and started.
        if (feeUrl != null && feeUrl.length() > 0) {
            feeUrl = URL.appendURLParam(feeUrl);
            AutoOrderManager.getInstance().addTask(feeUrl, bookName, 1);
        } else {
            saveTask(bookName);
            startTask(bookName);
        }
        return bookName;
    }

    public String downloadBookWithOptions(int bookId, String bookName,
                                          int fileSize, String url, boolean startNow,
                                          HashMap<String, Object> map, boolean isSyncBook,
                                          String cloudTmpPath) {
        if (hasTask(bookName)) {
            return bookName;
        }
        // The task is created with status 2 and saved before any start.
        startEbk3Download(bookId, url, bookName, fileSize, 2, map, isSyncBook, cloudTmpPath);
        saveTask(bookName);
        // Sync books call the inherited startTask instead of this class's override. Others start
        // only when startNow is set.
        if (isSyncBook) {
            super.startTask(bookName);
        } else if (startNow) {
            startTask(bookName);
        }
        return bookName;
    }


    public String downloadBookSimple(int bookId, String bookName, int fileSize,
                                     String url, boolean startNow, HashMap<String, Object> map) {
        return downloadBookWithOptions(bookId, bookName, fileSize, url, startNow, map, false, null);
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    /**
     * Unlike the chapter fee url, this one has no cp parameter: book 123 gives URL_CHAP_FEE +
     * "123&rt=3" plus the shared parameters.
     */
    public String buildFeeUrl(int bookId) {
        String feeUrl = URL.URL_CHAP_FEE + bookId + "&rt=3";
        feeUrl = URL.appendURLParam(feeUrl);
        return feeUrl;
    }

    @Override
    public DOWNLOAD_INFO getDownloadInfo(String bookName) {
        DOWNLOAD_INFO info = super.getDownloadInfo(bookName);
        Download download = EpubTaskManager.getInstance().getDownloadManager().getTask(bookName);
        // Falls back to the epub manager when this manager has no entry, or when the epub
        // manager's task has status 1.
        if (info == null ||
                download != null &&
                        download.mDownloadInfo.downloadStatus == 1) {
            return EpubTaskManager.getInstance().getDownloadManager().getDownloadInfo(bookName);
        }
        return info;
    }

    @Override
    public void toggleTaskStatus(String bookName) {
        // Toggles the task in both this manager and the epub manager.
        super.toggleTaskStatus(bookName);
        EpubTaskManager.getInstance().getDownloadManager().toggleTaskStatus(bookName);
    }

    public void setSyncing(boolean isSyncing) {
        this.mIsSyncing = isSyncing;
    }

    @Override
    public void startTask(String bookPathName) {
        startTaskWithUrl(bookPathName, null);
    }

    @Override
    public void startTaskWithUrl(String bookName, String url) {
        // With one task already downloading, a second call keeps a non-empty url on the task and
        // marks it waiting instead of starting it.
        if (getDownloadingCount() >= getMaxConcurrentCount()) {
            if (url != null && url.length() > 0) {
                setTaskUrl(bookName, url);
            }
            setTaskWaiting(bookName);
        } else {
            super.startTaskWithUrl(bookName, url);
        }
    }

    /**
     * The book is on disk or has a download task.
     */
    public boolean isBookDownloaded(String bookName) {
        return hasTask(bookName) || FILE.isExist(bookName);
    }

    /**
     * The file is on disk and no unfinished task is left for it.
     */
    public boolean isBookComplete(String bookName) {
        // The status may come from the epub manager through getDownloadInfo.
        DOWNLOAD_INFO info = getDownloadInfo(bookName);
        return FILE.isExist(bookName) && (info == null || info.downloadStatus == 4);
    }

    /**
     * Continues the download of a book whose task was paused.
     */
    public void syncBook(String bookName) {
        if (isPaused(bookName)) {
            // A paused task can still end up waiting if another download is running.
            startTask(bookName);
        }
    }

    /**
     * The pay page reported an order: the fee check of the current task runs again, and the
     * download starts when the server hands back its url.
     */
    public void confirmFeeOrder(int chapterId) {
        DownloadTask task = AutoOrderManager.getInstance().getCurrentTask();
        // Does nothing when there is no current task or it has no fee url; the task's own type is
        // reused.
        if (task != null && task.getFeeUrl() != null) {
            task.startRequest(task.getFeeUrl(), chapterId, task.getType());
        }
    }

    @Override
    public int getMaxConcurrentCount() {
        return 1;
    }
}
