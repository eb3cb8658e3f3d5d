/*
 * Tracks how long one book or audio program is actively read, listened to or played, and reports
 * each finished span as a "reading_time" event. Time is measured in uptime milliseconds: start()
 * opens a span in mBeginTime, and pause() folds it into mSavedDuration. onEvent() or onResult()
 * then build the event map from the total, notify the callback and listener, pass whole seconds to
 * TaskMgr, and either restart the span or reset the tracker. Started instances stay in the static
 * sInstances list until onResult(), so the static getters can add their unreported time to the
 * daily totals stored elsewhere, and flushAll and notifyNetworkChanged can reach every active
 * tracker. Periods without a network are timed alongside and reported as offlinereadtime.
 */
package com.torbedor.iReader.task;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dj.cihuai.config.EventConfig;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.DB.iReader.BookTrack;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances come from create() and are set up with the chained setters before start(). Instance
 * methods that change timing are synchronized on the instance, while the static getters read the
 * volatile timing fields without taking that lock.
 */
public class ReadDuration implements TaskStateListener {

    public static final String TYPE_CLUB = "club";
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_READ = "read";        //文字
    public static final String TYPE_LISTEN = "listen";      //听书
    public static final String TYPE_TTS_READ = "TTSRead"; //TTS
    public static final String TYPE_LISTEN_READ = "listenRead"; //听阅
    public static final String TYPE_TTS = "TTS";//TTS


    public static final String LOG_TAG = "ReadListenTag";

    // 阈值 10s
    public static final int MIN_READ_MS = 10 * 1000;

    /**
     * Session start stamp from DATE.getFixedTimeStamp(), set by the first start() after a reset
     * and sent as begintime. While it is 0, buildEventMap returns null, so nothing can be
     * reported.
     */
    public volatile long mOpenBookBeginTime = 0;
    //书籍信息
    public String mBookId = "0";
    private String mFilePath = "";
    /**
     * Chapter ids in first-seen order with no duplicates; joined into cid and cleared by reset().
     */
    public Set<String> mChapterSet = new LinkedHashSet<>();
    private PageLifecycleListener mListener;
    //音频节目id，播放type等
    public String mBookType = "";
    public String mReadType = "";
    public String mPlayType = "";
    public String mProgramId = "";
    public int mSrc = -1;

    /**
     * Uptime in ms when the running span began; 0 means timing is stopped, which isInReading() and
     * getCurrentDuration() rely on.
     */
    public volatile long mBeginTime = 0;
    /**
     * Ms from spans already closed by pause(), plus any addCompensation() amounts, that are not
     * yet reported; cleared after each report.
     */
    public volatile long mSavedDuration = 0;
    public long mNetInValidBeginTime = 0;//断网开始时间戳：currentTime()
    public long mNetInValidSavedDuration = 0;//断网总时长（上一次断网时间段与之前断网时间段的累加时长）：currentTime()
    public long mReadDuration = 0;//本次上报的阅读时长
    /**
     * Uptime of the last pause(); start() compares it with now to end a session that was left
     * paused for over an hour.
     */
    public long mPauseTime = 0;

    /**
     * Held in ms, loaded from PluginRely.getTodayReadingTime() seconds and raised by each reported
     * span, so getReadDuration() stays continuous after the current span is cleared.
     */
    public long mTodayReadDurationBeginReport = 0; //今天阅读总时长
    /**
     * Same as the field above but for the current book only, loaded from TaskDBAdapter once a
     * nonzero book id is known.
     */
    public long mCurBookTodayReadDurationBeginReport = 0;
    public long mTotalReadDuration = 0; //已上报的阅读时长累计
    private ReadTimeListener mCallback;
    private boolean mRealTime; //是否需要实时上报

    /**
     * Trackers that have been started and not yet ended by onResult(); start() adds each one at
     * most once.
     */
    private static List<ReadDuration> sInstances = new ArrayList<>();
    /**
     * For example, reports of 12,345 ms and 8,900 ms add 345 + 900 = 1,245 here.
     */
    public long mRemainderMs = 0; //上报时长不足1秒的余数累计

    private boolean mBackstage = false;//backstage上报值：true为1，false为2


    /**
     * Private so that instances come from create(); init() gives every field its starting value.
     */
    private ReadDuration() {
        init();
    }

