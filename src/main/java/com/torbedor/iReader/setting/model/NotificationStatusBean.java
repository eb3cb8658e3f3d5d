/*
 * Mutable holder for one notification type and its status, built by NotificationModel from replies
 * and written back into submit bodies.
 */
package com.torbedor.iReader.setting.model;

/**
 * 一类通知的开关状态：type 为 all/system/interact/sign/read/activity/character，status 1 开 0 关
 */
public class NotificationStatusBean {
    public String type;
    public int status;

    public NotificationStatusBean() {
    }

    public NotificationStatusBean(String type, int status) {
        this.type = type;
        this.status = status;
    }
}
