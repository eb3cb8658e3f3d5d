/*
 * Enum values for tracking events: a reading-page menu position and the reasons text-to-speech
 * playback stopped.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * 埋点里用到的枚举值。
 */
public class BID {

    /**
     * 阅读页菜单位置，上报时取 ordinal()。
     */
    public enum MenuPosition {
        bookview_top_menu
    }

    /**
     * 听书停止的原因。
     */
    public enum TTSStopBy {
        notRecord,
        menu,
        statusbar,
        audioFoucs,
        fee
    }
}
