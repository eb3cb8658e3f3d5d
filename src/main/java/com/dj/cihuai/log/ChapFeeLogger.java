package com.dj.cihuai.log;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Trail of the chapter fee flow (turn to a locked chapter, dialog, order, unlock) for one
 * chapter: reset starts a new trail, log adds a step and writes it to the log.
 */
public class ChapFeeLogger {

    private static final String TAG = "chapFee";
    private static final int MAX_STEPS = 100;

    private static final ChapFeeLogger sInstance = new ChapFeeLogger();

    private final List<String> steps = new ArrayList<>();

    public static ChapFeeLogger getInstance() {
        return sInstance;
    }

    public synchronized void reset() {
        steps.clear();
    }

    public synchronized void log(String step) {
        if (steps.size() >= MAX_STEPS) {
            steps.remove(0);
        }
        steps.add(System.currentTimeMillis() + " " + step);
        LOG.D(TAG, step);
    }

}
