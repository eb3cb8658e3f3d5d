package com.dj.cihuai.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * The listening page's view of the player: readiness, play status, loading state, voices,
 * position and errors.
 */
public interface TtsStateListener {

    void onReady();

    void onPlayStatus(TTSStatus status);

    /** 0 loading done, 1 loading, 3 failed. */
    void onStateChanged(int state);

    String[] getVoiceIds();

    String[] getVoiceNames();

    void setVoiceNames(String[] names, String[] ids);

    void onProgressChanged(int progress);

    void onChapterEnd();

    void onCurrentPosition(int position);

    void onSeek(int position);

    void onError(String error);
}
