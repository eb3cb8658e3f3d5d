package com.torbedor.iReader.crashcollect;

import com.torbedor.iReader.tools.LOG;

/**
 * Crash hub of the app: custom (caught) crashes go to the crash monitor as custom errors, and
 * threads wrapped by wrapIgnoreThread log their uncaught exceptions instead of ending the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String DEFAULT_TYPE = "DJ_CRASH_CUSTOM";

    private static volatile CrashHandler sInstance;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * An uncaught exception of this thread is reported and swallowed: the thread dies, the app
     * goes on.
     */
    public void wrapIgnoreThread(Thread thread) {
        if (thread != null) {
            thread.setUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LOG.E(TAG, "ignored crash in thread " + (t == null ? "" : t.getName()) + ": " + e);
        throwCustomCrash("DJ_CRASH_IGNORE_THREAD", e);
    }

    /**
     * Reports a caught exception as a custom crash of the given type; nothing is thrown.
     */
    public static void throwCustomCrash(String type, Throwable throwable) {
        if (throwable == null) {
            throwable = new Throwable(type);
        }
        LOG.E(TAG, type + ": " + throwable);
        try {
            CrashReportHelper.reportCustomError(type, String.valueOf(throwable.getMessage()), throwable, null);
        } catch (Throwable ignore) {
        }
    }

    public static void throwCustomCrash(Throwable throwable) {
        throwCustomCrash(DEFAULT_TYPE, throwable);
    }
}
