/*
 * Keeps the bookshelf in step with a server-side backup, in both directions. Uploads run on a
 * dedicated HandlerThread: init starts it and posts a polling message that re-posts itself every
 * five minutes, and each run reads the pending journal from DBAdapter, posts it, and deletes those
 * rows only when the reply carries code 0. Downloads fetch server books page by page into the
 * shared static ShelfRecordBean, chaining one request per page. After the last page,
 * mergeServerAndLocalShelf reconciles them with the local tables in one transaction, the server's
 * updateTime is stored as the version for the next incremental request, and onDownloadFinished
 * tells the UI whether the shelf changed. An account-change callback resets that version, re-seeds
 * the record list, compares server and local book ids, and triggers an upload.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CollectionConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfRecordBean;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架同步管理类(书架增量备份)
 * 按时间排序时：有阅读进度的在前，再按阅读时间降序，最后按书名拼音
 */
public class ShelfRecordManager {

    public static final String TAG = "ShelfRecordManager";
    /**
     * Marks the pending-sync count as unknown or as needing no prompt; resetSyncCount and an empty
     * server id list both store it.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * VALUE_ONE is the only message `what` the upload handler acts on; VALUE_TWO in arg1 marks a
     * polling message that schedules the next poll after it runs.
     */
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;
    // 时间版本号
    private static final String KEY_SHELF_TIMESTAMP_VERSION = "shelf_timestamp_version";
    // 初始化布尔变量
    private static volatile boolean isInitialized = false;
    // 上传-延迟-时间-5min
    private static final int REFRESH_DELAY_MS = 5 * 60 * 1000;
    // 分页大小
    private static final int PAGE_SIZE = 200;
    // 唯一Instance
    private static volatile ShelfRecordManager instance;
    // 用于存放从接口下载的备份书籍信息
    private static ShelfRecordBean recordBean;
    // 是否在下载中
    private static volatile boolean isDownloading;
    // 是否在上传中
    private static volatile boolean isUploading;

    /**
     * Used as arg1 for immediate uploads; any arg1 other than VALUE_TWO skips rescheduling, so an
     * immediate upload never starts a second polling chain.
     */
    private static final int DEFAULT_ONE = 1;
    // 待同步计数
    private static volatile int pendingSyncCount = INVALID_VALUE;

    // 启动时,用户是否是游客状态
    private static boolean startedAsTourist;

    // 是否上传过未阅读的书籍
    private static final String KEY_UPLOAD_UNREAD_BOOK = "key_upload_unread_book";

    /**
     * HandlerThread-upload
     */
    private HandlerThread uploadThread;
    /**
     * Handler
     */
    private Handler uploadHandler;
    /**
     * 全部图书 IDs
     */
    private HttpChannel allBookIdsChannel;
    /**
     * 全部图书 Details
     */
    private HttpChannel downloadChannel;

    /**
     * 是否取消下载。防止下载过程中，
     * onHttpEvent 回调在onCancel之后
     */
    private volatile boolean isCancelled;

    /**
     * 是否显示UI
     */
    private volatile boolean shouldNotifyUi;

    /**
     * Instance field initialisers run before the constructor body, so accountChangeCallback is
     * already assigned when it is registered here.
     */
    private ShelfRecordManager() {
        // 添加账号改变监听
        Account.getInstance().registerChangeCallback(accountChangeCallback);
    }

