/*
 * Asks whether a network connection is currently usable.
 */
package com.torbedor.net;

/**
 * 网络状态，通道在发请求前询问；无网络时直接回调出错。
 */
public interface INetWork {
    boolean isNetworkAvailable();
}
