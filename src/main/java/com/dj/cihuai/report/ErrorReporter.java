package com.dj.cihuai.report;

import com.torbedor.iReader.tools.LOG;

/**
 * Records failures of the log and monitor uploads, with the url they were for. The newest ones
 * are kept for the next upload report.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final int MAX_KEPT = 50;

    private static final ErrorReporter sInstance = new ErrorReporter();

    private final java.util.ArrayDeque<String> recent = new java.util.ArrayDeque<>();

    public static ErrorReporter getInstance() {
        return sInstance;
    }

    /** Records the failure of the request to url; code is the server or http code, 0 if none. */
    public synchronized void report(String url, Throwable error, int code) {
        String entry = System.currentTimeMillis() + " " + url + " code=" + code + " " + error;
        if (recent.size() >= MAX_KEPT) {
            recent.pollFirst();
        }
        recent.addLast(entry);
        LOG.E(TAG, entry);
    }

    public void reportError(String url, Throwable error, int code) {
        report(url, error, code);
    }
}
