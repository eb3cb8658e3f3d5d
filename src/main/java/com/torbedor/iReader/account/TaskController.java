package com.torbedor.iReader.account;

/**
 * 任务控制：reset 开始新的请求，check 为 false 时丢弃旧请求的结果
 */
public interface TaskController {

    void reset();

    boolean check();
}
