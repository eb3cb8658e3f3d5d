package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Controls of the reader's listening (TTS) menu.
 */
public interface TtsControlListener {

    void onRelationClick();

    void onTimeoutClick();

    void onExitClick();

    void onSpeedChanged(int speed);

    /**
     * @param type  0 本地语音，1 在线语音
     * @param value 语音 id
     * @return 是否可以切换
     */
    boolean canSwitch(int type, String value);

    void onCheckChanged(int type, String value, String name);
}
