package com.dj.cihuai.config;

/**
 * Types of behaviour events: sent at once, or queued and sent later.
 */
public class EventConfig {

    public static final String REAL_TIME_EVENT = "realtime";
    public static final String DELAY_EVENT = "delay";
}
