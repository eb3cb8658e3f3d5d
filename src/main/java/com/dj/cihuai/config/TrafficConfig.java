package com.dj.cihuai.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic collectors that take part in traffic monitoring.
 */
public class TrafficConfig {

    private static final List<Class<?>> sCollectors = new ArrayList<>();

    public static synchronized void register(Class<?> collector) {
        if (collector != null && !sCollectors.contains(collector)) {
            sCollectors.add(collector);
        }
    }
}
