/*
 * Defers work on one watcher/ref pair until the current thread's message queue goes idle, by
 * adding a LeakIdleHandler.
 */
package com.dj.cihuai.leak;

import android.os.Looper;

import com.dj.cihuai.leakref.LeakedObjectRef;

public class PostScanTask implements Runnable {
    public final LeakWatcher watcher;
    public final LeakedObjectRef ref;

    public PostScanTask(LeakWatcher watcher, LeakedObjectRef ref) {
        this.watcher = watcher;
        this.ref = ref;
    }


    @Override
    public void run() {
        LeakWatcher leakWatcher = watcher;
        LeakedObjectRef leakedObjectRef = ref;

        // Looper.myQueue uses the calling thread's Looper, so run must execute on a thread that
        // has one.
        Looper.myQueue().addIdleHandler(new LeakIdleHandler(leakWatcher, leakedObjectRef));
    }
}
