/*
 * Plain fee-query fields. Unset values stay at Java's 0 and null.
 */
package com.torbedor.iReader.voice.entity;

/**
 * 有声书章节的收费查询结果
 */
public class ClubFeeBean {
    /** 3 可以播放；其他为要付费、要登录等 */
    public int mStatus;
    /** "Y" 表示只能试听 */
    public String isPreview;
    public String preAudioUrl;
    /** 试听片段和完整音频的时长（毫秒） */
    public int preAudioDuration;
    public int audioDuration;
}
