package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;

/**
 * One channel tab of the bookstore (or of the shelf pager): its key, title, page and the page's
 * fragment while it exists.
 */
public class Channel {

    /** 频道 key，例如 MF0069 */
    public String id;
    /** 标题 */
    public String name;
    /** 页面地址（网页或插件页面） */
    public String url;
    /** 频道类型：channel 网页频道，shortplay 短剧 */
    public String type;
    /** 客户端内置的频道（服务器没有下发） */
    public boolean isNative;
    /** 在列表中的位置 */
    public int sortIndex;
    /** 频道页面 */
    public ChannelFragmentClient mFragmentClient;
}
