/*
 * Maps the three tier states to the integers ConfigItem stores; ReadTaskManager compares item
 * status with getStatus() rather than with the enum itself.
 */
package com.torbedor.iReader.read.task;

/**
 * 阅读任务档位状态
 */
public enum TaskStatus {
    /** 未完成 */
    UN_RECEIVE(0),
    /** 已领取 */
    RECEIVED(1),
    /** 已完成，待领取 */
    CAN_RECEIVE(2);

    private final int status;

    TaskStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
