/*
 * Supplies an empty fallback for showCoinPop, so listeners that do not override it ignore every
 * coin popup request.
 */
package com.torbedor.iReader.task.read;

/**
 * IReadTaskProgressManager.OnVisibilityChangedListener 的默认方法实现
 */
public final class VisibilityChangedListenerKt {
    public static void $default$showCoinPop(IReadTaskProgressManager.OnVisibilityChangedListener listener, int coinNum,
            int isTheFirstSign, boolean isGetThreeCoinSuccess, String finishTaskPos) {
    }
}
