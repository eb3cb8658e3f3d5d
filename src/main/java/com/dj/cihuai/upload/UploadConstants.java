package com.dj.cihuai.upload;

/**
 * Keys of the log uploads.
 */
public class UploadConstants {

    /** Uploads with this app key go to the url they were given, not to the log agent. */
    public static final String APP_KEY_CUSTOM_URL = "custom_url";
}
