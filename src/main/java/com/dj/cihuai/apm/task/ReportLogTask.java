/*
 * Runnable that, on run, dispatches a LogEvent carrying the event name, JSON data and immediate
 * flag through the shared EventDispatcher.
 */
package com.dj.cihuai.apm.task;

import com.dj.cihuai.dispatch.EventDispatcher;
import com.dj.cihuai.event.LogEvent;

import org.json.JSONObject;

public class ReportLogTask implements Runnable {
    public final String eventName;
    public final JSONObject data;
    /**
     * Passed unchanged to LogEvent; this task itself does not act on it.
     */
    public final boolean immediate;

    public ReportLogTask(String eventName, JSONObject jsonObject, boolean immediate) {
        this.eventName = eventName;
        this.data = jsonObject;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(new LogEvent(eventName, data, immediate));
    }
}
