package com.torbedor.iReader.core.serializedEpub.task;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.download.ChapterDocument;
import com.dj.cihuai.download.TaskInfo;
import com.dj.cihuai.task.TaskUpdateListener;
import com.dj.cihuai.unlock.UnlockAction;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.EpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Chapter fetching of serialized EPUB books (type 24): a book is a shelf entry plus chapter files
 * (PATH.getSerializedEpubChapPathName). Each chapter goes through the server's fee check
 * (URL_CHAP_FEE), which answers code 0 with the chapter's file URL when the user may read it, and
 * otherwise a refusal that is passed on; then the file is fetched. Adding a book puts it on the
 * shelf and fetches its first chapters; the reader and the player fetch ranges or single chapters.
 */
public class SerializedEpubTaskManager {

    public static final int BOOK_TYPE_SERIALIZED_EPUB = 24;
    public static final String BOOK_POSTFIX = ".zyepub";

    private static final String TAG = "SerializedEpub";
    private static final long FILE_TIMEOUT_MINUTES = 5;

    private static final SerializedEpubTaskManager sInstance = new SerializedEpubTaskManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<EpubDownloadTasks.DownloadProgressListener> mProgressListeners = new SparseArray<>();
    private volatile boolean mPaused;

    private SerializedEpubTaskManager() {
    }

    public static SerializedEpubTaskManager getInstance() {
        return sInstance;
    }

    /** The shelf is away: new background fetches wait until it comes back. */
    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public synchronized void setProgressListener(String bookId, EpubDownloadTasks.DownloadProgressListener listener) {
        try {
            mProgressListeners.put(Integer.parseInt(bookId), listener);
        } catch (NumberFormatException ignored) {
        }
    }

    synchronized EpubDownloadTasks.DownloadProgressListener getProgressListener(int bookId) {
        return mProgressListeners.get(bookId);
    }

    // ------------------------------------------------------------------ adding a book

    /** The shelf path of a serialized EPUB book named name (with or without its extension). */
    public static String getBookPath(String name) {
        String fileName = name == null ? "" : name;
        if (!fileName.endsWith(BOOK_POSTFIX)) {
            fileName = fileName + BOOK_POSTFIX;
        }
        return PATH.getBookDir() + fileName;
    }

