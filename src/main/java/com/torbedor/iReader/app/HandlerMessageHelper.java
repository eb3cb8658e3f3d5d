/*
 * Ties a main-thread Handler to a page's lifecycle. The page forwards its lifecycle calls here,
 * and messages reach the given callback until onDestroy. The activity and the view are held
 * weakly, so a pending message does not keep a closed page in memory. mResumed is set by onResume
 * and cleared by onPause and onStop.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 页面的消息助手：持有一个主线程 Handler，把消息交给页面的 Handler.Callback；
 * 页面销毁后清掉未处理的消息，不再分发。
 *
 * @param <V> 页面（视图）类型
 */
public class HandlerMessageHelper<V> {

    protected final WeakReference<Activity> mActivityRef;
    protected final WeakReference<V> mViewRef;
    private final Handler.Callback mCallback;
    private final Handler mHandler;
    private boolean mResumed;
    private boolean mDestroyed;

    public HandlerMessageHelper(Activity activity, Handler.Callback callback, V view) {
        mActivityRef = new WeakReference<>(activity);
        mViewRef = new WeakReference<>(view);
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The flag also drops messages sent after onDestroy, which
                // removeCallbacksAndMessages alone would still deliver.
                if (!mDestroyed && mCallback != null) {
                    mCallback.handleMessage(msg);
                }
            }
        };
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public V getView() {
        return mViewRef.get();
    }

    /** 页面恢复 */
    public void onResume() {
        mResumed = true;
    }

    /** 页面暂停 */
    public void onPause() {
        mResumed = false;
    }

    /** 页面不可见：页面正在关闭时，一并关掉它弹出的进度框 */
    public void onStop() {
        mResumed = false;
        Activity activity = mActivityRef.get();
        // Hides the dialog only when this finishing activity is the current one, so a dialog shown
        // by another page is left alone.
        if (activity != null && activity.isFinishing() && activity == APP.getCurrActivity()) {
            APP.hideProgressDialog();
        }
    }

    public boolean isResumed() {
        return mResumed;
    }

    public void onDestroy() {
        mDestroyed = true;
        // Passing null removes every pending callback and message queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
