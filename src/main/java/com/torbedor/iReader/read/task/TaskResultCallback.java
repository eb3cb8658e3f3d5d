/*
 * Reports one task's outcome: a JSON object on success, a message on failure.
 */
package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * 有关单个任务完成回调
 */
public interface TaskResultCallback
{

    void onSuccess(JSONObject jsonObject);

    void onFail(String message);
}