    /**
     * Reports and ends every tracker, passing true so each event carries crash_mark. It loops over
     * a copy because onResult() removes each instance from sInstances.
     */
    public static void flushAll() {
        for (ReadDuration nb : new ArrayList<>(sInstances)) {
            if (nb != null) {
                nb.onResult(true);
            }
        }
    }

    /**
     * Forwards only real changes. Each tracker closes its open offline period and, when the new
     * state is -1, starts a new one.
     */
    public static void notifyNetworkChanged(int lastNet, int currentNet) {
        if (lastNet != currentNet) {
            for (ReadDuration nb : sInstances) {
                if (nb != null) {
                    nb.onNetStatusChanged(currentNet);
                }
            }
        }
    }


    @SuppressLint("Log 日志打印")
    public static void printCallerStack() {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        // 跳过0和1，分别是当前方法在虚拟机堆栈的信息和printCallerStack方法在虚拟机堆栈的信息,从第二个开始是调用printCallerStack的方法
        for (int i = 2; i < stackElements.length; i++) {
            StackTraceElement stackElement = stackElements[i];
            String log = "at " + stackElement.getClassName() + "."
                    + stackElement.getMethodName() + "("
                    + stackElement.getFileName() + ":"
                    + stackElement.getLineNumber() + ")";
        }
    }

    /**
     * Decides in reportEvent() between a single real-time event and the pair of a normal event and
     * a delayed event.
     */
    public ReadDuration setRealTime(boolean mRealTime) {
        this.mRealTime = mRealTime;
        return this;
    }

    public static ReadDuration create() {
        return new ReadDuration();
    }

    @Override
    public void init() {
        // reset() clears the session but never touches mTotalReadDuration, so init() clears that
        // total here.
        reset();
        mTotalReadDuration = 0;
        initTodayReadDuration();
    }

    //退出阅读  event重置
    public synchronized void onEvent() {
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + "" +
                " , 外界调用event() \n" + Log.getStackTraceString(new Throwable()));

