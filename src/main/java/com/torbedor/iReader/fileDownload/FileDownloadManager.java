package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The list of file downloads (fonts, plugins, APKs, the update package), keyed by file path and
 * kept in a JSON file, so tasks and their state survive a restart. At most MAX_RUNNING download at
 * once; others wait (status 3).
 */
public class FileDownloadManager {

    /** posted to the current page with the changed FileDownloadInfor */
    public static final int MSG_FILE_DOWNLOAD_STATE = 940001;

    private static final String TAG = "FileDownloadManager";
    private static final int MAX_RUNNING = 2;
    private static final String STORE_NAME = "file_download.json";

    private static FileDownloadManager sInstance;

    private final LinkedHashMap<String, FileDownload> mTasks = new LinkedHashMap<>();

    private FileDownloadManager() {
        load();
    }

    public static synchronized FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    private static String storePath() {
        return PATH.getMarketDir() + STORE_NAME;
    }

    private void load() {
        String text = FILE.read(storePath());
        if (text == null || text.length() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                FileDownloadInfor infor = FileDownloadInfor.fromJson(array.getJSONObject(i));
                // a transfer cut by the app's end goes on only when asked
                if (infor.mDownload_INFO.downloadStatus == 1 || infor.mDownload_INFO.downloadStatus == 3) {
                    infor.mDownload_INFO.downloadStatus = 2;
                }
                FileDownload task = new FileDownload(infor);
                task.mDownloadInfo.setCurrSize((int) FILE.getSize(task.mDownloadInfo.mTmpFilePath));
                mTasks.put(infor.getFilePath(), task);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private synchronized void store() {
        JSONArray array = new JSONArray();
        for (FileDownload task : mTasks.values()) {
            array.put(task.mFileProperty.toJson());
        }
        FILE.writePathContent(storePath(), array.toString());
    }

    /**
     * Registers the entry, or refreshes the entry of the same path with it; the task is not
     * started. Returns the task.
     */
    public synchronized FileDownload add(FileDownloadInfor infor) {
        if (infor == null || infor.getFilePath() == null) {
            return null;
        }
        FileDownload task = mTasks.get(infor.getFilePath());
        if (task == null) {
            task = new FileDownload(infor);
            mTasks.put(infor.getFilePath(), task);
        } else if (task.mFileProperty != infor) {
            if (task.mDownloadInfo.downloadStatus == 1 && infor.mDownload_INFO.downloadStatus != 4) {
                // keep the running transfer
                infor.mDownload_INFO = task.mDownloadInfo;
                task.mFileProperty = infor;
            } else {
                task.cancel();
                task = new FileDownload(infor);
                mTasks.put(infor.getFilePath(), task);
            }
        }
        store();
        return task;
    }

    /** Registers the entry with the given status (4: already on disk). */
    public synchronized FileDownload add(FileDownloadInfor infor, int status) {
        if (infor == null) {
            return null;
        }
        infor.mDownload_INFO.downloadStatus = status;
        return add(infor);
    }

    public synchronized FileDownload getTask(String filePath) {
        return filePath == null ? null : mTasks.get(filePath);
    }

    public synchronized FileDownloadInfor getProperty(String filePath) {
        FileDownload task = getTask(filePath);
        return task == null ? null : task.mFileProperty;
    }

    /** Starts the task, or marks it waiting when MAX_RUNNING are already running. */
    public void start(String filePath) {
        FileDownload task = getTask(filePath);
        if (task == null) {
            return;
        }
        if (task.mDownloadInfo.downloadStatus == 1) {
            return;
        }
        if (runningCount() >= MAX_RUNNING) {
            task.waiting();
        } else {
            task.start();
        }
        store();
    }

    /** Pauses a running or waiting task, and starts any other. */
    public void changeStatus(String filePath) {
        FileDownload task = getTask(filePath);
        if (task == null) {
            return;
        }
        int status = task.mDownloadInfo.downloadStatus;
        if (status == 1 || status == 3) {
            task.pause();
            startNextWaiting();
        } else {
            start(filePath);
        }
    }

    /**
     * Stops the task and throws away its partial data; with removeRecord the entry also leaves the
     * list.
     */
    public void cancel(String filePath, boolean removeRecord) {
        FileDownload task;
        synchronized (this) {
            task = mTasks.get(filePath);
            if (task == null) {
                return;
            }
            if (removeRecord) {
                mTasks.remove(filePath);
            }
        }
        task.cancelDownload();
        store();
        startNextWaiting();
    }

    /** Drops the entry; the files stay. */
    public void removeTask(String filePath) {
        FileDownload task;
        synchronized (this) {
            task = mTasks.remove(filePath);
        }
        if (task != null) {
            task.cancel();
            store();
        }
    }

    /**
     * The book of filePath was opened: a record left by a download the app started by itself
     * (a recommendation) is dropped; the book file stays.
     */
    public void removeRecommedDb(String filePath, int bookType, int bookId) {
        FileDownload task = getTask(filePath);
        if (task != null && task.mFileProperty.mAutoDownload) {
            removeTask(filePath);
        }
    }

    public void saveTask(String filePath) {
        if (getTask(filePath) != null) {
            store();
        }
    }

    public synchronized int runningCount() {
        int count = 0;
        for (FileDownload task : mTasks.values()) {
            if (task.mDownloadInfo.downloadStatus == 1) {
                count++;
            }
        }
        return count;
    }

    /** Starts the oldest waiting task when a slot is free. */
    public void startNextWaiting() {
        FileDownload next = null;
        synchronized (this) {
            if (runningCount() >= MAX_RUNNING) {
                return;
            }
            for (FileDownload task : mTasks.values()) {
                if (task.mDownloadInfo.downloadStatus == 3) {
                    next = task;
                    break;
                }
            }
        }
        if (next != null) {
            next.start();
            store();
        }
    }

    /** Entries of one type. */
    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileProperty.mType == type) {
                list.add(task.mFileProperty);
            }
        }
        return list;
    }

    /** Entries of one type that run by themselves. */
    public synchronized ArrayList<FileDownloadInfor> getFileAutoDownloadPropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileProperty.mType == type && task.mFileProperty.mAutoDownload) {
                list.add(task.mFileProperty);
            }
        }
        return list;
    }

    /** Entries of one type that the user started, the ones the download list shows. */
    public synchronized ArrayList<FileDownloadInfor> getFileNoneAutoDownloadPropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileProperty.mType == type && !task.mFileProperty.mAutoDownload) {
                list.add(task.mFileProperty);
            }
        }
        return list;
    }

    /** Drops finished entries whose file is gone. */
    public void checkBookAndDeleteRecord() {
        boolean changed = false;
        synchronized (this) {
            ArrayList<String> gone = new ArrayList<>();
            for (FileDownload task : mTasks.values()) {
                if (task.mDownloadInfo.downloadStatus == 4 && !FILE.isExist(task.mDownloadInfo.filePathName)) {
                    gone.add(task.mDownloadInfo.filePathName);
                }
            }
            for (String path : gone) {
                mTasks.remove(path);
                changed = true;
            }
        }
        if (changed) {
            store();
        }
    }
}
