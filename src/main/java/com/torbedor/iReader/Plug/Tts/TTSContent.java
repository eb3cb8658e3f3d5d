/*
 * Holds one text passage handed to speech playback, together with the position it came from.
 */
package com.torbedor.iReader.Plug.Tts;

/**
 * 交给朗读器的一段文字：mPos 是这段在书里的位置（主程序的 TTSPosition），朗读器原样带回
 */
public class TTSContent {
    public Object mPos;
    public String mContent;
    /** 标记，如 "IGNORE_TTS_CANCEL" */
    public String mId;

    /**
     * mId stays null here; callers set it separately.
     */
    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
