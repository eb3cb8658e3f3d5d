package com.dj.cihuai.runtime;

/**
 * State of the traffic monitor in this process: its collector.
 */
public class TrafficRuntime {

    public static final class Holder {
        public static final TrafficRuntime INSTANCE = new TrafficRuntime();
    }

    /** The collector of the app's network traffic; it runs once started. */
    public static class TrafficCollector {
        private volatile boolean started;

        public synchronized void start() {
            if (started) {
                return;
            }
            started = true;
        }
    }

    public final TrafficCollector trafficCollector = new TrafficCollector();
}
