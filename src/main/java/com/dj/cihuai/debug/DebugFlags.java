package com.dj.cihuai.debug;

/**
 * Whether the monitors run in debug mode (log to logcat); follows the APM debug state.
 */
public class DebugFlags {

    public static boolean isDebug() {
        return com.dj.cihuai.traffic.TrafficAppContext.debugMode;
    }
}
