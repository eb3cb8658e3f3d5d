package com.dj.cihuai.traffic;

/**
 * Whether the monitoring runs in debug mode (more logging); kept in step with the APM state.
 */
public class TrafficAppContext {

    public static volatile boolean debugMode;
}
