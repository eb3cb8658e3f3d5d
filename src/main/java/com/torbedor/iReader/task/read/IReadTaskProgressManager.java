/*
 * Contract of a reading-task progress manager. Implementers must supply only the three abstract
 * methods: startReadTask, pauseReadTask and setReadTaskReadDuration. Every other method defaults
 * to a static helper in ReadTaskProgressManagerKt, named $default$ plus the method name, which
 * receives this instance first and the call's own parameters after it. An implementer can override
 * any of those defaults to bypass its helper. The nested OnVisibilityChangedListener works the
 * same way: showCoinPop delegates to VisibilityChangedListenerKt.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.read.Book.CoinState;
import com.torbedor.iReader.read.Book.OnTaskFinishListener;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDuration;

/**
 * 阅读任务进度管理，默认实现见 ReadTaskProgressManagerKt
 */
public interface IReadTaskProgressManager {

    void startReadTask();

    void pauseReadTask();

    void setReadTaskReadDuration(ReadDuration duration);

    /**
     * intervalPages is varargs, so a caller may give no pages, and the helper then receives an
     * empty array.
     */
    default void fetcherTask(int taskType, int... intervalPages) {
        ReadTaskProgressManagerKt.$default$fetcherTask(this, taskType, intervalPages);
    }

    default CoinState getCoinRetentionTips() {
        return ReadTaskProgressManagerKt.$default$getCoinRetentionTips(this);
    }

    default void getGoldStatus() {
        ReadTaskProgressManagerKt.$default$getGoldStatus(this);
    }

    default ConfigItem getLastFinishButNotReceiveTask() {
        return ReadTaskProgressManagerKt.$default$getLastFinishButNotReceiveTask(this);
    }

    default String getReadTaskContentEvent() {
        return ReadTaskProgressManagerKt.$default$getReadTaskContentEvent(this);
    }

    default View getReadTaskProgressLayout() {
        return ReadTaskProgressManagerKt.$default$getReadTaskProgressLayout(this);
    }

    default String getWelfareType() {
        return ReadTaskProgressManagerKt.$default$getWelfareType(this);
    }

    default void jumpGoldH5(Activity activity) {
        ReadTaskProgressManagerKt.$default$jumpGoldH5(this, activity);
    }

    default void release() {
        ReadTaskProgressManagerKt.$default$release(this);
    }

    /**
     * Takes the same ReadDuration type as the abstract setReadTaskReadDuration but has a default,
     * so implementers need not handle it.
     */
    default void setConflictReadDuration(ReadDuration duration) {
        ReadTaskProgressManagerKt.$default$setConflictReadDuration(this, duration);
    }

    default void setDefaultStyleType(int styleType) {
        ReadTaskProgressManagerKt.$default$setDefaultStyleType(this, styleType);
    }

    default void setOnClickListener(View.OnClickListener onClickListener) {
        ReadTaskProgressManagerKt.$default$setOnClickListener(this, onClickListener);
    }

    default void setOnTaskFinishListener(OnTaskFinishListener listener) {
        ReadTaskProgressManagerKt.$default$setOnTaskFinishListener(this, listener);
    }

    default void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        ReadTaskProgressManagerKt.$default$setOnVisibilityChangedListener(this, listener);
    }

    default void setTaskType(String taskType) {
        ReadTaskProgressManagerKt.$default$setTaskType(this, taskType);
    }

    default void updateReadTaskPoint() {
        ReadTaskProgressManagerKt.$default$updateReadTaskPoint(this);
    }

    default void updateTheme(String theme) {
        ReadTaskProgressManagerKt.$default$updateTheme(this, theme);
    }

    /**
     * 阅读任务进度布局的显示/隐藏回调
     */
    interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);

        /**
         * isTheFirstSign is an int rather than a boolean; all four values go unchanged to
         * VisibilityChangedListenerKt together with this listener.
         */
        default void showCoinPop(int coinNum, int isTheFirstSign, boolean isGetThreeCoinSuccess, String finishTaskPos) {
            VisibilityChangedListenerKt.$default$showCoinPop(this, coinNum, isTheFirstSign, isGetThreeCoinSuccess, finishTaskPos);
        }
    }
}