        if (!APP.sIsFontground && isTextBook()) {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + "" +
                    " , 此时应用在后台，调用event1");
            //应用处于后台 ，按照退出阅读的逻辑走
            onResult(false);
        } else {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + "" +
                    " ,此时应用在前台 或者 非文字书阅读，调用 event2");
            // buildEventMap raises both today bases by the reported amount, so clearing
            // mSavedDuration below does not drop that time from getReadDuration().
            reportEvent(false);
            mSavedDuration = 0;
            mNetInValidSavedDuration = 0;
            if (isInReading()) {
                //仍在计时中，重新开始计时
                mBeginTime = currentTime();
                logEvent("event2: mBeginTime被赋值为 " + mBeginTime, null);
                // The new span picks up an outage that is still going on, because buildEventMap
                // has just closed the previous offline period.
                if (NetUtil.isNetInvalid()) {
                    mNetInValidBeginTime = mBeginTime;
                }
            }
        }
    }

    @Override
    public synchronized void onResult(boolean isOnCrash) {
        LOG.D(LOG_TAG, "上报阅读时长 触发event 当前type：" + getReadTypeLabel());
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + " ,event1 isOnCrash " + isOnCrash);
        reportEvent(isOnCrash);
        sInstances.remove(this);
        reset();
    }

    public boolean isRealTime() {
        return mRealTime;
    }

    /**
     * Acts only when buildEventMap() returns a map, that is, when a session was opened and more
     * than 0 ms were counted. mReadDuration is set there before the callback and listener read it.
     */
    private void reportEvent(boolean isOnCrash) {
        HashMap<String, String> map = buildEventMap(isOnCrash);
        if (map != null) {
            if (mCallback != null) {
                mCallback.onReadDuration(mReadDuration);
            }
            if (mListener != null) {
                mListener.onReadDuration(mReadDuration);
            }
            if (mRealTime) {
                logEvent("event-realtime", map);
                BEvent.event(EventConfig.REAL_TIME_EVENT, true, "reading_time", map, true, null);
            } else {
                BEvent.event(null, false, "reading_time", map, false, null);
                BEvent.event(EventConfig.DELAY_EVENT, true, "reading_time", map, false, null, true);
                logEvent("event-notRealTime", map);
            }
            // TaskMgr receives truncated whole seconds: 12,345 ms becomes 12.
            TaskMgr.getInstance().addReadTask(mBookId, mBookType, (int) (mReadDuration / 1000), mReadType);
            // Running total of everything this tracker has reported, read by getComputeDuration().
            mTotalReadDuration += mReadDuration;
        } else {
           LOG.APM_I(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + " , eventMap is null ");
        }
    }


    @Override
    public synchronized void pause() {
        LOG.D(LOG_TAG, "暂停阅读时长统计 当前阅读时长类型：" + getReadTypeLabel());
        mPauseTime = currentTime();
        logEvent(" 1. pause mBeginTime == 0 ? " + (mBeginTime == 0) + " pauseTime " + mPauseTime, null);
        if (mBeginTime == 0) {
            return;
        }
        long lastDuration = mPauseTime - mBeginTime;
        mSavedDuration += lastDuration;
        logEvent(" 2. pause mSavedDuration " + mSavedDuration + " lastDuration " + lastDuration, null);
        mBeginTime = 0;
        closeNetInvalidPeriod(mPauseTime);
        if (mListener != null)
            mListener.onPause();
    }

    public void setBackstage(boolean isBackstage) {
        mBackstage = isBackstage;
    }

    @Override
    public synchronized void start() {
        if (PluginRely.isDebuggable()) {
            printCallerStack();
        }
        LOG.D(LOG_TAG, "阅读时长开始计时， 当前计时阅读类型:" + getReadTypeLabel());
        //1. 处理后台阅读 针对文字书的情况
        if (isTextBook() && !APP.sIsFontground) {
            logEvent("start : 阅读文字书，在后台不统计阅读时长", null);
            if (mBeginTime == 0) {
                return;
            } else {
                logEvent("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
                mBeginTime = 0;
                return;
            }
        }

        if (isInReading()) return;

        logEvent(" 1. start:  inInReading ？ " + isInReading(), null);
        logEvent(" 2. start:  isBeyondOneHour ？ " + isOverOneHour(mPauseTime) + " pauseTime " + mPauseTime + " mOpenBookBeginTime " + mOpenBookBeginTime, null);

        // After more than 3,600,000 ms paused, the old session is reported and reset before this
        // one starts. reset() zeroes mOpenBookBeginTime, so the next step stamps a new session
        // start.
        if (isOverOneHour(mPauseTime)) {
            onResult(false);
        }
        if (mOpenBookBeginTime == 0) {
            mOpenBookBeginTime = DATE.getFixedTimeStamp();
        }
        mBeginTime = currentTime();
        logEvent(" 3. start:  mOpenBookBeginTime " + mOpenBookBeginTime + " mBeginTime被赋值为 " + mBeginTime, null);
        // Starting while offline opens an offline period at the same moment as the span.
        if (NetUtil.isNetInvalid()) {
            mNetInValidBeginTime = mBeginTime;
        }
        // Today's base is loaded lazily in ms, and mRemainderMs restarts together with it.
        if (mTodayReadDurationBeginReport <= 0) {
            mTodayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
            mRemainderMs = 0;
        }
        // The per-book base is loaded only for a real book id, as setBookId() also does.
        if (mCurBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(mBookId) && !"0".equals(mBookId)) {
            mCurBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(mBookId) * 1000L;
        }
        if (TextUtils.isEmpty(mBookId)) {
            mBookId = "0";
        }
        if (!sInstances.contains(this)) {
            sInstances.add(this);
        }

        if (mListener != null)
            mListener.onStart();

        logEvent(" 4. start: mBeginTime被赋值为 " + mBeginTime
                + " mTodayReadDurationBeginReport " + mTodayReadDurationBeginReport
                + " mCurBookTodayReadDurationBeginReport " + mCurBookTodayReadDurationBeginReport, null);
    }


    /**
     * Any change ends the open offline period. Only -1 shows a toast and, if timing is running,
     * opens a new period, so a change to any other state counts as being back online.
     */
    private void onNetStatusChanged(int currentNet) {
        closeNetInvalidPeriod(currentTime());
        if (currentNet == -1) {
            PluginRely.showToast("网络出错，请检查网络连接");
            if (isInReading()) {
                mNetInValidBeginTime = currentTime();
            }
        }
    }


    //结束当前断网时间段，累计断网时长
    private void closeNetInvalidPeriod(long now) {
        // Adds now minus the start only when a period is open and now is set; for example, start
        // 20,000 and now 50,000 add 30,000 ms. The start is cleared in every case.
        if (mNetInValidBeginTime > 0 && now > 0) {
            mNetInValidSavedDuration += now - mNetInValidBeginTime;
        }
        mNetInValidBeginTime = 0;
    }

    private boolean isOverOneHour(long pauseTime) {
        // True only after a real pause more than an hour ago; a pause time of 0 means no pause
        // since reset().
        return pauseTime != 0 && currentTime() - pauseTime > 60 * 60 * 1000;
    }

    private boolean isOverThreshold(long readDuration) {
        return readDuration >= MIN_READ_MS;
    }

    /**
     * Only trackers whose mReadType is TYPE_READ count as text books, and only they are kept from
     * timing in the background.
     */
    private boolean isTextBook() {
        return TYPE_READ.equals(mReadType);
    }

    /**
     * With a map, the event map is logged at error level; without one, the whole tracker state is
     * logged through toString().
     */
    private void logEvent(String logcat, Map map) {
        if (map != null) {
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + ", " +logcat + "-->\n" + map.toString());
        } else {
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + ", " +logcat + "-->\n" + this.toString());
        }
    }

    /**
     * Adds getReadDuration() of each started TYPE_READ tracker for this book, which includes that
     * tracker's today base, then adds the book's listen-read time, which Util returns in seconds.
     */
    public static long getTodayReadDurationForBook(String bookId) {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (PluginRely.isDebuggable() && readDuration != null) {
                LOG.D("getTodayReadDurationForBook ",
                        "bookId  ： " + readDuration.mBookId +
                                "\n  duration.mReadType   ： " + readDuration.mReadType +
                                "\n  累计阅读时长   ： " + readDuration.getReadDuration()
                );
            }
            if (readDuration != null &&
                    readDuration.mBookId.equals(bookId)
                    && TYPE_READ.equals(readDuration.mReadType)) {
                duration += readDuration.getReadDuration();
            }
        }
        return duration + Util.getTodayListenReadingTimeForBook(bookId) * 1000; //加上听阅时长
    }

    /**
     * Same sum as the text version, but over TYPE_TTS trackers for the book.
     */
    public static long getTodayTTSReadDurationForBook(String bookId) {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (PluginRely.isDebuggable() && readDuration != null) {
                LOG.D("getTodayTTSReadDurationForBook ",
                        "bookId  ： " + readDuration.mBookId +
                                "\n  duration.mReadType   ： " + readDuration.mReadType +
                                "\n  累计阅读时长   ： " + readDuration.getReadDuration()
                );
            }
            if (readDuration != null && readDuration.mBookId.equals(bookId)
                    && TYPE_TTS.equals(readDuration.mReadType)) {
                duration += readDuration.getReadDuration();
            }
        }
        return duration + Util.getTodayListenReadingTimeForBook(bookId) * 1000; //加上听阅时长
    }


    /**
     * Sums only the unreported in-memory time of TTS and listen trackers, then adds today's stored
     * listen time converted from seconds to ms.
     */
    public static long getTodayListenTotalDuration() {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (readDuration != null && (TYPE_TTS.equals(readDuration.mReadType)
                    || TYPE_LISTEN.equals(readDuration.mReadType))) {
                duration += readDuration.getCurrentDuration();
            }
        }
        return duration + Util.getTodayListenReadingTime() * 1000;
    }

    private String getReadTypeLabel() {
        if (TextUtils.isEmpty(mReadType)) {
            return "未知";
        } else {
            return mReadType;
        }
    }

    /**
     * Same pattern for TYPE_PLAY trackers, plus the stored series watch time.
     */
    public static long getTodayPlayDuration() {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (readDuration != null && TYPE_PLAY.equals(readDuration.mReadType)) {
                duration += readDuration.getCurrentDuration();
            }
        }
        return duration + Util.getTodayWatchSeriesTime() * 1000L;
    }

    /**
     * Sums getReadDuration() of every started text tracker, each including its today base; nothing
     * is added from storage.
     */
    public static long getTodayReadDurationAll() {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (readDuration != null && TYPE_READ.equals(readDuration.mReadType)) {
                duration += readDuration.getReadDuration();
            }
        }
        return duration;
    }

    /**
     * Same sum as the text version, but over TYPE_LISTEN trackers for the book.
     */
    public static long getTodayListenDurationForBook(String bookId) {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (PluginRely.isDebuggable() && readDuration != null) {
                LOG.D("getTodayListenDurationForBook ",
                        "bookId  ： " + readDuration.mBookId +
                                "\n  duration.mReadType   ： " + readDuration.mReadType +
                                "\n  累计阅读时长   ： " + readDuration.getReadDuration()
                );
            }
            if (readDuration != null && readDuration.mBookId.equals(bookId)
                    && TYPE_LISTEN.equals(readDuration.mReadType)) {
                duration += readDuration.getReadDuration();
            }
        }
        return duration + Util.getTodayListenReadingTimeForBook(bookId) * 1000;
    }

    /**
     * Floors each matching tracker's unreported time to whole seconds before adding the stored
     * total. For example, 12,345 ms counts as 12,000, so the result moves in whole-second steps
     * like the stored seconds.
     */
    public static long getTodayDurationByType(String clientType) {
        long duration = 0;
        List<ReadDuration> listFinal = new ArrayList<>(sInstances);
        for (ReadDuration readDuration : listFinal) {
            if (readDuration != null && TextUtils.equals(clientType, readDuration.mReadType)) {
                duration += (readDuration.getCurrentDuration() /1000) * 1000;
            }
        }
        long todayDurationByType = Util.getTodayReadDurationByType(clientType) * 1000L;
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "获取 本机今日 阅读类型 "+ clientType + "阅读时长: 内存中时长是：" + duration + "---已经存到数据库的是：" + todayDurationByType + "---共计：" + (todayDurationByType + duration));
        }
        return todayDurationByType + duration;
    }

    /**
     * Counts both TTS and listen trackers for the book, then adds its stored listen-read time.
     */
    public static long getTodayTtsVoiceDurationForBook(String bookId) {
        long duration = 0;
        for (ReadDuration readDuration : sInstances) {
            if (PluginRely.isDebuggable() && readDuration != null) {
                LOG.D("TTS_Voice_duration",
                        "bookId  ： " + readDuration.mBookId +
                                "\n  duration.mReadType   ： " + readDuration.mReadType +
                                "\n  累计阅读时长   ： " + readDuration.getReadDuration()
                );
            }
            if (readDuration != null && readDuration.mBookId.equals(bookId) &&
                    (TYPE_TTS.equals(readDuration.mReadType) || TYPE_LISTEN.equals(readDuration.mReadType))) {
                duration += readDuration.getReadDuration();
            }
        }
        return duration + Util.getTodayListenReadingTimeForBook(bookId) * 1000;
    }

    /**
     * An empty or unlisted type, such as TYPE_LISTEN_READ or TYPE_TTS_READ, gives 0.
     */
    public static long getTodayDurationForBook(String bookId, String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        } else if (TYPE_READ.equals(type)) {
            return getTodayReadDurationForBook(bookId);
        } else if (TYPE_TTS.equals(type)) {
            return getTodayTTSReadDurationForBook(bookId);
        } else if (TYPE_LISTEN.equals(type)) {
            return getTodayListenDurationForBook(bookId);
        } else {
            return 0;
        }
    }


    /**
     * Today's base plus unreported time; for example, a base of 600,000 ms and a 30,000 ms running
     * span give 630,000.
     */
    public long getReadDuration() {
        return mTodayReadDurationBeginReport + getCurrentDuration();
    }


    /**
     * Saved time, plus the open span when timing is running.
     */
    public long getCurrentDuration() {
        if (mBeginTime == 0)
            return mSavedDuration;
        else
            return currentTime() - mBeginTime + mSavedDuration;
    }

    /**
     * Books without a real id are hashed by their file name instead.
     */
    private String getBookSha() {
        if (TextUtils.isEmpty(mBookId) || mBookId.equalsIgnoreCase("0")) {
            return ShaUtil.getSha(FILE.getName(mFilePath));
        } else {
            return ShaUtil.getSha(mBookId);
        }
    }

    /**
     * Uptime counts ms since boot and does not advance in deep sleep, so spans measure awake time
     * within one boot.
     */
    private long currentTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Works out and records the amount to report. It returns null when no session was opened or
     * nothing was counted, having changed only the offline period. Otherwise it raises both today
     * bases and mRemainderMs, then fills in the event fields.
     */
    private HashMap<String, String> buildEventMap(boolean isOnCrash) {
        logEvent(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (mOpenBookBeginTime == 0) + " mOpenBookBeginTime " + mOpenBookBeginTime, null);
        if (mOpenBookBeginTime == 0) return null;
        final long now = currentTime();
        // The offline period is closed first, so offlinereadtime includes any outage up to now.
        closeNetInvalidPeriod(now);
        final long lastDuration = getCurrentDuration();
        mReadDuration = lastDuration;
        logEvent(" 2. buildEventMap: getCurrentTime() = " + currentTime() + " mReadDuration " + mReadDuration, null);
        if (mReadDuration <= 0) return null;
        HashMap<String, String> map = new HashMap<>();
        mTodayReadDurationBeginReport += lastDuration;
        mCurBookTodayReadDurationBeginReport += lastDuration;
        // Only the part below one second is kept: 12,345 ms adds 345.
        mRemainderMs += (mReadDuration % 1000);
        map.put("begintime", String.valueOf(mOpenBookBeginTime));
        map.put("readtime", String.valueOf(mReadDuration));
        map.put("book_id", mBookId);
        map.put("booksha", getBookSha());
        map.put("tg", mBookType);
        map.put("type", mReadType);
        map.put("cid", joinChapterIds());
        map.put("pay_to_free", String.valueOf(SerializedEpubTaskManager.isPayToFree(mBookId)));
        map.put("offlinereadtime", String.valueOf(mNetInValidSavedDuration));
        // backstage is sent only for TTS and listen events.
        if (TYPE_TTS.equals(mReadType) || TYPE_LISTEN.equals(mReadType)) {
            map.put("backstage", mBackstage ? "1" : "2");
        }
        // More fields for this book are filled in by BookTrack.
        BookTrack.read(mBookId).fillReadDuration(map);
        if (mSrc != -1)
            map.put("src", String.valueOf(mSrc));
        if (isOnCrash) {
            map.put("crash_mark", "true");
        }
        // When a play type is set, a separate click event is also sent. For listen, the program id
        // replaces the chapter list as cid.
        if (!TextUtils.isEmpty(mPlayType)) {
            map.put("play_type", mPlayType);
            ArrayMap<String, String> positionParams = new ArrayMap<>();
            if (TYPE_CLUB.equals(mReadType)) {
                positionParams.put("biz_type", "knowledge_pay");
            } else if (TYPE_LISTEN.equals(mReadType)) {
                map.put("cid", mProgramId);
                positionParams.put("biz_type", "treader");
            }
            positionParams.put("page_type", "detail");
            positionParams.put("page_key", mBookId);
            positionParams.put("cli_res_type", "eff_play");
            positionParams.put("play_mode", mPlayType);
            positionParams.put("cli_res_id", mProgramId);
            BEvent.clickEvent(positionParams, true, null);
        }
        return map;
    }

    /**
     * Joins the ids in insertion order: chapters 3 then 5 give "3,5", and an empty set gives an
     * empty string.
     */
    private String joinChapterIds() {
        if (mChapterSet.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        int count = mChapterSet.size();
        String[] keys = mChapterSet.toArray(new String[count]);
        for (int i = 0; i < count; i++) {
            String key = keys[i];
            if (i != 0) {
                sb.append(",");
            }
            sb.append(key);
        }
        return sb.toString();
    }

    /**
     * Loads the base only when it is not yet set; a stored value of 0 leaves it at 0, so start()
     * tries again.
     */
    public void initTodayReadDuration() { //确保mTodayReadDurationBeginReport初始化
        if (mTodayReadDurationBeginReport <= 0) {
            mTodayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
        }
    }

    public synchronized boolean isInReading() {
        return mBeginTime != 0;
    }

    /**
     * The book's today base plus unreported time.
     */
    public long getBookTodayDuration() {
        return mCurBookTodayReadDurationBeginReport + getCurrentDuration();
    }

    /**
     * The extra ms count toward the next report whether or not timing is running, since
     * getCurrentDuration() always includes mSavedDuration.
     */
    public synchronized void addCompensation(long duration) {
        logEvent("AD_WALL_3 补时长前，暂停时保存的阅读时长：" + mSavedDuration + "毫秒，补充 " + duration + "毫秒 ", null);
        mSavedDuration += duration;
        logEvent("AD_WALL_3 补时长后：" + mSavedDuration + "毫秒 ", null);
    }


    public long getRemainderMs() {
        return mRemainderMs;
    }

    /**
     * Gives the same result as getTodayDurationByType with the text type: floored in-memory
     * seconds plus the stored total.
     */
    public long getTodayReadDurationAllBooks() {
        long duration = 0;
        List<ReadDuration> listFinal = new ArrayList<>(sInstances);
        for (ReadDuration readDuration : listFinal) {
            if (readDuration != null && TYPE_READ.equals(readDuration.mReadType)) {
                duration += (readDuration.getCurrentDuration() / 1000) * 1000;
            }
        }
        long todayDurationByType = Util.getTodayReadDurationByType("read") * 1000L;
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "获取 本机今日 文字书类型阅读时长: 内存中时长是：" + duration
                    + "---已经存到数据库的是：" + todayDurationByType + "---共计：" + (todayDurationByType + duration));
        }
        return todayDurationByType + duration;
    }


    /**
     * Everything this tracker reported since init(), plus the unreported part. reset() does not
     * clear mTotalReadDuration, so this total spans sessions.
     */
    public long getComputeDuration() {
        return mTotalReadDuration + getCurrentDuration();
    }


    /**
     * The per-book base is loaded only for a nonzero id and only while it is at or below 0. Once
     * set, a later id does not reload it.
     */
    public ReadDuration setBookId(String bookId) {
        mBookId = bookId;
        if (mCurBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(mBookId) && !"0".equals(mBookId)) {
            mCurBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(mBookId) * 1000L;
        }
        return this;
    }

    public ReadDuration setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public ReadDuration setBookAndChapter(String bookId, String chapterId) {
        setBookId(bookId);
        addChapterId(chapterId);
        return this;
    }

    /**
     * Empty ids are ignored, and repeats are dropped by the set.
     */
    public ReadDuration addChapterId(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            mChapterSet.add(chapterId);
        }
        return this;
    }

    public ReadDuration setPlayInfo(String playType, String programId) {
        mPlayType = playType;
        mProgramId = programId;
        return this;
    }


    public ReadDuration setBookType(String bookType) {
        mBookType = bookType;
        return this;
    }

    public ReadDuration setSrc(int src) {
        mSrc = src;
        return this;
    }

    public ReadDuration setReadType(String readType) {
        mReadType = readType;
        return this;
    }

    public ReadDuration setCallback(ReadTimeListener callback) {
        mCallback = callback;
        return this;
    }

    public ReadDuration setListener(PageLifecycleListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Clears session timing, offline counters, the pause stamp, book type, source and chapters.
     * Read type, play info, file path, callbacks, the real-time flag and both today bases are
     * kept, so a reused tracker keeps its setup; an empty id becomes "0".
     */
    public synchronized void reset() {
        logEvent("clear", null);
        mOpenBookBeginTime = 0;
        mBeginTime = 0;
        mSavedDuration = 0;
        mNetInValidBeginTime = 0;
        mNetInValidSavedDuration = 0;
        mPauseTime = 0;
        if (TextUtils.isEmpty(mBookId)) {
            mBookId = "0";
        }
        mBookType = "";
        mSrc = -1;
        mChapterSet.clear();
    }

    /**
     * State dump used by logEvent(), including a live network check.
     */
    @Override
    public String toString() {
        return "ReadDuration{" +
                "mOpenBookBeginTime=" + mOpenBookBeginTime +
                ", mBookId='" + mBookId + '\'' +
                ", mProgramId='" + mProgramId + '\'' +
                ", mBookType='" + mBookType + '\'' +
                ", mReadType='" + mReadType + '\'' +
                ", mPlayType='" + mPlayType + '\'' +
                ", mBeginTime=" + mBeginTime +
                ", mSavedDuration=" + mSavedDuration +
                ", mReadDuration=" + mReadDuration +
                ", mPauseTime=" + mPauseTime +
                ", mChapterSet=" + mChapterSet +
                ", mNetInValidBeginTime=" + mNetInValidBeginTime +
                ", mNetInValidSavedDuration=" + mNetInValidSavedDuration +
                ", mTodayReadDurationBeginReport=" + mTodayReadDurationBeginReport +
                ", mCurBookTodayReadDurationBeginReport=" + mCurBookTodayReadDurationBeginReport +
                ", isNetInvalid = " + NetUtil.isNetInvalid() +
                '}';
    }
}
