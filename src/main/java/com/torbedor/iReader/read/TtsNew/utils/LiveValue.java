/*
 * Adds thread handling to ObservableValue. postValue sets the value at once when called on the
 * main thread and otherwise posts it there; postValueDelayed always posts. Values set through
 * these two methods therefore reach observers on the main thread, in the order their posts run.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 可以从任意线程 postValue 的 ObservableValue：值在主线程设置，观察者在主线程收到
 */
public class LiveValue<T> extends ObservableValue<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void postValue(final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    /** delayMs 毫秒后在主线程设置 */
    public void postValueDelayed(final T value, long delayMs) {
        // Posts even when called on the main thread, so the value is set no earlier than delayMs
        // later.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        }, delayMs);
    }
}
