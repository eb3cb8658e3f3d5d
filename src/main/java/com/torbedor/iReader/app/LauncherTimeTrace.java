/*
 * Records startup milestones. Each report logs the time since application attach and since the
 * previous report, and keeps the first offset for each point name in insertion order.
 */
package com.torbedor.iReader.app;

import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 启动耗时打点：记录每个启动节点距离 Application attach 的毫秒数
 */
public class LauncherTimeTrace {

    private static final String TAG = "LauncherTimeTrace";
    private static final LauncherTimeTrace sInstance = new LauncherTimeTrace();

    private final Map<String, Long> mPoints = new LinkedHashMap<>();
    private long mLastTime;

    public static LauncherTimeTrace getInstance() {
        return sInstance;
    }

    public synchronized void report(String point) {
        long now = System.currentTimeMillis();
        long attach = IreaderApplication.getApplicationAttachTime();
        // Without an attach time, device uptime stands in for the offset, so 4200 ms of uptime is
        // logged as 4200 ms since attach.
        long sinceAttach = attach > 0 ? now - attach : SystemClock.uptimeMillis();
        long sinceLast = mLastTime > 0 ? now - mLastTime : sinceAttach;
        mLastTime = now;
        // A repeated point keeps its first offset; later reports only log.
        if (!mPoints.containsKey(point)) {
            mPoints.put(point, sinceAttach);
        }
        LOG.D(TAG, point + " since attach " + sinceAttach + "ms, since last " + sinceLast + "ms");
    }
}
