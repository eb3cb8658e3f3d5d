package com.torbedor.iReader.service;

/**
 * One notification waiting in a queue of NotificationQueueManager.
 */
public class NotificationItem {

    public int id;
    public String title;
    public String content;
    /**
     * Link opened when the notification is tapped.
     */
    public String url;
    public long time;

    public NotificationItem() {
    }

    public NotificationItem(int id, String title, String content, String url) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.time = System.currentTimeMillis();
    }
}
