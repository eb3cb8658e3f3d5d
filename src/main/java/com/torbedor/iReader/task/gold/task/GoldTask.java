/*
 * Times reading or listening on the main thread and pays out in tiers. start fetches the tier
 * list, counts the tiers already done and resumes the clock from the last of them. A one-second
 * Handler tick then adds elapsed uptime, and checkProgress compares it with the next tier's time.
 * It reports progress from 0 to 360 and fires both listeners when a tier is reached. pause and
 * resume bank partial seconds, and the clock stops by itself after the final tier. Instances are
 * either private, from create, or shared per type, from getInstance.
 */
package com.torbedor.iReader.task.gold.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dj.cihuai.gold.TaskConfigFetcher;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计时金币任务：阅读/听书计时，每达到一个档位（ConfigItem.time 秒）回调一次，全部档位完成后停止。
 * 类型 "1" 为阅读（漫画）计时，对应任务类型 1006；"2" 为听书计时，对应 1007。
 */
public class GoldTask {

    private static final String TAG = "GoldTask";
    private static final int TICK_MS = 1000;
    /**
     * Shared instances keyed by type and guarded by the class lock; instances made by create() are
     * never registered here.
     */
    private static final Map<String, GoldTask> sInstances = new HashMap<>();

    /**
     * 档位完成回调
     */
    public interface GoldTaskListener {
        void onTaskComplete(ConfigItem item);
    }

    private final String mType;
    /**
     * Ticks post to the main looper, so tier callbacks and progress updates from ticks run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConfigItem> mConfigs = new ArrayList<>();
    private GoldTaskListener mCallback;
    private BookBrowserITimingProgress mProgressListener;
    private boolean mEnable = true;
    private boolean mRunning;
    private int mBookId;
    /** 已累计的计时（毫秒） */
    private long mElapsedMs;
    /**
     * The uptime at the last tick or resume; SystemClock.uptimeMillis stops during deep sleep, so
     * that time is not counted.
     */
    private long mLastTick;
    /**
     * The number of tiers done, which is also the index of the tier currently being timed.
     */
    private int mCompletedCount;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Adds the real elapsed time rather than TICK_MS, so late ticks lose no time.
            mElapsedMs += now - mLastTick;
            mLastTick = now;
            checkProgress();
            if (mRunning) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    private GoldTask(String type) {
        mType = type;
    }

    /**
     * 新建一个计时任务
     */
    public static GoldTask create(String type) {
        return new GoldTask(type);
    }

    /**
     * 取同类型共用的计时任务
     */
    public static synchronized GoldTask getInstance(String type) {
        GoldTask task = sInstances.get(type);
        if (task == null) {
            task = new GoldTask(type);
            sInstances.put(type, task);
        }
        return task;
    }

    public void setCallback(GoldTaskListener callback) {
        mCallback = callback;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (!enable) {
            pauseTask();
        }
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public void setTaskBookId(int bookId) {
        setBookId(bookId);
    }

    public void setProgressListener(BookBrowserITimingProgress listener) {
        mProgressListener = listener;
    }

    /**
     * 拉取档位配置后开始计时
     */
    public void start() {
        if (!mEnable) {
            return;
        }
        // Type "2" asks for task type 1007, and any other type asks for 1006.
        new TaskConfigFetcher().fetch(mType, "2".equals(mType) ? 1007 : 1006, new TaskConfigFetcher.FetchCallback() {
            @Override
            public void onFail(int eCode, String eMsg) {
                LOG.D(TAG, "fetch config fail " + eCode + " " + eMsg);
            }

            @Override
            public void onSuccess(List<ConfigItem> result) {
                mConfigs.clear();
                mCompletedCount = 0;
                mElapsedMs = 0;
                for (ConfigItem item : result) {
                    // 已领取或已完成的档位计入完成数，计时从最后一个完成档位开始
                    if (item.getStatus() != 0) {
                        mCompletedCount++;
                        // Items are scanned in order, and the clock is set from the last one whose
                        // status is non-zero. For example, tiers of 60 s (status 2) and 180 s
                        // (status 0) leave one tier done and the clock at 60000 ms.
                        mElapsedMs = item.getTime() * 1000L;
                    }
                    mConfigs.add(item);
                }
                if (mProgressListener != null) {
                    mProgressListener.onStartTiming();
                }
                // An empty result also lands here, since 0 >= 0, and it reports everything as
                // complete.
                if (mCompletedCount >= mConfigs.size()) {
                    if (mProgressListener != null) {
                        mProgressListener.onCompleteAllTiming();
                    }
                    return;
                }
                if (mProgressListener != null) {
                    mProgressListener.onStartSingleTask(mCompletedCount);
                }
                resume();
            }
        });
    }

    public void resume() {
        // Does nothing before configs arrive, after all tiers are done, while disabled or while
        // already running, so repeated onPageRead calls cannot stack ticks.
        if (!mEnable || mRunning || mConfigs.isEmpty() || mCompletedCount >= mConfigs.size()) {
            return;
        }
        mRunning = true;
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pause() {
        if (mRunning) {
            // Banks the time since the last tick so that pausing mid-second loses nothing.
            mElapsedMs += SystemClock.uptimeMillis() - mLastTick;
        }
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void pauseTask() {
        pause();
    }

    /**
     * 停止计时，已计的时长保留
     */
    public void stopTask() {
        pause();
    }

    /**
     * 翻页说明用户仍在阅读，计时继续
     */
    public void onPageRead() {
        resume();
    }

    /**
     * 不再回调进度
     */
    public void detach() {
        mProgressListener = null;
    }

    public void release() {
        pause();
        mConfigs.clear();
        mCallback = null;
        synchronized (GoldTask.class) {
            // Removed only if this is the registered instance, so releasing an instance made by
            // create() leaves the shared one in place.
            if (sInstances.get(mType) == this) {
                sInstances.remove(mType);
            }
        }
    }

    private void checkProgress() {
        if (mCompletedCount >= mConfigs.size()) {
            pause();
            return;
        }
        ConfigItem current = mConfigs.get(mCompletedCount);
        // Each tier's time is cumulative, so the span being timed starts at the previous tier's
        // time.
        long start = mCompletedCount > 0 ? mConfigs.get(mCompletedCount - 1).getTime() * 1000L : 0;
        long need = current.getTime() * 1000L - start;
        long done = mElapsedMs - start;
        // Example: tiers of 60, 180 and 300 s, one done, 100000 ms elapsed. Then start is 60000,
        // need is 120000 and done is 40000, so progress is 360*40000/120000 = 120. A non-positive
        // span completes at once.
        if (need <= 0 || done >= need) {
            mCompletedCount++;
            // Marks the item done locally with status 2, which start also counts as done because
            // it is non-zero.
            current.setStatus(2);
            if (mCallback != null) {
                mCallback.onTaskComplete(current);
            }
            if (mProgressListener != null) {
                mProgressListener.onProgressChange(360);
                mProgressListener.onCompleteSingleTiming("+" + current.getCoin() + "金币", mCompletedCount);
            }
            if (mCompletedCount >= mConfigs.size()) {
                pause();
                if (mProgressListener != null) {
                    mProgressListener.onCompleteAllTiming();
                }
            } else if (mProgressListener != null) {
                mProgressListener.onStartSingleTask(mCompletedCount);
            }
            return;
        }
        if (mProgressListener != null) {
            mProgressListener.onProgressChange((int) (360 * done / need));
        }
    }
}