    /**
     * Puts the book on the shelf and fetches its chapters from info.startIndex (to info.endIndex,
     * -1 for all). source tells where the request came from; the callback hears whether the first
     * pack arrived.
     */
    public void addTask(BookCatalog catalog, int source, ChapPackFeeInfo info,
                        final com.dj.cihuai.task.ChapterDocument callback,
                        EpubDownloadTasks.DownloadProgressListener listener) {
        startPack(catalog, source, info, info, listener, new EpubDownloadTasks.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject error) {
                if (callback != null) {
                    postUpdate(() -> callback.update(null, success, error));
                }
            }
        });
    }

    public void startPack(BookCatalog catalog, int source, ChapPackFeeInfo info,
                          final TaskUpdateListener callback,
                          EpubDownloadTasks.DownloadProgressListener listener) {
        startPack(catalog, source, info, info, listener, new EpubDownloadTasks.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject error) {
                if (callback != null) {
                    postUpdate(() -> callback.update(null, success, error));
                }
            }
        });
    }

    public void startTask(BookCatalog catalog, int source, ChapPackFeeInfo info) {
        startPack(catalog, source, info, info, null, null);
    }

    /** A scanned code's book: {"Action":"QRDownload","Data":{FileId, FileName, DownloadURL, ChapterId, bookCatalog}}. */
    public void submitTask(JSONObject qrObj) {
        JSONObject data = qrObj == null ? null : qrObj.optJSONObject("Data");
        if (data == null) {
            return;
        }
        ChapPackFeeInfo info = new ChapPackFeeInfo();
        info.bookId = data.optInt("FileId");
        info.bookName = data.optString("FileName");
        info.downloadURL = data.optString("DownloadURL");
        info.startIndex = Math.max(data.optInt("ChapterId", 1), 1);
        BookCatalog catalog = null;
        String catalogJson = data.optString("bookCatalog", "");
        if (catalogJson.length() > 0) {
            catalog = JSON.parseObject(catalogJson, BookCatalog.class);
        }
        startTask(catalog, 0, info);
    }

    private void startPack(BookCatalog catalog, int source, ChapPackFeeInfo info, ChapPackFeeInfo range,
                           EpubDownloadTasks.DownloadProgressListener listener,
                           EpubDownloadTasks.ResultListener result) {
        if (info == null || info.bookId <= 0) {
            if (result != null) {
                result.onResult(false, error(-1, "no book"));
            }
            return;
        }
        addToShelf(catalog, info);
        int end = range.onlyEndIndex > 0 ? range.onlyEndIndex : range.endIndex;
        EpubDownloadTasks job = new EpubDownloadTasks(EpubKeys.getPackTaskKey(String.valueOf(info.bookId)),
                info.bookId, range.startIndex, end, result);
        job.addListener(listener);
        EpubTaskManager.getInstance().submit(job);
        APP.sendEmptyMessage(124);
    }

    private void addToShelf(BookCatalog catalog, ChapPackFeeInfo info) {
        String path = getBookPath(info.bookName);
        DBAdapter dba = DBAdapter.getInstance();
        BookItem item = dba.queryBook(path);
        if (item == null) {
            item = new BookItem(path);
            item.mType = BOOK_TYPE_SERIALIZED_EPUB;
            item.mBookID = info.bookId;
            item.mDownUrl = info.downloadURL;
            if (catalog != null && catalog.catalogResInfo != null) {
                item.mResourceName = catalog.catalogResInfo.resourceName;
                item.mResourceId = catalog.catalogResInfo.resourceId;
                item.mResourceType = catalog.type;
                item.mResourceVersion = catalog.catalogResInfo.resourceVersion;
            }
            dba.insertBook(item);
        }
        if (!FILE.isExist(path)) {
            // the shelf entry's file; the chapters live in the book's own folder
            FILE.createEmptyFile(path);
        }
    }

    // ------------------------------------------------------------------ ranges of an open book

    /** Fetches the chapter range of info (one-based) for an open book. */
    public void startDownload(int type, String url, ChapPackFeeInfo info, final ChapterDocument callback,
                              EpubDownloadTasks.DownloadProgressListener listener) {
        startRange(info, listener, (success, error) -> {
            if (callback != null) {
                postUpdate(() -> callback.update(new TaskInfo(info.bookId, info.startIndex - 1), success, error));
            }
        });
    }

    public void enqueue(int type, String url, ChapPackFeeInfo info, final com.dj.cihuai.observer.ChapterDocument callback,
                        EpubDownloadTasks.DownloadProgressListener listener) {
        startRange(info, listener, (success, error) -> {
            if (callback != null) {
                postUpdate(() -> callback.update(null, success, error));
            }
        });
    }

    private void startRange(ChapPackFeeInfo info, EpubDownloadTasks.DownloadProgressListener listener,
                            EpubDownloadTasks.ResultListener result) {
        if (info == null) {
            return;
        }
        int end = info.onlyEndIndex > 0 ? info.onlyEndIndex : info.endIndex;
        EpubDownloadTasks job = new EpubDownloadTasks(EpubKeys.getChapTaskKey(String.valueOf(info.bookId)),
                info.bookId, info.startIndex, end, result);
        job.addListener(listener);
        EpubDownloadTasks running = EpubTaskManager.getInstance().submit(job);
        if (running != job) {
            running.addListener(listener);
        }
    }

    // ------------------------------------------------------------------ single chapters

    /** Fetches one chapter (zero-based); a pre-fetch (isAutoLoad) of a chapter on disk does nothing. */
    public void requestChapter(final int bookId, final int chapIndex, boolean isAutoLoad,
                               final com.dj.cihuai.task.ChapterDocument callback) {
        if (isAutoLoad && FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapIndex))) {
            return;
        }
        fetchAsync(bookId, chapIndex, (success, error) -> {
            if (callback != null) {
                callback.update(null, success, error);
            }
        });
    }

    /**
     * As above, for a chapter that the caller unlocks: the caller's callback runs unlockAction once
     * the chapter is there, so the fetch itself is the same.
     */
    public void requestChapter(int bookId, int chapIndex, boolean isAutoLoad,
                               com.dj.cihuai.task.ChapterDocument callback, UnlockAction unlockAction) {
        requestChapter(bookId, chapIndex, isAutoLoad, callback);
    }

    /** Fetches one chapter again (zero-based); force drops the file on disk first. */
    public void requestChapterDownload(int bookId, int chapIndex, boolean force, String feeUrl, String params,
                                       final ChapterDocument callback) {
        if (force) {
            FILE.delete(PATH.getSerializedEpubChapPathName(bookId, chapIndex));
        }
        fetchAsync(bookId, chapIndex, (success, error) -> {
            if (callback != null) {
                callback.update(new TaskInfo(bookId, chapIndex), success, error);
            }
        });
    }

    /** Cancelling the order's progress dialog drops the order's answer. */
    public static class TaskCancelCallback implements APP.OnDialogEventListener {
        @Override
        public void onCancel(Object data) {
            getInstance().mOrderSeq.incrementAndGet();
        }
    }

    private final AtomicInteger mOrderSeq = new AtomicInteger();

    /**
     * Buys a chapter (one-based chapterId) through the fee check and fetches it; without payment
     * the fee check refuses and the callback hears the failure. withProgress shows a progress
     * dialog that cancels the order; a chapterReady chapter on disk is reported at once.
     */
    public void orderChapter(int bookId, int chapterId, final com.dj.cihuai.task.ChapterDocument callback,
                             boolean withProgress, boolean chapterReady) {
        if (chapterReady && FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapterId - 1))) {
            if (callback != null) {
                callback.update(null, true, null);
            }
            return;
        }
        final int seq = mOrderSeq.incrementAndGet();
        if (withProgress) {
            APP.showProgressDialog(APP.getString(com.dj.cihuai.R.string.dealing_tip), new TaskCancelCallback(), null);
        }
        fetchAsync(bookId, chapterId - 1, (success, error) -> {
            if (seq != mOrderSeq.get()) {
                return;
            }
            if (callback != null) {
                callback.update(null, success, error);
            }
        });
    }

    /** The book was made free after paying (the fee check said so). */
    public static boolean isPayToFree(String bookId) {
        try {
            return sPayToFree.contains(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static final Set<Integer> sPayToFree = Collections.synchronizedSet(new HashSet<Integer>());

    private void fetchAsync(final int bookId, final int chapIndex, final EpubDownloadTasks.ResultListener listener) {
        EpubTaskManager.getInstance().runInBackground(() -> {
            ChapterResult result = fetchChapter(bookId, chapIndex);
            postUpdate(() -> listener.onResult(result.ok, result.error));
        });
    }

    private void postUpdate(Runnable r) {
        mMainHandler.post(r);
    }

    // ------------------------------------------------------------------ the fetch itself

    static class ChapterResult {
        boolean ok;
        JSONObject error;
        int chapterCount;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", code);
            json.put("errorMessage", msg == null ? "" : msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * In the calling thread: the fee check of chapter chapIndex (zero-based), then the chapter
     * file. Answer of the fee check: {"code":0,"body":{"url":...,"chapterCount":n}}; any other
     * code is a refusal with its msg.
     */
    static ChapterResult fetchChapter(int bookId, int chapIndex) {
        ChapterResult result = new ChapterResult();
        final String[] answer = new String[1];
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 5) {
                    answer[0] = (String) data;
                }
            }
        });
        channel.getUrlStringSync(URL.appendURLParam(URL.URL_CHAP_FEE + bookId + "&cp=" + (chapIndex + 1) + "&rt=3&format=epub"));
        if (answer[0] == null) {
            result.error = error(-1, APP.getString(com.dj.cihuai.R.string.tip_net_error));
            return result;
        }
        String fileUrl;
        try {
            JSONObject json = new JSONObject(answer[0]);
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                result.chapterCount = body.optInt("chapterCount");
                if (body.optBoolean("payToFree")) {
                    sPayToFree.add(bookId);
                }
            }
            int code = json.optInt("code", -1);
            fileUrl = body == null ? "" : body.optString("url");
            if (code != 0 || fileUrl.length() == 0) {
                result.error = error(code, json.optString("msg"));
                return result;
            }
        } catch (Exception e) {
            LOG.e(e);
            result.error = error(-1, "bad answer");
            return result;
        }
        if (fileUrl.startsWith("/")) {
            fileUrl = URL.URL_BASE_PHP + fileUrl;
        }
        String path = PATH.getSerializedEpubChapPathName(bookId, chapIndex);
        String tmp = path + ".tmp";
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        HttpChannel fileChannel = new HttpChannel();
        fileChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 7) {
                    ok[0] = true;
                    latch.countDown();
                } else if (event == 0) {
                    latch.countDown();
                }
            }
        });
        fileChannel.getUrlFile(fileUrl, tmp);
        try {
            if (!latch.await(FILE_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                fileChannel.cancel();
            }
        } catch (InterruptedException e) {
            fileChannel.cancel();
        }
        if (!ok[0] || !new File(tmp).renameTo(new File(path))) {
            FILE.delete(tmp);
            result.error = error(-1, "chapter file not downloaded");
            return result;
        }
        LOG.I(TAG, "chapter " + bookId + "/" + chapIndex + " ready");
        result.ok = true;
        return result;
    }
}
