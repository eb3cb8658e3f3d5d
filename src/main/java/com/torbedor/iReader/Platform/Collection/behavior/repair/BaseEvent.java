/*
 * Abstract base for queued events. It keeps a type tag and a serial number taken from a
 * process-wide atomic counter at construction, and leaves JSON output to subclasses.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一条待上报的事件。每条事件在创建时按进程内顺序取一个流水号（sn），从 1 开始。
 */
public abstract class BaseEvent {
    private static final AtomicLong SERIAL = new AtomicLong();

    protected String type;
    protected long serialNumber;

    public BaseEvent(String type) {
        this.type = type;
        this.serialNumber = SERIAL.incrementAndGet();
    }

    public String getType() {
        return type;
    }

    public abstract String toJsonString();

    public abstract JSONObject toJsonObject();
}
