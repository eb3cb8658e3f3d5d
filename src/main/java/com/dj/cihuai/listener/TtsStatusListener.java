package com.dj.cihuai.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * Told the play status of the book read aloud.
 */
public interface TtsStatusListener {
    void onStatus(TTSStatus status);
}
