/*
 * States of speech playback, from uninitialised through playing, paused and stopped.
 */
package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读器状态
 */
public enum TTSStatus {
    Uninit,
    /** 初始化好了，还没开始读 */
    Inited,
    Play,
    Pause,
    Stop
}
