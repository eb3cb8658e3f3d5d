/*
 * Creates fixed-size pools whose threads are named pool-N-thread-M. N numbers pools from 1 across
 * the process and M numbers threads from 1 within each pool, so the second pool's third thread is
 * pool-2-thread-3.
 */
package com.dj.cihuai.concurrent;

import com.dj.cihuai.executor.NamedThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fixed-size pools with named threads.
 */
public class ThreadPools {

    private static final AtomicInteger sPoolCount = new AtomicInteger(1);

    public static ExecutorService create(int size) {
        final int pool = sPoolCount.getAndIncrement();
        final AtomicInteger threadCount = new AtomicInteger(1);
        return Executors.newFixedThreadPool(size,
                r -> new NamedThread(r, "pool-" + pool + "-thread-" + threadCount.getAndIncrement()));
    }
}
