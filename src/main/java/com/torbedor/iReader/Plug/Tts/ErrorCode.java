package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读器报给主程序的错误
 */
public enum ErrorCode {
    /** 引擎初始化失败 */
    InitFail,
    /** 合成或播放一段文字失败 */
    SpeakFail,
    /** 在线语音没有网络 */
    NetworkFail
}
