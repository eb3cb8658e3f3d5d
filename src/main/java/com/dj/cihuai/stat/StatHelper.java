package com.dj.cihuai.stat;

import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts named steps of the fee and playback flows and logs them with the time since the previous
 * step, so a slow or skipped step shows in the log.
 */
public class StatHelper {

    private static final String TAG = "StatHelper";

    private static final Map<String, Integer> sCounts = new LinkedHashMap<>();
    private static long sLastTime;

    /** Counts one occurrence of the event. */
    public static synchronized void record(String event) {
        Integer count = sCounts.get(event);
        sCounts.put(event, count == null ? 1 : count + 1);
        LOG.D(TAG, "record " + event + " x" + sCounts.get(event));
    }

    /** Logs a step with the ms since the previous traced step. */
    public static synchronized void trace(String step) {
        long now = System.currentTimeMillis();
        long gap = sLastTime == 0 ? 0 : now - sLastTime;
        sLastTime = now;
        LOG.D(TAG, "trace " + step + " +" + gap + "ms");
    }
}
