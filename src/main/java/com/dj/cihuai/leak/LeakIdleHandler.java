package com.dj.cihuai.leak;

import android.os.MessageQueue;

import com.dj.cihuai.leakref.LeakedObjectRef;

/**
 * Runs a leak scan once the main thread is idle, off the main thread.
 */
public class LeakIdleHandler implements MessageQueue.IdleHandler {

    private final LeakWatcher watcher;
    private final LeakedObjectRef ref;

    public LeakIdleHandler(LeakWatcher watcher, LeakedObjectRef ref) {
        this.watcher = watcher;
        this.ref = ref;
    }

    @Override
    public boolean queueIdle() {
        Runtime.getRuntime().gc();
        new Thread(new LeakScanTask(watcher), "leak-scan").start();
        return false;
    }
}
