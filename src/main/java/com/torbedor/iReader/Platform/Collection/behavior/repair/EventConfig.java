/*
 * Holds one queue's upload settings: log path, cache size limit, delay, topic, scene and upload
 * listener. Values are copied from a Builder into final fields, so later changes to the Builder do
 * not affect a config already built. One Builder can produce several configs as its setters
 * change.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

/**
 * 一个事件队列的上报配置，由 Builder 构建，构建后不再改变。
 */
public class EventConfig {
    private final String logPath;
    /**
     * Read by RealTimeRepairManager.addEvent. With cacheSize 3, adding a fourth event drops the
     * oldest one.
     */
    private final int cacheSize;
    private final long delayTime;
    private final String topic;
    private final int scene;
    /**
     * RealTimeRepairManager hands the whole config, this listener included, to each
     * RealTimeUploader it creates.
     */
    private final RepairUploadListener uploadListener;
    private final String logAdapter;
    private final Object paramData;

    private EventConfig(Builder builder) {
        logPath = builder.logPath;
        cacheSize = builder.cacheSize;
        delayTime = builder.delayTime;
        topic = builder.topic;
        scene = builder.scene;
        uploadListener = builder.uploadListener;
        logAdapter = builder.logAdapter;
        paramData = builder.paramData;
    }

    public String getLogPath() {
        return logPath;
    }

    /**
     * 最大存储条数，0 表示不限。
     */
    public int getCacheSize() {
        return cacheSize;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public String getTopic() {
        return topic;
    }

    public int getScene() {
        return scene;
    }

    public RepairUploadListener getUploadListener() {
        return uploadListener;
    }

    public String getLogAdapter() {
        return logAdapter;
    }

    public Object getParamData() {
        return paramData;
    }

    @Override
    public String toString() {
        // Lists only topic, scene, cacheSize, delayTime and logPath; the listener is not printed.
        return "EventConfig{topic=" + topic + ", scene=" + scene + ", cacheSize=" + cacheSize
                + ", delayTime=" + delayTime + ", logPath=" + logPath + "}";
    }

    /**
     * Fields start at Java defaults, so an unset cacheSize of 0 means no limit. An unset delayTime
     * is 0, and unset strings and the listener stay null. Each setter returns the builder for
     * chaining.
     */
    public static class Builder {
        private String logPath;
        private int cacheSize;
        private long delayTime;
        private String topic;
        private int scene;
        private RepairUploadListener uploadListener;
        private String logAdapter;
        private Object paramData;

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public Builder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setUploadListener(RepairUploadListener uploadListener) {
            this.uploadListener = uploadListener;
            return this;
        }

        public EventConfig build() {
            return new EventConfig(this);
        }
    }
}
