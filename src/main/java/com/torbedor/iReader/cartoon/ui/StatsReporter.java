/*
 * Passes an event id and an integer value straight to BEvent.event.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 漫画阅读与下载管理的统计点
 */
public class StatsReporter {

    public static void report(String eventId, int value) {
        BEvent.event(eventId, value);
    }
}
