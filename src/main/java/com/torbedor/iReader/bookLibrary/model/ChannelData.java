package com.torbedor.iReader.bookLibrary.model;

/**
 * The channel list as the server sent it (kept in the database for the next start).
 */
public class ChannelData {

    /** 频道列表 json（数组） */
    public String channels;
    /** 服务器选中的频道 key */
    public String selectedKey;
    /** 保存时间 */
    public long updateTime;
}
