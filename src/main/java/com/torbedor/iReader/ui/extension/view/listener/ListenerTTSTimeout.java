package com.torbedor.iReader.ui.extension.view.listener;

/**
 * The listening timer was chosen.
 */
public interface ListenerTTSTimeout {

    /**
     * @param timeout 分钟数，-1 为听完本章
     */
    void onChangeTTSTimeout(int timeout);
}
