/*
 * Wraps one IReadTaskProgressManager, created in the constructor as a ReadTaskProgressManagerOld
 * for the given source, and forwards calls to it. Most forwards first check
 * isReadTaskManagerValid, so once release() has cleared the manager they do nothing and return
 * null or an empty string. setReadTaskReadDuration, setConflictReadDuration, updateReadTaskPoint
 * and setTaskType forward without that check, so they must be called before release(). The mIsNew
 * flag is stored independently of the manager.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torbedor.iReader.read.Book.CoinState;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDuration;

/**
 * 代理类，使用者可以忽略内部实现，只要使用好 getManager 返回的接口
 */
public class ReadTaskProgressProxy {
    public static final String SOURCE_BOOK = "book";
    public static final String SOURCE_TTS = "tts";
    public static final String SOURCE_LISTEN = "listen";

    public static final int STYLE_TYPE_COMMON = 1;
    public static final int STYLE_TYPE_NIGHT = 2;
    public static final int STYLE_TYPE_CARTOON = 3;
    public static final int STYLE_TYPE_LISTEN = 4;

    private String mSource;
    /**
     * Non-null from construction until release() sets it to null; every validity check reads it
     * through getManager().
     */
    private IReadTaskProgressManager mManager;
    /**
     * Read and written only through isNew and setIsNew; starts false.
     */
    private boolean mIsNew;

    /**
     * Delegates with an empty source string.
     */
    public ReadTaskProgressProxy(Context context) {
        this(context, "");
    }

    /**
     * @param source 入口来源
     */
    public ReadTaskProgressProxy(Context context, String source) {
        mSource = source;
        // The manager is always created here, so every forward reaches it until release().
        mManager = new ReadTaskProgressManagerOld(context, mSource);
    }

    public void fetcherTask(int taskType, int... intervalPages) {
        if (isReadTaskManagerValid()) {
            mManager.fetcherTask(taskType, intervalPages);
        }
    }

    public View getReadTaskProgressLayout() {
        if (isReadTaskManagerValid()) {
            return mManager.getReadTaskProgressLayout();
        }
        return null;
    }

    public void startReadTask() {
        if (isReadTaskManagerValid()) {
            mManager.startReadTask();
        }
    }

    public void pauseReadTask() {
        if (isReadTaskManagerValid()) {
            mManager.pauseReadTask();
        }
    }

    public String getReadTaskContentEvent() {
        if (isReadTaskManagerValid()) {
            return mManager.getReadTaskContentEvent();
        }
        // Returned after release; the manager's own default returns a non-empty constant instead.
        return "";
    }

    public void jumpGoldH5(Activity activity) {
        if (isReadTaskManagerValid()) {
            mManager.jumpGoldH5(activity);
        }
    }

    public void setOnVisibilityChangedListener(IReadTaskProgressManager.OnVisibilityChangedListener listener) {
        if (isReadTaskManagerValid()) {
            mManager.setOnVisibilityChangedListener(listener);
        }
    }

    /**
     * Releases the manager once and then drops it, so a second call and every guarded method
     * afterwards do nothing.
     */
    public void release() {
        if (isReadTaskManagerValid()) {
            mManager.release();
            this.mManager = null;
        }
    }

    public void updateTheme(String theme) {
        if (isReadTaskManagerValid()) {
            mManager.updateTheme(theme);
        }
    }

    /**
     * Requires that release() has not run yet, because the manager is used here without the
     * validity check.
     */
    public void setReadTaskReadDuration(ReadDuration duration) {
        mManager.setReadTaskReadDuration(duration);
    }

    public void setConflictReadDuration(ReadDuration duration) {
        mManager.setConflictReadDuration(duration);
    }

    public void updateReadTaskPoint() {
        mManager.updateReadTaskPoint();
    }

    public void setTaskType(String type) {
        mManager.setTaskType(type);
    }

    public void setDefaultStyleType(int defaultStyleType) {
        if (isReadTaskManagerValid()) {
            mManager.setDefaultStyleType(defaultStyleType);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (isReadTaskManagerValid()) {
            mManager.setOnClickListener(onClickListener);
        }
    }

    public void getGoldStatus() {
        if (isReadTaskManagerValid()) {
            mManager.getGoldStatus();
        }
    }

    public ConfigItem getLastFinishButNotReceiveTask() {
        if (isReadTaskManagerValid()) {
            return mManager.getLastFinishButNotReceiveTask();
        }
        return null;
    }

    public CoinState getCoinRetentionTips() {
        if (isReadTaskManagerValid()) {
            return mManager.getCoinRetentionTips();
        }
        return null;
    }

    /**
     * Validity means only that the manager reference is non-null, that is, release() has not been
     * called.
     */
    public boolean isReadTaskManagerValid() {
        return getManager() != null;
    }

    /**
     * Exposes the wrapped manager directly; it is null after release().
     */
    public IReadTaskProgressManager getManager() {
        return mManager;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }
}