    /**
     * Double-checked locking: instance is volatile, so a thread that skips the lock still sees a
     * fully built object. The monitor is BookshelfManager's class object, not this class.
     */
    public static ShelfRecordManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfManager.class) {
                if (instance == null) {
                    instance = new ShelfRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * The body is empty, so every log call in this class only builds its string and produces no
     * output.
     */
    public static void log(String text) {
    }

    /**
     * shouldNotifyUi only gates the messages sent by onDownloadFinished; the progress dialog is
     * hidden whether or not it is set.
     */
    public void enableUiNotify() {
        shouldNotifyUi = true;
    }

    public void disableUiNotify() {
        shouldNotifyUi = false;
    }

    /**
     * 书架页不可见：同 disableUiNotify
     */
    public void onPause() {
        disableUiNotify();
    }

    /**
     * 书架页可见：同 enableUiNotify
     */
    public void onResume() {
        enableUiNotify();
    }

    /**
     * 使待同步计数无效
     */
    public void resetSyncCount() {
        // requestAllBookIds and startDownload call this before issuing a request, so a count from
        // an earlier comparison does not outlive a new one.
        pendingSyncCount = INVALID_VALUE;
    }

    /**
     * Returns -1 when unknown or when server and shelf ids match; otherwise the number of distinct
     * positive server ids found by parseAllBookIds.
     */
    public int getPendingSyncCount() {
        return pendingSyncCount;
    }


    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * The stored flag is read by accountChangeCallback: when the same user logs in again, the
     * shelf is pushed into the record list only if the app started as a tourist.
     */
    public void initTouristState() {
        //启动时,是否是游客状态
        startedAsTourist = MineRely.isTourist();
        log("启动时当前是否游客状态；" + startedAsTourist);
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context) {
        log("init context：" + context + " init: " + isInitialized);
        // Only the first call with a non-null context in the main process gets past these checks;
        // calls from other processes return without setting isInitialized.
        if (context == null || isInitialized) {
            return;
        }
        if (!IreaderApplication.isMainProcess) {
            log("not UI process...");
            return;
        }
        log("真实的执行了 ShelfRecordManager init...");
        // 10 is the value of Process.THREAD_PRIORITY_BACKGROUND. The thread is started before its
        // looper is read below, because HandlerThread.getLooper returns null for a thread that is
        // not alive.
        uploadThread = new HandlerThread("ShelfRecordManager_upload", 10);
        // The thread is passed to CrashHandler.wrapIgnoreThread only while
        // CollectionConfig.uploadInProgress is false.
        if (!CollectionConfig.uploadInProgress) {
            CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        }
        // 启动
        uploadThread.start();
        // 创建
        uploadHandler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other `what` are ignored.
                switch (msg.what) {
                    case VALUE_ONE:
                        // upload
                        log("do upload message ...");
                        uploadRecords();
                        // Rescheduling runs even when uploadRecords returned early (offline,
                        // nothing pending, upload in flight), so the five-minute polling continues
                        // for the life of the thread.
                        if (msg.arg1 == VALUE_TWO) {
                            // 延时5m
                            scheduleDelayedUpload();
                        }
                        break;
                }
            }
        };

        // 初始化完成
        isInitialized = true;
        // 延时5m
        scheduleDelayedUpload();
    }

    /**
     * 步骤:
     * 1. 获取待上传的journal
     * 2. 给数据套一层
     * 3. 上传(并监听成功or失败)
     * 4. if: 成功  ->  清空脏记录
     * else: 失败   ->  啥也不干
     */
    private void uploadRecords() {
        // 是否上传
        if (isUploading) {
            // isUploading is set below before the request goes out and is cleared in the listener
            // on event 0 or 5. uploadRecords only runs on the upload thread, so a poll arriving
            // while a request is unanswered skips this round and the journal rows wait for the
            // next one.
            log("正在上传中...,本次触发上传不执行");
            return;
        }

        if (!checkNetwork()) {
            return;
        }

        // 获取待上传数据
        final JSONObject uploadRecord = DBAdapter.getInstance().queryNeedUploadRecord();
        // The record holds a primary_keyId that identifies the journal rows and a post_data array
        // that is sent as the data parameter.
        if (uploadRecord == null) {
            log("没有可以上传的数据");
            return;
        }
        // 获取待上传的keyId
        final String primaryKeyId = uploadRecord.optString("primary_keyId");
        // optString yields an empty string when primary_keyId is missing, so a record without that
        // key is treated like an empty one.
        if (uploadRecord.length() <= 0 || TextUtils.isEmpty(primaryKeyId)) {
            log("没有可以上传的数据");
            return;
        }
        // 上传了未读书籍时记下标识
        markUnreadUpload(uploadRecord);

        // 标识-正在上传中
        isUploading = true;

        // markUnreadUpload ran above, before the request, so the unread flag stays set even if
        // this upload fails. A new channel and listener are created for every upload.
        HttpChannel uploadChannel = new HttpChannel();

        // Both event 0 and event 5 clear isUploading. Only a reply whose JSON code is 0 deletes
        // the rows for primaryKeyId, so failed, rejected or unparsable uploads resend the same
        // rows on the next run.
        uploadChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                switch (event) {
                    case 0:
                        // 请求失败
                        // 标识-结束
                        isUploading = false;
                        log("上传失败了");
                        break;
                    case 5:
                        // 请求成功
                        // 标识-结束
                        isUploading = false;

                        try {
                            // A body that is not valid JSON throws here; the catch below logs it
                            // and the journal rows stay in place.
                            JSONObject resultJsonObj = new JSONObject((String) obj);
                            int resultCode = resultJsonObj.optInt("code");
                            // optInt returns 0 when "code" is absent, so a JSON reply with no code
                            // field also counts as success and clears the rows.
                            if (resultCode == 0) {
                                // 成功,清空脏数据
                                log("上传成功了：\n" + uploadRecord.toString());
                                // 清空脏数据
                                DBAdapter.getInstance().patchDeleteRecord(primaryKeyId);
                            } else {
                                log("上传异常；" + resultJsonObj.toString());
                            }
                        } catch (Exception e) {
                            log("上传解析异常：" + e.toString());
                        }
                        break;
                }
            }
        });

        // The body carries the user name, the signature fields added by BaseAccountHandler, and
        // the post_data array serialised as JSON text under "data". The signature is added before
        // "data" is put into the map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.addSignatureHash(params);
        params.put("data", uploadRecord.optJSONArray("post_data").toString());

        byte[] postData = null;
        try {
            // Every Java platform supports UTF-8, so the catch below is not expected to run and
            // leave postData null.
            String sortedParamStr = Util.getSortedParamStr(params);
            log("上传URL：" + URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS) + "\n postData: " + sortedParamStr);
            postData = sortedParamStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 发参数
        uploadChannel.getUrlString(URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS), postData, 2, 1);
    }


    private boolean checkNetwork() {
        // Uploads are skipped without retrying. A polling message still schedules the next poll,
        // and an immediate upload is simply dropped.
        if (NetUtil.isNetInvalid()) {
            log("网络无效--不上传");
            return false;
        }
        return true;
    }

    private boolean isUploadUnreadFlagSet() {
        // Kept in SPHelper, so the flag survives restarts until mergeServerAndLocalShelf clears it
        // after forcing a reorder.
        return SPHelper.getInstance().getBoolean(KEY_UPLOAD_UNREAD_BOOK, false);
    }


    /**
     * 立刻上传
     */
    public void scheduleImmediateUpload() {
        // Does nothing before init has created uploadHandler. The message goes onto the same queue
        // as the polling messages, so it runs one at a time with them on the upload thread.
        if (!checkNetwork()) {
            return;
        }
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = VALUE_ONE;
            msg.arg1 = DEFAULT_ONE;
            log("发送-立刻上传-消息");
            uploadHandler.sendMessage(msg);
        }
    }

    /**
     * 间隔5min轮询上传
     */
    private void scheduleDelayedUpload() {
        // REFRESH_DELAY_MS is 5 * 60 * 1000 = 300000 ms. This is called once from init and then
        // once after each polling run, so one polling chain exists per initialised thread.
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = VALUE_ONE;
            msg.arg1 = VALUE_TWO;
            log("发送-轮询上传-消息");
            // 延时
            uploadHandler.sendMessageDelayed(msg, REFRESH_DELAY_MS);
        }
    }


    /**
     * 分页下载服务端备份的书籍，下载完成后与本地书架合并
     */
    public void startDownload(boolean showProgress) {
        // 正在下载中
        if (isDownloading) {
            // isDownloading stays true from below until onDownloadFinished or the error branch
            // clears it, so repeated taps during a multi-page download issue no new requests.
            log("正在从服务端download书籍，不再次发起请求");
            return;
        }

        if (NetUtil.isNetInvalid()) {
            // Finishing with false still hides any dialog and, when UI notification is on, sends
            // the "no re-sort" message.
            onDownloadFinished(false);
            log("网络不可用，不执行从服务端download书籍");
            return;
        }

        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            onDownloadFinished(false);
            log("用户名为空，不执行从服务端download书籍");
            return;
        }
        // 显示Dialog
        if (showProgress) {
            // Cancelling the dialog calls cancelDownload, which raises isCancelled so that later
            // page callbacks stop the chain.
            APP.showProgressDialog("", new APP.OnDialogEventListener() {
                @Override
                public void onCancel(Object obj) {
                    cancelDownload();
                }
            });
        } else {
            // 不显示
            // 如果有未上报的删除记录，先上传删除记录，不进行合并操作
            if (DBAdapter.getInstance().hasDeleteRecord()) {
                // Only downloads started without a dialog check for pending deletions; a
                // dialog-driven download merges even while deletion records wait to be uploaded.
                onDownloadFinished(false);
                log("当前有未上报的删除记录，不执行从服务端download书籍");
                // 立刻上传
                scheduleImmediateUpload();
                return;
            }
        }

        // isCancelled is cleared so that a cancel from an earlier run does not abort this one.
        isDownloading = true;
        isCancelled = false;

        // A new bean per run keeps server books from an earlier download out of this merge.
        // requestDownloadPage asks for recordBean.page + 1, so the fresh bean's page value decides
        // the first page requested.
        initRecordBean();

        // 每次获取之前都要重置值
        resetSyncCount();

        requestDownloadPage();
    }

    /**
     * 将书架上的全部书籍加入到当前账号的recordList表
     */
    public void forceAddBooksToRecordList() {
        // Hands the whole current shelf to afterMergeServerAndLocalBookList. The account callback
        // runs this on its own new thread, off the thread that delivered the callback.
        log("强制将书架书籍加入到当前账号的recordList表");
        ArrayList<BookItem> curBooks = DBAdapter.getInstance().queryALLBook();
        DBAdapter.getInstance().afterMergeServerAndLocalBookList(curBooks);
    }

    /**
     * 退出进程时，结束子线程
     */
    public void quitUploadThread() {
        log("exit app, quit HandlerThread ...");
        // If PluginRely has no handler, nothing is posted and the upload thread keeps running.
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        // quitSafely exists from API 18 (JELLY_BEAN_MR2) and lets messages already
                        // due finish while dropping future delayed ones, such as the next poll.
                        // Older releases fall back to quit, which discards all pending messages.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable ex) {
                                log("quitSafely：" + ex.toString());
                            }
                        } else {
                            uploadThread.quit();
                        }
                    }
                }
            });

        }
    }

    /**
     * 从服务端分页下载备份书籍，最后一页后开始合并
     */
    private void requestDownloadPage() {
        // The channel and its listener are created once and reused for every page and every later
        // download.
        if (downloadChannel == null) {
            downloadChannel = new HttpChannel();
            downloadChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel2, int event2, Object data2) {
                    // 点击【取消】按钮，退出
                    if (isCancelled) {
                        // A reply that arrives after a cancel only ends the download with false;
                        // nothing is parsed or merged.
                        log("用户取消了loading.....");
                        onDownloadFinished(false);
                        return;
                    }

                    switch (event2) {
                        case 0:
                            // 请求失败
                            onDownloadFinished(false);
                            // isDownloading is also cleared inside onDownloadFinished.
                            isDownloading = false;
                            log("从服务端download书籍：EVENT_ON_ERROR");
                            break;
                        case 5:
                            // 请求成功
                            try {
                                JSONObject obj = new JSONObject((String) data2);
                                log("从服务端download书籍：\n" + obj.toString());
                                int resultCode = obj.optInt("code");
                                // Only a code of 0 with a body object parses the page; the return
                                // below then skips the failure handling. Any other reply shape
                                // falls through to finishing with false.
                                if (resultCode == 0) {
                                    JSONObject bodyObj = obj.optJSONObject("body");
                                    if (bodyObj != null) {
                                        parseDownloadPage(bodyObj);
                                        // The next request asks for the page number returned by
                                        // the server plus one. With totalPages 3, replies for
                                        // pages 1 and 2 each request the next page, and the reply
                                        // for page 3 starts the merge. A totalPages of 0 merges
                                        // after the first reply.
                                        if (recordBean.page >= recordBean.totalPages) {
                                            // 请求结束，开始合并书籍
                                            log("从服务端download书籍--Finish ：请求结束，开始合并书籍--");
                                            // The merge runs on whichever thread delivers this
                                            // callback. The updateTime of the last page is saved
                                            // afterwards, so the merge still sees the old version
                                            // when it checks for a first download, and the next
                                            // download sends the new version.
                                            boolean sortingNeeded = mergeServerAndLocalShelf();
                                            // 更新时间总版本号
                                            SPHelper.getInstance().setLong(KEY_SHELF_TIMESTAMP_VERSION, recordBean.updateTime);
                                            log("从服务端download书籍--Finish ：更新时间版本为--" + recordBean.updateTime);
                                            onDownloadFinished(sortingNeeded);
                                        } else {
                                            requestDownloadPage();
                                        }
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                onDownloadFinished(false);
                                log("从服务端download书籍exception：" + e.toString());
                            }
                            onDownloadFinished(false);
                            log("从服务端download书籍：异常--" + (String) data2);
                            break;
                    }
                }
            });
        }

        // Any request still running on the shared channel is cancelled before the next one is
        // issued.
        downloadChannel.cancel();

        // For a first download the query ends with "&updateTime=0&page=1&size=200" after the
        // signed parameters; later pages keep the same version and raise the page number.
        StringBuilder sb = new StringBuilder();
        // 拼URL+签名
        sb.append(URL.appendURLParam(URL.URL_RECORD_DOWNLOAD_SHELF_BOOKS));
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());

        BaseAccountHandler.addSignatureHash(params);
        sb.append("&").append(Util.getSortedParamStr(params));
        // 时间版本号
        sb.append("&updateTime=").append(SPHelper.getInstance().getLong(KEY_SHELF_TIMESTAMP_VERSION, 0)).append("&page=").append(recordBean.page + 1).append("&size=").append(PAGE_SIZE);

        log("从服务端download书籍的时间版本是："
                + SPHelper.getInstance().getLong(KEY_SHELF_TIMESTAMP_VERSION, 0) + " page is : " + (recordBean.page + 1));
        log("从服务端download书籍URL: " + sb.toString());

        downloadChannel.getUrlString(sb.toString());
    }


    private void cancelDownload() {
        // The flag is raised before the channel is cancelled, so any callback that still arrives
        // exits at the isCancelled check. onDownloadFinished runs at once, hiding the dialog and
        // clearing isDownloading.
        isCancelled = true;
        // 取消立刻生效
        if (downloadChannel != null) {
            downloadChannel.cancel();
        }
        onDownloadFinished(false);
    }

    /**
     * download数据以后，对比本地db相关字段，如果有数据不一致的，需要进行排序调整
     */
    private synchronized boolean mergeServerAndLocalShelf() {
        // The return value is true when any local row changed: progress copied, a book deleted, a
        // server book inserted, or a reorder forced by the unread-upload flag.
        boolean isSortingNeeded = false;

        if (recordBean != null && !Util.isEmpty(recordBean.bookMap)) {
            try {
                // The finally block marks the transaction successful on both paths, so changes
                // made before an exception are committed, and BookshelfManager.onDataChanged is
                // called either way.
                DBAdapter.getInstance().beginTransaction();

                // 需要插入服务端存在，客户端不存在的
                //  ShelfItem ：INSERT into shelfitem
                //  BookItem：INSERT into booklist (bookid,name,path,curChapIndex,readposition,
                //                                  readpercent,type,downtotalsize,
                //                                  tatalChapCount,bookstatus,readlasttime,ext_txt3, class,ext_int1) values (?,?,?,?,
                //                                  ?,?,?,?,
                //                                  ?,?,?,?,?,?);");

                // 书架上有、服务端没有的bookItem
                ArrayList<BookItem> deleBooks = new ArrayList<BookItem>();
                // 是否需要重新排序
                boolean needReorder = false;

                // step1,遍历书架上书籍，处理和服务端交集部分，得到差集
                log("mergeServerAndLocalShelf----step1,遍历书架上书籍，处理和服务端交集部分，得到差集");
                // Step 1 removes each matched id from bookMap, so afterwards the map holds only
                // server books missing from the shelf. Shelf books with an id of 0 or less are
                // skipped: they are neither matched nor collected for deletion.
                ArrayList<BookItem> items = DBAdapter.getInstance().queryALLBook();
                if (!Util.isEmpty(items)) {
                    for (int i = 0; i < items.size(); i++) {
                        BookItem bookItem = items.get(i);
                        if (bookItem.mBookID <= 0) {
                            continue;
                        }
                        ShelfRecordBean.ServerBook serverBook = recordBean.bookMap.remove(bookItem.mBookID);

                        if (serverBook == null) {
                            // 书架存在，服务端不存在的
                            log("书架上书在服务端不存在，bookName = " + bookItem.mName + " -- bookId: " + bookItem.mBookID);
                            // deleBooks is used only on this account's first download, when these
                            // shelf-only books go to afterMergeServerAndLocalBookList.
                            deleBooks.add(bookItem);
                        } else {
                            log("书架和服务端同时有：" + serverBook.bookName + " -- bookId: " + serverBook.bookId);

                            // 服务端ShelfBook.updateTime > 客户端ShelfBook.readlasttime时，
                            // 将服务端的阅读进度数据更新到本地
                            if (serverBook.type == 1) {
                                // 服务端更新时间 > 本地最近阅读时间，将服务端数据更新到本地
                                if (serverBook.updateTime > bookItem.mReadTime) {
                                    // Server data wins only when it is strictly newer. With a
                                    // server updateTime of 1700 and a local mReadTime of 1500, the
                                    // server fields are copied; at 1500 against 1500, nothing
                                    // changes.
                                    log("ADD--服务端更新时间 > 本地最近阅读时间：将服务端数据更新到本地--"
                                            + serverBook.bookName + " -- bookId: " + serverBook.bookId);
                                    // The local read time takes the server value, so merging the
                                    // same server record again finds the times equal and does not
                                    // reapply it.
                                    bookItem.mReadTime = serverBook.updateTime;
                                    // For file type 26 the local position and percent are kept,
                                    // while status, chapter count and current chapter are still
                                    // copied.
                                    if (serverBook.bookFileType != 26) {
                                        bookItem.mReadPosition = serverBook.readPosition;
                                        bookItem.mReadPercent = serverBook.readPercent;
                                    }
                                    bookItem.mBookOverStatus = serverBook.isFinished() ? 1 : 0;
                                    bookItem.mTotalChapCount = serverBook.chapterCnt;
                                    // curChapIndex decides has_progress in the time-sort query
                                    // below, so copying it can move the book into the "has
                                    // progress" group.
                                    bookItem.mCurChapIndex = serverBook.readChapter;

                                    isSortingNeeded = true;
                                    // 更新DB
                                    DBAdapter.getInstance().updateBookItemByServer(bookItem);
                                    // needReorder drives the order rewrite inside this method,
                                    // while isSortingNeeded is the value returned for the UI
                                    // message.
                                    needReorder = true;

                                }
                            } else if (serverBook.type == 2) {
                                // 服务端更新时间 > 本地最近阅读时间，将书架记录删除
                                if (serverBook.updateTime > bookItem.mReadTime) {
                                    log("DELETE--服务端更新时间 > 本地最近阅读时间：删除本地书--"
                                            + serverBook.bookName + " -- bookId: " + serverBook.bookId);
                                    // A type 2 entry that is newer than the local read time
                                    // deletes the book and sets isSortingNeeded, but not
                                    // needReorder, so the UI is told of the change without the
                                    // remaining items being renumbered.
                                    isSortingNeeded = true;
                                    DBAdapter.getInstance().deleteBookByBookId(serverBook.bookId, false);
                                }
                            }
                        }
                    }
                }
                // step2,mCurrRecordBean.mShelfMap剩下的书籍是服务端有，但客户端没有的，需要插入书架
                log("mergeServerAndLocalShelf----step2," +
                        "mCurrRecordBean.mShelfMap剩下的书籍是服务端有，但客户端没有的，需要插入书架");
                // Step 2: whatever is left in bookMap exists only on the server.
                if (recordBean.bookMap.size() > 0) {
                    log("mergeServerAndLocalShelf----step2,  mCurrRecordBean.mShelfMap.size() > 0");
                    // Both statements are compiled once and reused for every row. insertShelfItem
                    // binds only the first 6 of the 12 shelfitem placeholders, so the rest are
                    // inserted as NULL.
                    SQLiteStatement mShelfItemStmt =
                            DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
                    SQLiteStatement mBookListStmt =
                            DBAdapter.getInstance().compileStatement("insert into booklist " +
                                    "(bookid,name,path,curChapIndex,readposition,readpercent,type,downtotalsize,tatalChapCount," +
                                    "bookstatus,readlasttime,ext_txt3,class,ext_int1) values " +
                                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");


                    // The counter is incremented before each entry is handled, so the first new
                    // item gets 1000001. Entries whose type is not 1 are not inserted but still
                    // use up a number.
                    int startOrder = 1000000;
                    // The pinyin of the shelf label "书架" is computed once and reused for every
                    // inserted shelf item.
                    String pinyin = SearchLocalBookUtil.getPinYin("书架");
                    for (ShelfRecordBean.ServerBook serBook : recordBean.bookMap.values()) {
                        startOrder++;
                        log("服务端-本地书架对比后，在服务端，本地没有的的书："
                                + serBook.bookId + "--" + serBook.bookName);
                        if (serBook.type == 1) {
                            log("服务端-本地书架对比后，需要将："
                                    + serBook.bookId + "--" + serBook.bookName + "  加入书架");
                            // The booklist row id returned by executeInsert becomes the shelf
                            // item's first column, which the sort queries join against
                            // booklist.id.
                            long bookId = insertServerBook(mBookListStmt, serBook);
                            // ShelfItem
                            insertShelfItem(mShelfItemStmt, bookId, 1, startOrder, -1,
                                    "书架", pinyin);
                            needReorder = true;
                            isSortingNeeded = true;
                        }

                    }
                }

                // The version is still the previous one here, because startDownload's caller saves
                // the new version only after this method returns. A value of 0 therefore means
                // this account's first download since the version was last reset.
                long lastUpdateTime = SPHelper.getInstance().getLong(KEY_SHELF_TIMESTAMP_VERSION, 0);
                boolean currUsrDownloadFirstTime = lastUpdateTime == 0;
                if (currUsrDownloadFirstTime) {
                    // On later downloads, books that exist only on the shelf are left untouched.
                    DBAdapter.getInstance().afterMergeServerAndLocalBookList(deleBooks);
                }
                // The unread-upload flag forces a reorder only when nothing else required one, and
                // only then is it cleared. If a reorder was already needed, the flag stays set for
                // a later merge.
                if (!needReorder) {
                    // 判断是否要排序
                    if (isUploadUnreadFlagSet()) {
                        log("--------  当前设备上传过未阅读的书籍，需要触发一次排序 ----------");
                        // 上传过未阅读的书籍时，也触发一次排序
                        isSortingNeeded = true;
                        // 还原
                        setUploadUnreadFlag(false);
                        needReorder = true;
                    }
                }

                if (needReorder) {
                    if (BookSHUtil.isTimeSort()) {
                        log("mergeServerAndLocalShelf---------- 开始按阅读时间排序 ------------");
                        // For single books (type 1) the sort keys are the book's pinyin, read time
                        // and curChapIndex > 0. For folders (type 2) they are item_ext_txt1, the
                        // newest readlasttime in that class, and whether any book in the class has
                        // progress. For example, book A with chapter 3 read at time 100 sorts
                        // before book B with chapter 0 read at time 500.
                        String sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  " +
                                "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin ," +
                                " case when shelfItemType = 1 then  b.readlasttime else " +
                                "( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time, " +
                                " case when shelfItemType = 1 then case when b.curChapIndex > 0 then 1 else 0 end else " +
                                " case when (select count(*) from booklist where class = shelfItemClass and curChapIndex > 0) > 0 then 1 else 0 end end as has_progress " +
                                " from " +
                                " (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) " +
                                " a " +
                                " left join booklist b " +
                                " on shelfItemId == id order by has_progress desc, time desc , sortpinyin";
                        updateShelfOrder(sql, 1000000);

                    } else {
                        //按书名排序
                        String sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  " +
                                "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  " +
                                "from " +
                                " (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 ) " +
                                " a " +
                                " left join booklist b " +
                                " on shelfItemId == id order by  sortpinyin ";
                        // The name sort orders the same shelf items by sortpinyin alone, starting
                        // from the same base order of 1000000.
                        updateShelfOrder(sql, 1000000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBAdapter.getInstance().setTransactionSuccessful();
                DBAdapter.getInstance().endTransaction();
                log("---- ShelfDataManager.getInstance().onDataChanged();-----");
                BookshelfManager.getInstance().onDataChanged();
            }
        } else {
            // Reached when the server sent no books at all, either no backup or nothing newer than
            // the stored version. The method then returns false.
            log("服务端没有返回备份书籍：无备份书籍或者已经是最新版本了");
            // 当前账号首次下载时，把书架上的书籍加入recordList
            long lastUpdateTime = SPHelper.getInstance().getLong(KEY_SHELF_TIMESTAMP_VERSION, 0);
            boolean currUsrDownloadFirstTime = lastUpdateTime == 0;
            if (currUsrDownloadFirstTime) {
                log("当前设备当前账号登陆后首次下拉书籍，对比发现书架上存在服务端没有书籍，需加入recordList");
                ArrayList<BookItem> curBooks = DBAdapter.getInstance().queryALLBook();
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(curBooks);
            }
        }
        return isSortingNeeded;
    }


    /**
     * 插入一条书架记录
     *
     * @param insertStmt shelfitem 插入语句
     * @param bookId     booklist 中插入的行号
     * @param type       条目类型
     * @param order      排序
     * @param shelfId    第4列的值
     * @param bookName   书架名称
     * @param pinyin     书架名称拼音
     * @return 插入的行号
     */
    private long insertShelfItem(SQLiteStatement insertStmt,
                                 long bookId, int type, int order, int shelfId, String bookName, String pinyin) {
        // Binds columns 1 to 6 in order: booklist row id, item type, order, shelf id, shelf label
        // and label pinyin. clearBindings first, so values from the previous row never carry over.
        final int valueStartIndex = 1;
        insertStmt.clearBindings();
        insertStmt.bindLong(valueStartIndex, bookId);
        insertStmt.bindLong(valueStartIndex + 1, type);
        insertStmt.bindLong(valueStartIndex + 2, order);
        bindInt(insertStmt, valueStartIndex + 3, shelfId);
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 4, bookName);
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 5, pinyin);
        return insertStmt.executeInsert();
    }

    /**
     * 书籍
     */
    private long insertServerBook(SQLiteStatement insertStmt, ShelfRecordBean.ServerBook serBook) {
        // Binds the 14 columns named in the booklist insert, in the same order as that column
        // list.
        final int valueStartIndex = 1;
        insertStmt.clearBindings();
        insertStmt.bindLong(valueStartIndex, serBook.bookId);// bookId
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 1, serBook.bookName);// book_name
        // Each inserted book gets a distinct random path, since no local file exists for it.
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 2, UUID.randomUUID().toString());//book_path随机生成一个
        insertStmt.bindLong(valueStartIndex + 3, serBook.readChapter);// curChapIndex
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 4, serBook.readPosition);// readposition
        insertStmt.bindDouble(valueStartIndex + 5, serBook.readPercent);// readpercent
        insertStmt.bindLong(valueStartIndex + 6, serBook.bookFileType);// type
        // downtotalsize depends only on whether the server bookType is 2.
        insertStmt.bindLong(valueStartIndex + 7, serBook.bookType == 2 ? 4369L : 0L);// downtotalsize
        insertStmt.bindLong(valueStartIndex + 8, serBook.chapterCnt);// tatalChapCount
        insertStmt.bindLong(valueStartIndex + 9, serBook.isFinished() ? 1 : 0);// bookstatus
        // Storing the server updateTime as readlasttime makes the next merge of the same record
        // compare equal and skip it.
        insertStmt.bindLong(valueStartIndex + 10, serBook.updateTime);// readlasttime
        // 书名拼音，供书架搜索查询
        String pinyinOfBookName = SearchLocalBookUtil.getPinYin(serBook.bookName);
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 11, pinyinOfBookName);// ext_txt3
        bindStringIfNotEmpty(insertStmt, valueStartIndex + 12, "全部图书");// class
        bindInt(insertStmt, valueStartIndex + 13, 6);// ext_int1
        return insertStmt.executeInsert();

    }

    /**
     * 文本为空时不绑定，该列保持为null
     *
     * @param insertStmt
     * @param textIndex
     * @param text
     */
    private void bindStringIfNotEmpty(SQLiteStatement insertStmt, int textIndex, String text) {
        // After clearBindings an unbound parameter is NULL, so empty or null text leaves the
        // column NULL instead of storing an empty string.
        if (!TextUtils.isEmpty(text)) {
            insertStmt.bindString(textIndex, text);
        }
    }

    /**
     * 绑定一个整数值
     * @param insertStmt
     * @param position
     * @param num
     */
    private void bindInt(SQLiteStatement insertStmt, int position, int num) {
        // The int is widened to long, because SQLiteStatement only binds integers as long.
        insertStmt.bindLong(position, num);
    }


    private void parseDownloadPage(JSONObject bodyObj) {
        // The paging fields are overwritten by every page, so after the last page they, and
        // updateTime, hold that page's values.
        recordBean.page = bodyObj.optInt("page");
        recordBean.totalPages = bodyObj.optInt("totalPages");
        recordBean.total = bodyObj.optInt("total");
        // Each entry is keyed by bookId, so an id repeated across pages keeps only the later
        // entry. Missing fields take the opt* defaults: 0, an empty string, or NaN for
        // readPercent.
        recordBean.updateTime = bodyObj.optLong("updateTime");

        JSONArray cardlistArray = bodyObj.optJSONArray("list");
        ShelfRecordBean.ServerBook serverBook;
        if (cardlistArray != null && cardlistArray.length() > 0) {
            for (int j = 0, size = cardlistArray.length(); j < size; j++) {
                JSONObject objChild = cardlistArray.optJSONObject(j);
                serverBook = new ShelfRecordBean.ServerBook();
                //bookId
                serverBook.bookId = objChild.optInt("bookId");
                //bookName
                serverBook.bookName = objChild.optString("bookName");
                //readChapter
                serverBook.readChapter = objChild.optInt("readChapter");
                //readPosition
                serverBook.readPosition = objChild.optString("readPosition");
                //readPercent
                serverBook.readPercent = (float) objChild.optDouble("readPercent");
                //updateTime
                serverBook.updateTime = objChild.optLong("updateTime");
                //bookFileType
                serverBook.bookFileType = objChild.optInt("bookFileType");
                //bookType
                serverBook.bookType = objChild.optInt("bookType");
                //type
                serverBook.type = objChild.optInt("type");
                //chapterCnt
                serverBook.chapterCnt = objChild.optInt("chapterCnt");
                //completeState
                serverBook.completeState = objChild.optString("completeState");
                //pic
                serverBook.pic = objChild.optString("pic");
                // put
                recordBean.bookMap.put(serverBook.bookId, serverBook);
            }
        }
    }


    /**
     * request-book-ids
     */
    private void requestAllBookIds() {
        // Called from the account-change callback after a login; without a user name the pending
        // count keeps its current value.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            log("用户名为空，不请求服务端备份的全部BookId list");
            return;
        }
        // 标识值
        resetSyncCount();
        // The channel is built once with its listener. On later calls, any request still running
        // on it is cancelled before reuse.
        if (allBookIdsChannel == null) {
            allBookIdsChannel = new HttpChannel();
            allBookIdsChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                    switch (event) {
                        case 0:
                            // 请求失败
                            log("请求服务端备份的全部BookId list EVENT_ON_ERROR");
                            break;
                        case 5:
                            // 请求成功
                            String result = (String) obj;
                            log("请求服务端备份的全部BookId list: \n" + result);
                            parseAllBookIds(result);
                            break;
                    }
                }
            });
        } else {
            allBookIdsChannel.cancel();
        }

        StringBuilder sb = new StringBuilder();
        // The sorted parameter string is appended directly after the base URL, and appendURLParam
        // is applied to the combined string.
        sb.append(URL.URL_GET_ALL_SHELF_BOOKS);
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.addSignatureHash(params);
        sb.append(Util.getSortedParamStr(params));
        log("请求服务端备份的全部BookId list URL: " + URL.appendURLParam(sb.toString()));
        allBookIdsChannel.getUrlString(URL.appendURLParam(sb.toString()));
    }


    /**
     * @param result 服务端备份的全部bookId
     */
    private void parseAllBookIds(String result) {
        // Only positive ids are kept, and the set counts duplicates once: a list of [5, 5, 0, 7]
        // gives {5, 7} and a count of 2.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int resultCode = obj.optInt("code");
            if (resultCode == 0) {
                // 成功
                JSONObject bodyObj = obj.optJSONObject("body");
                if (bodyObj != null) {
                    JSONArray cardlistArray = bodyObj.optJSONArray("list");
                    if (cardlistArray != null) {
                        HashSet<Integer> serverBookIdSet = new HashSet<Integer>();
                        for (int i = 0; i < cardlistArray.length(); i++) {
                            if (cardlistArray.optInt(i) > 0) {
                                serverBookIdSet.add(cardlistArray.optInt(i));
                            }
                        }
                        // 判空
                        if (serverBookIdSet.size() == 0) {
                            // An empty server set leaves the count at -1, so no sync prompt is
                            // offered.
                            pendingSyncCount = INVALID_VALUE;
                            log("解析务端备份的全部书籍list: 服务端返回为空");
                            return;
                        }

                        // a. 获取本地db上的值
                        // b. 比对
                        //      if 服务端 ≠ 本地db ==> 需要同步弹窗
                        HashSet<Integer> localBookSet = DBAdapter.getInstance().getBookShelfIdSet();
                        log("书架上存在的书籍：\n" + localBookSet.toString());
                        // If the sets match, the count stays at the -1 set by requestAllBookIds;
                        // if they differ, it becomes the size of the server set, not the size of
                        // the difference.
                        if (isBookSetChanged(serverBookIdSet, localBookSet)) {
                            // 如果同步需要弹窗
                            pendingSyncCount = serverBookIdSet.size();
                        }
                        log("解析务端备份的全部书籍list，需要提示同步弹窗：" + pendingSyncCount + " 本书待同步");
                        return;
                    }
                }
            }
            log("从服务端获取BookId list，请求成功，但接口中没有有效数据:" + result);
        } catch (Exception e) {
            log("解析BookId list exception " + e.toString());
        }
    }

    /**
     * Equal sizes plus every server id being present locally means the sets are equal. With server
     * {1, 2} and local {1, 3}, id 2 is missing and the result is true; a null server set gives
     * false and a null local set gives true.
     */
    private boolean isBookSetChanged(HashSet<Integer> serverIdSet, HashSet<Integer> localBookSet) {
        if (serverIdSet == null) {
            return false;
        }
        if (localBookSet == null && serverIdSet != null) {
            return true;
        }
        if (serverIdSet.size() != localBookSet.size()) {
            return true;
        }
        Iterator<Integer> serverIterator = serverIdSet.iterator();
        while (serverIterator.hasNext()) {
            Integer _serId = serverIterator.next();
            if (!localBookSet.contains(_serId.intValue())) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param usrChange 是否上传过未阅读的书籍
     */
    private void setUploadUnreadFlag(boolean usrChange) {
        // Set when an upload contains an unread book, and cleared after that flag has forced one
        // reorder during a merge.
        SPHelper.getInstance().setBoolean(KEY_UPLOAD_UNREAD_BOOK, usrChange);
    }

    /**
     * Replaces the shared static bean and gives it an empty map, so parseDownloadPage can add
     * entries without a null check.
     */
    void initRecordBean() {
        recordBean = new ShelfRecordBean();
        recordBean.bookMap = new HashMap<Integer, ShelfRecordBean.ServerBook>();
    }

    /**
     * Always hides the dialog and clears isDownloading. When UI notification is on, it sends 10113
     * if the merge changed the shelf and 10114 otherwise.
     */
    private void onDownloadFinished(boolean sortingNeeded) {
        APP.hideProgressDialog();

        isDownloading = false;

        if (sortingNeeded) {
            if (shouldNotifyUi) {
                APP.sendEmptyMessage(10113);
            }
        } else {
            if (shouldNotifyUi) {
                APP.sendEmptyMessage(10114);
            }
        }
    }

    /**
     * 执行一次 updateShelfOrder
     */
    private void updateShelfOrder(String sql, int startOrder) {
        // Walks the cursor in query order and gives consecutive order values starting at
        // startOrder: rows [book 7, folder "X", book 9] get 1000000, 1000001 and 1000002. Books
        // are updated by id and folders by class name, and column indexes are looked up once.
        // Util.close runs whether the cursor is null, empty or full.
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        //计算书本所占位置
        if (cursor != null && cursor.getCount() > 0) {
            int shelfItemTypeIndex = -1;
            int shelfItemIdIndex = -1;
            int shelfItemClassIndex = -1;
            while (cursor.moveToNext()) {
                if (shelfItemTypeIndex == -1) {
                    shelfItemTypeIndex = cursor.getColumnIndex("shelfItemType");
                }
                int shelfItemType = cursor.getInt(shelfItemTypeIndex);
                if (shelfItemType == 1) {
                    if (shelfItemIdIndex == -1) {
                        shelfItemIdIndex = cursor.getColumnIndex("shelfItemId");
                    }
                    int contentId = cursor.getInt(shelfItemIdIndex);
                    DBAdapter.getInstance().updateShelfOrderById(contentId, startOrder);
                } else if (shelfItemType == 2) {
                    if (shelfItemClassIndex == -1) {
                        shelfItemClassIndex = cursor.getColumnIndex("shelfItemClass");
                    }
                    String className = cursor.getString(shelfItemClassIndex);
                    DBAdapter.getInstance().updateShelfOrderByClass(className, startOrder);
                }
                startOrder++;
            }
        }
        Util.close(cursor);
    }


    /**
     * @param uploadRecord 待上传的记录
     */
    private void markUnreadUpload(JSONObject uploadRecord) {
        // Stops at the first entry whose readPercent is 0 or missing, since a missing value reads
        // as -1. For [{readPercent: 0.4}, {}], the second entry sets the flag.
        JSONArray postData = uploadRecord.optJSONArray("post_data");
        for (int i = 0; i < postData.length(); i++) {
            // 获取数据
            JSONObject postEntry = postData.optJSONObject(i);
            if (postEntry == null) {
                continue;
            }
            double percentage = postEntry.optDouble("readPercent", -1);

            if (percentage == 0 || percentage == -1) { // -1 也是未读
                // 存在未读书，需要标识位
                log("--------  当前上传了未阅读的书籍 ----------");
                setUploadUnreadFlag(true);
                return;
            }
        }
    }


    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(final String oldUserName, final String newUserName) {
            log("登陆后：oldUserName is : " + ((TextUtils.isEmpty(oldUserName)) ? "oldName 未知" : oldUserName)
                    + "--newUserName is : " + (TextUtils.isEmpty(newUserName) ? "newUserName is 未知" : newUserName));

            // 原有账号
            if (!TextUtils.isEmpty(oldUserName) && oldUserName.equals(newUserName)) {
                // Same non-empty user name before and after: the shelf is pushed into the record
                // list only if the app started as a tourist, and the version and download are left
                // as they are.
                if (startedAsTourist) {
                    // 强制将书架书籍加入到recordList表
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            forceAddBooksToRecordList();
                        }
                    }).start();
                }
                return true;
            }

            // Without a logged-in account, the version reset, download cancel, id comparison and
            // upload below are all skipped.
            if (!Account.getInstance().isLoggedIn()) {
                return true;
            }

            // The user is now a real account. The version is reset to 0 next, so the next download
            // fetches everything and the merge treats it as this account's first.
            startedAsTourist = false;

            // 切换账号，需要把时间戳置0
            SPHelper.getInstance().setLong(KEY_SHELF_TIMESTAMP_VERSION, 0);


            // 强制将书架书籍加入到recordList表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    forceAddBooksToRecordList();
                }
            }).start();

            // Cancelling stops the old account's remaining pages from being merged. The id
            // comparison and the immediate upload that follow both run for the new user name.
            if (isDownloading()) {
                // 停止下载
                cancelDownload();
            }

            // 重新获取服务端备份的全部bookId
            ShelfRecordManager.getInstance().requestAllBookIds();
            // 发起上传
            ShelfRecordManager.getInstance().scheduleImmediateUpload();
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            // 当前登录前可能是游客状态
            if (MineRely.isTourist()) {
                // Recording tourist state before the switch lets onAfterAccountChange decide, for
                // a same-user login, whether to push the shelf into the record list.
                log("登陆之前是***游客账号*** " + (TextUtils.isEmpty(oldUserName) ? "userName is Null" : oldUserName));
                startedAsTourist = true;
            }
            return false;
        }
    };
}
