package com.torbedor.iReader.read.task;

/**
 * 阅读任务视图辅助类
 */
public final class ReadTaskViewHelper
{
    /**
     * 注册页面对象
     */
    public static void register(ReadTaskView readTaskView)
    {
    }
}
