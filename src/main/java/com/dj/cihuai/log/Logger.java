package com.dj.cihuai.log;

/**
 * The monitors' log: lines go to the app log; a Delegate takes errors (e.g. to report them).
 */
public class Logger {

    /** Where errors go. */
    public abstract static class Delegate {
        public abstract void error(String tag, String msg);

        public abstract void error(String tag, String msg, Throwable tr);
    }

    public static void log(String tag, String msg) {
        com.torbedor.iReader.tools.LOG.D(tag, msg);
    }
}
