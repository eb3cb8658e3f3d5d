package com.torbedor.monitor;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue between the producers of monitor log lines and the log writer thread.
 */
public class MonitorQueue {

    private static final int CAPACITY = 2000;
    private static final MonitorQueue sInstance = new MonitorQueue();

    private final LinkedBlockingQueue<LogEntry> queue = new LinkedBlockingQueue<>(CAPACITY);

    private MonitorQueue() {
    }

    public static MonitorQueue getInstance() {
        return sInstance;
    }

    /**
     * Adds the entry; when the queue is full the oldest entry is dropped.
     */
    public void put(LogEntry entry) {
        if (entry == null) {
            return;
        }
        while (!queue.offer(entry)) {
            queue.poll();
        }
    }

    /**
     * Waits for the next entry.
     */
    public LogEntry take() throws InterruptedException {
        return queue.take();
    }

    public int drainTo(Collection<? super LogEntry> target) {
        return queue.drainTo(target);
    }

    public int size() {
        return queue.size();
    }
}
