/*
 * Keeps the two position strings passed in, null included; both page-crossing flags start out
 * false and are public for callers to set.
 */
package com.torbedor.iReader.read.Tts;

/**
 * 一段朗读内容在书里的起止位置
 */
public class TTSPosition {
    public String positionStart;
    public String positionEnd;
    /** 这段跨了页 */
    public boolean acrossPage;
    /** 跨页的翻页已经做过 */
    public boolean hasAcrossPage;

    public TTSPosition(String positionStart, String positionEnd) {
        this.positionStart = positionStart;
        this.positionEnd = positionEnd;
    }
}
