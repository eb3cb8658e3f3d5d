package com.dj.cihuai.upload;

/**
 * App keys of the monitor uploads.
 */
public class UploadType {

    /** The monitor log goes to the url it is given. */
    public static final String MONITOR_LOG = UploadConstants.APP_KEY_CUSTOM_URL;

    /** The network channel error log goes to the log agent. */
    public static final String CHANNEL_ERR_LOG = "channel_err_log";
}
