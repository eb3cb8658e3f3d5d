package com.dj.cihuai.log;

import com.torbedor.iReader.tools.LOG;

/**
 * Log lines of the traffic monitor.
 */
public class TrafficLogger {

    public static void log(String tag, String message) {
        LOG.D(tag, message);
    }
}
