package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读器的回调
 */
public interface ITtsPlayListener {

    /**
     * 初始化完成。flags 为支持的功能位：1 音量，2 发音人，4 语速，8 在线/本地模式，16 提供方；
     * 后四个数组是本地、在线发音人的 id 与名称
     */
    void onInitComplete(boolean success, int flags, String[] localIds, String[] localNames,
                        String[] onlineIds, String[] onlineNames);

    void onStatusChange(TTSStatus status);

    /** 开始读这一段 */
    void onContentChange(TTSContent content);

    /** 这一段读完 */
    void onContentComplete(TTSContent content);

    /** 队列读空了，要 direction 方向、content 之后（或之前）的内容 */
    void onNeedMoreContent(LoadDirction direction, TTSContent content);

    void onError(ErrorCode code);
}
