/*
 * Holds the continue-reading popup settings that fastjson maps from server JSON keys onto public
 * int fields. Two helpers turn raw flag values into booleans, and toString prints every mapped
 * field for logging.
 */
package com.torbedor.iReader.bookshelf.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ColdOpenContinueReadConfig {
    public static final int STATE_DISABLED       = 0;
    public static final int STATE_ENABLED        = 1;
    public static final int STATE_PENDING        = 2;


    /**
     * Filled from the JSON key popupWindowStyle, not popupStyle; isPopupStyleFull reads it.
     */
    @JSONField(name = "popupWindowStyle")
    public int popupStyle;

    /**
     * 阅读时长
     */
    @JSONField(name = "readDuration")
    public int readDuration;
    @JSONField(name = "showDuration")
    public int showDuration;
    /**
     * 弹窗机会
     */
    @JSONField(name = "showChance")
    public int showChance;
    @JSONField(name = "lastBookReadTimeFlag")
    public int lastBookReadTimeFlag;
    /**
     * 冷启动弹窗次数。
     */
    @JSONField(name = "showTimesLimit")
    public int showTimesLimit;
    /**
     * Stays 7 when the JSON lacks this key, unlike the other int fields, which default to 0.
     */
    @JSONField(name = "lastReadingDayNum")
    public int lastReadingDayNum = 7;

    public boolean isPopupStyleFull() {
        return popupStyle == 4;
    }

    /**
     * Only the value 1 counts as true; the default 0 and any other value give false.
     */
    public boolean isLastBookRead() {
        return (lastBookReadTimeFlag == 1) ? true : false;
    }

    @Override
    public String toString() {
        return "ColdOpenContinueReadConfig{" +
                "popupStyle=" + popupStyle +
                ", readDuration=" + readDuration +
                ", showDuration=" + showDuration +
                ", showChance=" + showChance +
                ", lastBookReadTimeFlag=" + lastBookReadTimeFlag +
                ", showTimesLimit=" + showTimesLimit +
                ", lastReadingDayNum=" + lastReadingDayNum +
                '}';
    }
}
