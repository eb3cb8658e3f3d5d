package com.dj.cihuai.config;

/**
 * Build settings of the event uploads.
 */
public class BuildConfig {

    /** Topic of real-time events when none is given. */
    public static final String topic = "app_event";
}
