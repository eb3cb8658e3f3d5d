/*
 * Reports a config fetch's outcome: plain success, or a failure code with its message.
 */
package com.torbedor.iReader.task.gold2.listener;

/**
 * 拉取金币任务配置的回调
 */
public interface CallBack {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
