package com.dj.cihuai.topic;

/**
 * Topics of the event uploads.
 */
public class EventTopics {

    /** Real-time events sent again by the repair queue after a failed upload. */
    public static final String REALTIME_REPAIR = "realtime_repair";
}
