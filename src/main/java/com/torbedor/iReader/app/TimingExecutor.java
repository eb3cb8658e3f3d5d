/*
 * Reports one startup timing point the first time the main looper's queue goes idle after start is
 * called.
 */
package com.torbedor.iReader.app;

import android.os.Looper;
import android.os.MessageQueue;

/**
 * 启动计时：start 之后主线程第一次空闲时（启动页的初始化都已执行完）上报耗时
 */
public class TimingExecutor {

    private static final String POINT_INIT_IDLE = "WEL_INIT_IDLE";

    private boolean mStarted;

    public void start() {
        // Keeps a second call on the same instance from registering another idle handler.
        if (mStarted) {
            return;
        }
        mStarted = true;
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LauncherTimeTrace.getInstance().report(POINT_INIT_IDLE);
                // Returning false removes the handler after its first run.
                return false;
            }
        });
    }
}
