/*
 * Collects reading-time and feature-usage records and uploads them to the server from a dedicated
 * background looper. addReadTask and addFeatureTask store records in the task database. init
 * starts the looper and a poll message that re-posts itself every five minutes, and uploadTasks
 * sends a one-off message. While an upload runs, the volatile uploading flag diverts new records
 * into three in-memory queues, since a successful upload clears stored rows. flushPendingTasks
 * then writes the queued records to the database and drops the flag.
 */
package com.torbedor.iReader.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CollectionConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.sls.tech.HttpTrchTrace;
import com.torbedor.sls.util.NetUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TaskMgr {
    public static final String TAG = "TaskMgr";

    /**
     * Message type for an upload request; arg1 then tells a one-off request (ARG_IMMEDIATE) from
     * the self-rescheduling poll (ARG_POLL).
     */
    private static final int MSG_UPLOAD_WHAT = 1;
    private static final int ARG_IMMEDIATE = 1;
    private static final int ARG_POLL = 2;
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay between poll messages.
     */
    private static final int POLL_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static TaskMgr instance = new TaskMgr();
    private static volatile boolean initialized;
    private HandlerThread uploadThread;
    private Handler uploadHandler;
    /**
     * Set on the upload thread just before an upload starts and reset only in flushPendingTasks.
     * While it is true, saves go to the queues below and new upload messages are skipped.
     */
    private volatile boolean uploading;
    /**
     * FIFO queues holding records created during an upload, drained in insertion order by
     * flushPendingTasks.
     */
    private Queue<ReadTimeTask> todayReadTaskQueue = new LinkedList<>();
    private Queue<ReadTimeTask> historyReadTaskQueue = new LinkedList<>();
    private Queue<FeatureBits> featureTaskQueue = new LinkedList<>();

    private TaskMgr() {
    }

    /**
     * Callers pass the current uploading value as enqueueOnly, except flushPendingTasks, which
     * passes false to write straight to the database.
     */
    private void saveFeatureTask(FeatureBits nn, boolean enqueueOnly) {
        LOG.D("ReadListenTag", "尝试保存功能布点 是否添加到队列：" + enqueueOnly + ", task:" + nn.toString());
        if (enqueueOnly) {
            featureTaskQueue.add(nn);
        } else {
            TaskDBAdapter.getInstance().insertFeatureTask(nn);
        }
    }

    /**
     * Runs only after the server accepted an upload: it removes read and feature rows for the
     * given date, then today and history read-time rows matched against the JSON that was sent.
     */
    private void clearUploadedData(String account, Date date, String postJson) {
        LOG.D("ReadListenTag", "上传阅读时长成功， 清空数据库阅读时长");
        TaskDBAdapter.getInstance().clearReadAndFeatureTask(date);
        TaskDBAdapter.getInstance().clearTodayHistroyReadtime(postJson, account);
        LOG.I("TaskMgr", "task.db clear");
    }

    /**
     * Upload path through ReadTimeReporter, which returns its outcome through a callback; the URL
     * built here is used only for trace reports. Success, BusinessError and NetworkError each end
     * with flushPendingTasks, but only Success clears stored rows.
     */
    private void reportReadTimeWithReporter(String account) {
        boolean isLogin = PluginRely.isLoginSuccess();
        String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.cihuai&isLogin=" + (isLogin ? 1 : 0);
        LOG.D("ReadListenTag", "上报url：" + url);
        try {
            String postJson = ReadTaskUploader.buildUploadJson(account);
            // An empty payload means nothing to send. Flushing here is what resets uploading;
            // without it every later upload would be skipped.
            if (TextUtils.isEmpty(postJson)) {
                flushPendingTasks();
                logTaskMessage("postJson is empty, return");
                LOG.I("TaskMgr", "postJson is empty");
                return;
            }
            LOG.I("TaskMgr", "postJson \n" + postJson);
            ReadTimeReporter.Companion.getInstance().reportReadTime(account, postJson, new ReadTimeReporter.ReadTimeReportCallback() {
                @Override
                public void onResult(ReadTimeReporter.ReadTimeReportResult result) {
                    if (result instanceof ReadTimeReporter.ReadTimeReportResult.Success) {
                        // The date is taken when the result arrives, not when the payload was
                        // built.
                        Date date = new Date(getTimeStamp());
                        clearUploadedData(account, date, postJson);
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: 上报阅读时长成功");
                        LOG.I("TaskMgr", "do Uploading success\n");
                        logTaskMessage("doUploadWithTimeStampIntercept success\n");
                    } else if (result instanceof ReadTimeReporter.ReadTimeReportResult.BusinessError) {
                        ReadTimeReporter.ReadTimeReportResult.BusinessError e = (ReadTimeReporter.ReadTimeReportResult.BusinessError) result;
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: 上报阅读时长业务失败... " + e.getResponseBody());
                        LOG.D("ReadListenTag", "上传阅读时长业务失败");
                        LOG.E("TaskMgr", "doUploadWithTimeStampIntercept business fail");
                        logTaskMessage("doUploadWithTimeStampIntercept business fail");
                        // Business errors are traced unless NetUtils judges the response body to
                        // be an interception.
                        if (!NetUtils.INSTANCE.isIntercept(e.getResponseBody())) {
                            new HttpTrchTrace(url, e.getResponseBody(), "", " http_duration_report", 1, "EVENT_ON_FINISH_STRING").report(false);
                        }
                    } else if (result instanceof ReadTimeReporter.ReadTimeReportResult.NetworkError) {
                        ReadTimeReporter.ReadTimeReportResult.NetworkError e = (ReadTimeReporter.ReadTimeReportResult.NetworkError) result;
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: 上报阅读时长失败... " + e.getErrorMsg());
                        LOG.D("ReadListenTag", "上传阅读时长失败");
                        LOG.E("TaskMgr", "doUploadWithTimeStampIntercept fail");
                        logTaskMessage("doUploadWithTimeStampIntercept fail");
                        if (NetUtils.INSTANCE.isReportHttpEventOnError(0, e.getErrorMsg())) {
                            new HttpTrchTrace(url, e.getErrorMsg(), "", " http_duration_report", 0, "EVENT_ON_ERROR").report(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending still flushes, so uploading cannot stay
            // true; the trace uses code -1.
            flushPendingTasks();
            LOG.E("TaskMgr", e.getMessage(), e);
            new HttpTrchTrace(url, "", "", " http_duration_report", -1, "EVENT_ON_EXCEPTION：" + e.getMessage()).report(false);
        }
    }

    private long getTimeStamp() {
        return DATE.getFixedTimeStamp();
    }

    /**
     * HttpsChannel upload path: the params map is sent as gzip-compressed JSON with Content-Type
     * text/plain. Event 0 is a failure and event 5 a finished response, and both flush the queues.
     * On event 5, stored rows are cleared only when isUploadSuccess accepts the body; otherwise a
     * trace is sent.
     */
    private void uploadReadTimeViaChannel(String account) {
        try {
            // The date is fixed before the payload is built, so the later clear uses the time the
            // upload began.
            Date date = new Date(getTimeStamp());
            String postJson = ReadTaskUploader.buildUploadJson(account);
            if (TextUtils.isEmpty(postJson)) {
                flushPendingTasks();
                logTaskMessage("postJson is empty, return");
                LOG.I("TaskMgr", "postJson is empty");
                return;
            }
            LOG.I("TaskMgr", "postJson \n" + postJson);
            Map<String, String> postParams = ReadTaskUploader.buildRequestParams(account, postJson, true);
            logTaskMessage("do Uploading ... account is :" + account);
            boolean isLogin = PluginRely.isLoginSuccess();
            String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.cihuai&isLogin=" + (isLogin ? 1 : 0);
            LOG.D("ReadListenTag", "上报url：" + url);
            AbsHttpChannel channel = new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int eventType, Object data) {
                    switch (eventType) {
                        case 0:
                            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长失败...");
                            LOG.D("ReadListenTag", "上传阅读时长失败");
                            flushPendingTasks();
                            LOG.E("TaskMgr", "doUpload fail");
                            logTaskMessage("doUpload fail");
                            if (NetUtils.INSTANCE.isReportHttpEventOnError(eventType, String.valueOf(data))) {
                                new HttpTrchTrace(url, String.valueOf(data), "", " http_duration_report", 0,"EVENT_ON_ERROR").report(false);
                            }
                            break;
                        case 5:
                            LOG.D("ReadListenTag", "上传阅读时长成功");
                            String result = (String) data;
                            if (ReadTaskUploader.isUploadSuccess(result)) {
                                clearUploadedData(account, date, postJson);
                            }else {
                                if (!NetUtils.INSTANCE.isIntercept(result)) {
                                    new HttpTrchTrace(url, String.valueOf(data), "", " http_duration_report", 1,"EVENT_ON_FINISH_STRING").report(false);
                                }
                            }
                            flushPendingTasks();
                            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长成功 = " + result);
                            LOG.I("TaskMgr", "do Uploading success\n");
                            logTaskMessage("ddo Uploading success\n");
                            break;
                        default:
                            break;
                    }
                }
            });
            LOG.E("time_stampTaskMgr", "doUpload: 上报阅读时长...");
            channel.setRequestProperty("Content-Type", "text/plain");
            LOG.D("ReadListenTag", "开始上传阅读时长");
            channel.getUrlStringSync(url, Zip.gZip(JSON.toJSONString(postParams)));
            LOG.I("TaskMgr", "do Uploading");
        } catch (Exception e) {
            flushPendingTasks();
            LOG.E("TaskMgr", e.getMessage(), e);
            // url is declared inside the try and is not visible here, so the report URL is
            // rebuilt, without the isLogin parameter.
            new HttpTrchTrace(URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.cihuai", "", "", " http_duration_report", -1, "EVENT_ON_EXCEPTION：" + e.getMessage()).report(false);
        }
    }

    public static TaskMgr getInstance() {
        return instance;
    }

    // Trace output is switched off; messages are dropped.
    private static void logTaskMessage(String msg) {
    }

    private void saveHistoryReadTime(ReadTimeTask nbb, boolean enqueueOnly) {
        LOG.D("ReadListenTag", "尝试保存历史阅读时长 是否添加到队列：" + enqueueOnly + ", task:" + nbb.toString());
        if (enqueueOnly) {
            historyReadTaskQueue.add(nbb);
        } else {
            TaskDBAdapter.getInstance().saveHistroyReadTime(nbb);
        }
    }

    /**
     * Same queue-or-write switch as saveHistoryReadTime, applied to the per-day reading records
     * that addReadTask creates.
     */
    private void saveTodayReadTask2(ReadTimeTask nbb, boolean enqueueOnly) {
        LOG.D("ReadListenTag", "尝试保存阅读时长 是否添加到队列：" + enqueueOnly + ", task:" + nbb.toString());
        if (enqueueOnly) {
            todayReadTaskQueue.add(nbb);
        } else {
            TaskDBAdapter.getInstance().saveTodayReadTask(nbb);
        }
    }

    /**
     * Debuggable builds and the two listed customer ids use ReadTimeReporter; every other build
     * uses the HttpsChannel path.
     */
    private void uploadWithSelectedMethod(String account) {
        boolean useReporter = PluginRely.isDebuggable()
                || Device.CUSTOMER_ID.equals("124301")
                || Device.CUSTOMER_ID.equals("131131");
        if (useReporter) {
            reportReadTimeWithReporter(account);
        } else {
            uploadReadTimeViaChannel(account);
        }
    }

    /**
     * Polls each queue until it returns null, writing every record through the save methods with
     * enqueueOnly false, then clears uploading. It must run at the end of each upload attempt, or
     * records stay in memory and later uploads are skipped.
     */
    private void flushPendingTasks() {
        for (ReadTimeTask nbb; (nbb = todayReadTaskQueue.poll()) != null; ) {
            saveTodayReadTask2(nbb, false);
        }
        for (ReadTimeTask nbb; (nbb = historyReadTaskQueue.poll()) != null; ) {
            saveHistoryReadTime(nbb, false);
        }
        for (FeatureBits nn; (nn = featureTaskQueue.poll()) != null; ) {
            saveFeatureTask(nn, false);
        }
        uploading = false;
    }

    /**
     * Does nothing before init creates uploadHandler. The account name is read now and carried in
     * the message, so the poll uploads for the user signed in when it was scheduled.
     */
    private void scheduleUpload() {
        if (uploadHandler != null) {
            Message upload_msg = Message.obtain();
            upload_msg.what = MSG_UPLOAD_WHAT;
            upload_msg.arg1 = ARG_POLL;
            Bundle accountBundle = new Bundle();
            accountBundle.putString("accountName", Account.getInstance().getUserName());
            upload_msg.setData(accountBundle);
            logTaskMessage("发送轮询上传消息");
            uploadHandler.sendMessageDelayed(upload_msg, POLL_INTERVAL_MS);
        }
    }

    /**
     * Builds a FeatureBits for the current time, sized to the number of feature keys. The bit for
     * data is set to the value checkFeatureId returns, and any error is logged and the feature
     * dropped.
     */
    public void addFeatureTask(int data) {
        Date date = new Date(DATE.getFixedTimeStamp());
        FeatureBits nn = new FeatureBits(date, TaskDBAdapter.KEY_FEATURES.length);
        try {
            int featureValue = ReadTaskUploader.checkFeatureId(data);
            nn.setFeatureBit(ReadTaskUploader.featureIndexOf(data), featureValue);
            saveFeatureTask(nn, uploading);
        } catch (Throwable e) {
            LOG.E("TaskMgr", e.getMessage());
        }
    }

    /**
     * Returns at once when no user is signed in, and an empty chapter id becomes "0". The work
     * runs on a background executor, so the records reach storage after this call returns.
     */
    public void addReadTask(String cp, String bookId, final int duration, final String readType) {
        LOG.D("ReadListenTag", "添加阅读时长任务 当前type:" + readType + ", duration:" + duration);
        final String accountName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (TextUtils.isEmpty(cp)) {
            cp = "0";
        }
        final String chapterId = cp;
        com.torbedor.iReader.threadpool.BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LOG.D("ReadListenTag", "执行添加阅读时长保存 当前type:" + readType);
                try {
                    long currentTimeStamp = getTimeStamp();
                    Date date = new Date(currentTimeStamp);
                    int todaySeconds = duration;
                    // Seconds elapsed since the start of today, the most reading time that can
                    // belong to today.
                    int spendSeconds = (int) ((currentTimeStamp - DATE.getDayBegin(currentTimeStamp)) / 1000L);
                    ReadTimeTask nbb = new ReadTimeTask(date, accountName, chapterId, readType, bookId, duration);
                    // While uploading, the stored total for the book is not added, so the split
                    // below considers only this call's duration.
                    if (!uploading) {
                        todaySeconds += TaskDBAdapter.getInstance().queryTodayReadTaskByBook(nbb);
                    }
                    LOG.D("ReadListenTag", "执行添加阅读时长保存 当前type:" + readType + ", todayDuration:" + todaySeconds + ", todaySpend:" + spendSeconds);
                    int yesterdaySeconds = 0;
                    // Example: at 00:10:00 spendSeconds is 600. With 200 stored seconds and a
                    // duration of 500, todaySeconds is 700, so this record is set to 600 and a
                    // previous-day record of 100 seconds is saved.
                    if (todaySeconds > spendSeconds) {
                        yesterdaySeconds = todaySeconds - spendSeconds;
                        nbb.setDurationSeconds(spendSeconds);
                        nbb.setEncodedDuration(ReadTaskUploader.xorEncodeInt(spendSeconds));
                    } else {
                        nbb.setDurationSeconds(todaySeconds);
                        nbb.setEncodedDuration(ReadTaskUploader.xorEncodeInt(todaySeconds));
                    }
                    saveTodayReadTask2(nbb, uploading);
                    if (yesterdaySeconds != 0) {
                        // Time beyond what has passed since midnight belongs to the previous day.
                        Date yesterday = new Date(currentTimeStamp - 86400000L);
                        nbb = new ReadTimeTask(yesterday, accountName, chapterId, readType, bookId, yesterdaySeconds);
                        saveTodayReadTask2(nbb, uploading);
                    }
                    // The accumulated-time record uses only this call's duration, capped the same
                    // way. At 00:10:00 a duration of 500 stays 500, while 900 is cut to 600.
                    int accumulateSeconds;
                    if (duration > spendSeconds) {
                        accumulateSeconds = spendSeconds;
                    } else {
                        accumulateSeconds = duration;
                    }
                    nbb = new ReadTimeTask(date, accountName, chapterId, readType, bookId, accumulateSeconds);
                    TaskDBAdapter.getInstance().saveTodayAcculateReadTime(nbb);
                    ReadUiManager.getInstance().refreshTodayReadDuration();
                } catch (Throwable e) {
                    LOG.E("TaskMgr", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Posted to the app handler. On API 18 and later, quitSafely stops the looper after handling
     * messages already due, while older versions use quit, which drops pending messages.
     */
    public void exit() {
        logTaskMessage("Call exit...");
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        if (Build.VERSION.SDK_INT >= 18) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable e) {
                                logTaskMessage("quitSafely：" + e.toString());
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
     * Synchronized and guarded by initialized, so the looper is set up once. Calls with a null
     * context, or from a process other than the main one, do nothing and leave initialized false.
     */
    public synchronized void init(Context context) {
        logTaskMessage(" TaskMgr init context：" + context + " init: " + initialized);
        if (context != null && !initialized) {
            if (!IreaderApplication.isMainProcess) {
                logTaskMessage("not UI process...");
                return;
            }
            logTaskMessage("真实的执行了 init...");
            // The second argument is an android.os.Process thread priority; 10 equals
            // THREAD_PRIORITY_BACKGROUND.
            uploadThread = new HandlerThread("TaskMgr_upload", 10);
            if (!CollectionConfig.uploadInProgress) {
                CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
            }
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == MSG_UPLOAD_WHAT) {
                        logTaskMessage("do upload message ...");
                        Bundle bundle = message.getData();
                        String account = null;
                        if (bundle == null) {
                            account = Account.getInstance().getUserName();
                        } else {
                            // A bundle without accountName gives a null account, and the upload
                            // below is then skipped.
                            account = bundle.getString("accountName");
                        }
                        // Checked again here because several messages can be queued before the
                        // first upload sets the flag. Setting it before the upload starts is what
                        // sends later saves to the queues.
                        if (!uploading && !TextUtils.isEmpty(account)) {
                            uploading = true;
                            uploadWithSelectedMethod(account);
                        }
                        // Only poll messages do this side work and post the next poll, which keeps
                        // a single poll chain running; immediate messages do not reschedule.
                        if (message.arg1 == ARG_POLL) {
                            GoldHelper.getInstance().pushTask(null);
                            long expireTimeLeft = PrivilegeManager.getInstance().getExpireTime() - Util.getServerTimeOrPhoneTime();
                            // Refreshes privileges when expiry is more than 0 and less than
                            // 1200000 ms (20 minutes) away; privileges that have already expired
                            // are not refreshed here.
                            if (expireTimeLeft > 0 && expireTimeLeft < 1200000L) {
                                PrivilegeManager.getInstance().refreshPrivilege();
                            }
                            scheduleUpload();
                        }
                    }
                }
            };
            initialized = true;
            // Starts the poll chain, so the first automatic upload comes five minutes after init.
            scheduleUpload();
        }
    }

    public void uploadTasks() {
        uploadTasks(Account.getInstance().getUserName());
    }

    public void uploadTasks(String account) {
        // Early exit; the handler checks uploading again before it starts an upload.
        if (uploading || TextUtils.isEmpty(account)) {
            logTaskMessage("正在上传或者account是空，没有执行立刻上传");
            return;
        }
        // Before init has created the handler, the request is dropped without notice.
        if (uploadHandler != null) {
            Message upload_msg = Message.obtain();
            upload_msg.what = MSG_UPLOAD_WHAT;
            upload_msg.arg1 = ARG_IMMEDIATE;
            Bundle accountBundle = new Bundle();
            accountBundle.putString("accountName", account);
            upload_msg.setData(accountBundle);
            logTaskMessage("发送立刻上传消息");
            uploadHandler.sendMessage(upload_msg);
        }
    }
}
