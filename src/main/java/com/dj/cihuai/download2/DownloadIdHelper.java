package com.dj.cihuai.download2;

/**
 * Ids of file download tasks: APKs by their app id, the update package by its version id.
 */
public class DownloadIdHelper {

    private static final String APP_PREFIX = "app_";
    private static final String UPDATE_PREFIX = "update_";

    public static String buildId(String appId) {
        return APP_PREFIX + (appId == null ? "" : appId);
    }

    public static String getDownloadId(String versionId) {
        return UPDATE_PREFIX + (versionId == null ? "" : versionId);
    }
}
