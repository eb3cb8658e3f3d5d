/*
 * A single process-wide instance that holds a list of night-mode observers without duplicates, and
 * the last epub original-font switch state.
 */
package com.torbedor.iReader.app;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态观察者：夜间模式切换、epub 原版字体开关
 */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    private static final GlobalObserver sInstance = new GlobalObserver();

    private final List<NightChangeObserver> mNightObservers = new ArrayList<>();
    private boolean mEpubFontOpen;

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        // The list itself is the lock, so registrations from different threads are serialized;
        // null and already registered observers are ignored.
        synchronized (mNightObservers) {
            if (observer != null && !mNightObservers.contains(observer)) {
                mNightObservers.add(observer);
            }
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        synchronized (mNightObservers) {
            // Removing an observer that was never registered has no effect.
            mNightObservers.remove(observer);
        }
    }

    /** epub 原版字体开关变化；没有观察者时只记下状态 */
    public void notifyEpubFontSwitchChange(boolean isOpen) {
        mEpubFontOpen = isOpen;
    }
}
