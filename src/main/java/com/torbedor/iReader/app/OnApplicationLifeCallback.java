/*
 * Listeners notified when the application moves between foreground and background.
 */
package com.torbedor.iReader.app;

/**
 * 应用前后台切换回调
 */
public interface OnApplicationLifeCallback {

    void onApplicationForground();

    void onApplicationBackgroud();
}
