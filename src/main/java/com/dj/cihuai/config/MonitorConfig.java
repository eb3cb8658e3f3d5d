package com.dj.cihuai.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Sampling switches of the monitoring services, from the monitoring settings. A service with no
 * switch is not sampled.
 */
public class MonitorConfig {

    public static final MonitorConfig INSTANCE = new MonitorConfig();

    private final Map<String, Boolean> serviceSwitches = new HashMap<>();

    private MonitorConfig() {
    }

    public synchronized boolean getServiceSwitch(String serviceName) {
        Boolean on = serviceSwitches.get(serviceName);
        return on != null && on;
    }
}
