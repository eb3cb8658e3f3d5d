package com.torbedor.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects a channel's events; await() waits for the given one and returns its data. */
class EventRecorder implements OnHttpEventListener {

    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
        events.add(new Object[]{event, data});
    }

    /** Data of the first event in {@code wanted}; fails on an unexpected error event or time-out. */
    Object[] awaitAny(int... wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object[] e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (e == null) {
                break;
            }
            for (int w : wanted) {
                if ((Integer) e[0] == w) {
                    return e;
                }
            }
            if ((Integer) e[0] == HTTP.EVENT_ON_ERROR) {
                throw new AssertionError("error event: " + e[1]);
            }
        }
        throw new AssertionError("no event in time");
    }

    Object await(int wanted) throws InterruptedException {
        return awaitAny(wanted)[1];
    }
}
