package com.torbedor.iReader.message.data;

import java.io.Serializable;

/**
 * One row of the message center: a message (read or not, with its link) or a message group
 * (style "msg_group", with the group's unread count), as the server sends it.
 */
public class MsgItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * "msg_group", "read_header" or empty for a message.
     */
    private String style;
    /**
     * The group type of the message ("0" notices, ...).
     */
    private String type;
    private String title;
    private String content;
    private String time;
    private String url;
    private String avatar;
    private String picUrl;
    /**
     * 0 unread, 1 read.
     */
    private int isRead;
    private int unreadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
