package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 一个补偿事件队列。事件先攒在内存里，upload 时按入队顺序逐条交给 RealTimeUploader，
 * 用的是本队列的配置（主题、上报监听）。cacheSize 大于 0 时只保留最新的 cacheSize 条。
 */
public class RealTimeRepairManager {
    private final EventConfig config;
    private final LinkedList<RepairEvent> events = new LinkedList<>();

    public RealTimeRepairManager(EventConfig config) {
        this.config = config;
    }

    public EventConfig getConfig() {
        return config;
    }

    public synchronized void addEvent(RepairEvent event) {
        if (event == null) {
            return;
        }
        events.add(event);
        int max = config == null ? 0 : config.getCacheSize();
        while (max > 0 && events.size() > max) {
            events.removeFirst();
        }
    }

    public synchronized int size() {
        return events.size();
    }

    /**
     * Sends every queued event on the calling thread. A failed send goes back to BEvent through
     * RealTimeUploader's own failure path, so the queue is emptied either way.
     */
    public void upload() {
        List<RepairEvent> pending;
        synchronized (this) {
            pending = new ArrayList<>(events);
            events.clear();
        }
        LOG.d("realtime2 RealTimeRepairManager upload count: " + pending.size());
        for (RepairEvent event : pending) {
            RealTimeUploader uploader = new RealTimeUploader(config == null ? null : config.getTopic(),
                    event.getEventId(), event.toJsonObject());
            uploader.setConfig(config);
            uploader.run();
        }
    }

    @Override
    public String toString() {
        return "RealTimeRepairManager{size=" + size() + "}";
    }
}
