/*
 * Receives a fetched configuration object on success, or a bare failure signal.
 */
package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * 任务配置请求回调
 */
public interface TaskFetchCallback
{

    void onSuccess(JSONObject json);

    void onFail();
}
