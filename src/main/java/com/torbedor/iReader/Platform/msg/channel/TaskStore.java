package com.torbedor.iReader.Platform.msg.channel;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The running tasks of the message channel: one lock per task id (two runs of the same task never
 * overlap) and a worker thread that runs the added tasks in order.
 */
public class TaskStore {

    private final SparseArray<ReentrantLock> locks = new SparseArray<>();
    private ExecutorService executor;

    public synchronized ReentrantLock getLock(int taskId) {
        ReentrantLock lock = locks.get(taskId);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(taskId, lock);
        }
        return lock;
    }

    /**
     * Runs the task on the worker thread.
     */
    public synchronized void add(MsgTask task) {
        if (task == null) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "MsgChannelTask"));
        }
        executor.execute(task);
    }

    /**
     * Drops the waiting tasks; a running one ends normally.
     */
    public synchronized void clear() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        locks.clear();
    }
}
