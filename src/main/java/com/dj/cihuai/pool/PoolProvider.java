package com.dj.cihuai.pool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Gives access to the pool that really runs a wrapper pool's tasks.
 */
public class PoolProvider {

    private final ThreadPoolExecutor pool;

    public PoolProvider(ThreadPoolExecutor pool) {
        this.pool = pool;
    }

    public ThreadPoolExecutor getPool() {
        return pool;
    }
}
