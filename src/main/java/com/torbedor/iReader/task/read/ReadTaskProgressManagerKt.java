/*
 * Supplies static fallback bodies for IReadTaskProgressManager methods, each taking the manager as
 * its first argument and ignoring it. Every method either does nothing or returns a fixed value:
 * null for the coin state, the config item and the layout view, an empty string for the welfare
 * type, and a constant string for the content event. Callers that reach these fallbacks must
 * therefore cope with null results.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.read.Book.CoinState;
import com.torbedor.iReader.read.Book.OnTaskFinishListener;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.ReadDuration;

/**
 * IReadTaskProgressManager 的默认方法实现
 */
public final class ReadTaskProgressManagerKt {

    /**
     * intervalPages is varargs, so a caller may pass none and get an empty array; the fallback
     * ignores it either way.
     */
    public static void $default$fetcherTask(IReadTaskProgressManager manager, int taskType, int... intervalPages) {
    }

    public static CoinState $default$getCoinRetentionTips(IReadTaskProgressManager manager) {
        return null;
    }

    public static void $default$getGoldStatus(IReadTaskProgressManager manager) {
        // 默认不处理
    }

    public static ConfigItem $default$getLastFinishButNotReceiveTask(IReadTaskProgressManager manager) {
        return null;
    }

    public static String $default$getReadTaskContentEvent(IReadTaskProgressManager manager) {
        return "\u91d1\u5e01\u72b6\u6001";
    }

    /**
     * A null here means no progress view exists, so a host must check it before adding it to a
     * layout.
     */
    public static View $default$getReadTaskProgressLayout(IReadTaskProgressManager manager) {
        return null;
    }

    public static String $default$getWelfareType(IReadTaskProgressManager manager) {
        return "";
    }

    public static void $default$jumpGoldH5(IReadTaskProgressManager manager, Activity context) {
    }

    /**
     * The fallback holds nothing, so there is nothing to free, and a repeated call has no effect.
     */
    public static void $default$release(IReadTaskProgressManager manager) {
    }

    public static void $default$setConflictReadDuration(IReadTaskProgressManager manager, ReadDuration duration) {
    }

    public static void $default$setDefaultStyleType(IReadTaskProgressManager manager, int styleType) {

    }

    public static void $default$setOnClickListener(IReadTaskProgressManager manager, View.OnClickListener onClickListener) {
        // 默认不处理
    }

    public static void $default$setOnTaskFinishListener(IReadTaskProgressManager manager, OnTaskFinishListener listener) {
    }

    public static void $default$setOnVisibilityChangedListener(IReadTaskProgressManager manager,
            IReadTaskProgressManager.OnVisibilityChangedListener onVisibilityChangedListener) {
    }

    public static void $default$setTaskType(IReadTaskProgressManager manager, String taskType) {
    }

    /**
     * 更新阅读时长任务的阅读点
     */
    public static void $default$updateReadTaskPoint(IReadTaskProgressManager manager) {
    }

    public static void $default$updateTheme(IReadTaskProgressManager manager, String theme) {
    }
}
