package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

/**
 * Reminders that call the reader back to an unfinished book; the server sends their settings
 * (APPInitConfig).
 */
public class ReadRecallManager {

    /** Settings of the reminder push; null until the server sent them. */
    public static ReadRecallPushConfig recallPushConfig;
}
