package com.torbedor.iReader.voice.down;

/**
 * 音频章节的下载状态
 */
public enum DownloadStatus {
    /** 已下载到本地 */
    FINISH
}
