/*
 * Base for every listening-page list item. The strings below are the only values
 * PlayerRecyclerAdapter maps to holders; any other value is shown as a header.
 */
package com.torbedor.iReader.read.TtsNew.bean;

/**
 * 听书页列表里的一项；holderType 决定用哪种 holder 显示
 */
public abstract class HolderBean {

    public static final String TYPE_HEADER = "type_player_header";
    public static final String TYPE_CONTROL = "type_player_control";
    public static final String TYPE_RECOMMEND = "type_player_recommend";
    public static final String TYPE_ALGORITHM_RECOMMEND = "type_player_algorithm_recommend";
    public static final String TYPE_FEED_AD = "type_player_feed_ad";

    public abstract String getHolderType();
}
