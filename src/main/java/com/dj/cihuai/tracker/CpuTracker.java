package com.dj.cihuai.tracker;

import android.os.Process;
import android.os.SystemClock;

/**
 * CPU use of this process: the share of one core used since the last sample.
 */
public class CpuTracker {

    private long lastCpuMs = Process.getElapsedCpuTime();
    private long lastWallMs = SystemClock.elapsedRealtime();

    /** CPU time used since the last call, as a fraction of the wall time (1.0 = one core busy). */
    public synchronized double sample() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        long wallDelta = wall - lastWallMs;
        double usage = wallDelta <= 0 ? 0 : (cpu - lastCpuMs) / (double) wallDelta;
        lastCpuMs = cpu;
        lastWallMs = wall;
        return usage;
    }
}
