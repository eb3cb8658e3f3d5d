package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * 补偿上报的结果回调。onFail 返回 true 表示失败已被处理，事件不再重新入队。
 */
public interface RepairUploadListener {
    boolean onSuccess();

    boolean onFail();
}
