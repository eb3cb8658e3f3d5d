package com.dj.cihuai.executor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread that always carries a readable name; unnamed ones get "cihuai-thread-N".
 */
public class NamedThread extends Thread {

    private static final AtomicInteger sCount = new AtomicInteger(1);

    public NamedThread(Runnable target) {
        this(target, "cihuai-thread-" + sCount.getAndIncrement());
    }

    public NamedThread(Runnable target, String name) {
        super(target, name);
    }

    public NamedThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
    }
}
