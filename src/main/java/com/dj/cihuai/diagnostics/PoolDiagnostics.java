package com.dj.cihuai.diagnostics;

import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs a pool's state when starting a thread in it ran out of memory.
 */
public class PoolDiagnostics {

    private static final String TAG = "PoolDiagnostics";

    public static void onOutOfMemory(ThreadPoolExecutor pool) {
        if (pool == null) {
            return;
        }
        LOG.E(TAG, "out of memory starting a thread: pool size=" + pool.getPoolSize()
                + ", active=" + pool.getActiveCount() + ", queued=" + pool.getQueue().size()
                + ", threads in process=" + Thread.activeCount());
    }
}
