package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 退出拦截弹窗的下发配置：阅读时长区间内退出时拦截，总次数与间隔受限。
 */
public final class QuitPopManager {

    public static QuitPopConfig config;

    private QuitPopManager() {
    }

    /**
     * 保存配置，下次启动在下发之前也按它处理
     */
    public static void applyConfig() {
        QuitPopConfig c = config;
        if (c == null) {
            return;
        }
        SPHelper.getInstance().setInt("quit_pop_min_read_time", c.minReadTime);
        SPHelper.getInstance().setInt("quit_pop_max_read_time", c.maxReadTime);
        SPHelper.getInstance().setInt("quit_pop_intercept_count", c.interceptCount);
        SPHelper.getInstance().setInt("quit_pop_intercept_interval", c.interceptIntervalTime);
    }

    public static class QuitPopConfig {
        public int minReadTime;
        public int maxReadTime;
        public int interceptCount;
        public int interceptIntervalTime;

        @Override
        public String toString() {
            return "QuitPopConfig{minReadTime=" + minReadTime + ", maxReadTime=" + maxReadTime
                    + ", interceptCount=" + interceptCount + ", interceptIntervalTime=" + interceptIntervalTime + "}";
        }
    }
}
