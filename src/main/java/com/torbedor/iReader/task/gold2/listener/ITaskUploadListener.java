/*
 * Reports an upload's outcome: the server's TaskResponseBean on success, or an error code and
 * message.
 */
package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/**
 * 金币任务上报的回调
 */
public interface ITaskUploadListener {
    void onUploadFinish(TaskResponseBean bean);

    void onFail(int errorCode, String errorMsg);
}
