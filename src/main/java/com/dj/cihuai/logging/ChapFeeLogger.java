package com.dj.cihuai.logging;

/**
 * The chapter fee trail as the serialized-book code writes it; it is the same trail as
 * {@link com.dj.cihuai.log.ChapFeeLogger}.
 */
public class ChapFeeLogger {

    private static final ChapFeeLogger sInstance = new ChapFeeLogger();

    public static ChapFeeLogger getInstance() {
        return sInstance;
    }

    public void reset() {
        com.dj.cihuai.log.ChapFeeLogger.getInstance().reset();
    }

    public void log(String step) {
        com.dj.cihuai.log.ChapFeeLogger.getInstance().log(step);
    }
}
