/*
 * Callback through which speech playback reports progress within one TTSContent.
 */
package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读进度：progress 是这段已读的比例 0..1
 */
public interface ITtsPlayProgressListener {
    void onSpeakProgress(TTSContent content, float progress);
}
