package com.dj.cihuai.collection;

/**
 * Topics of the collected-data uploads.
 */
public class DataTopics {

    /** The device and client data record. */
    public static final String CLIENT_DATA_TOPIC = "client_data";
}
