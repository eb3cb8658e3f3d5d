package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读器状态
 */
public enum TTSStatus {
    Uninit,
    Play,
    Pause,
    Stop
}
