/*
 * Runnable that, on run, wraps the stored event name and JSON payload in a DataEvent and hands it
 * to the shared EventDispatcher, so dispatch happens on whichever thread executes it.
 */
package com.dj.cihuai.apm.task;

import com.dj.cihuai.dispatch.EventDispatcher;
import com.dj.cihuai.event.DataEvent;

import org.json.JSONObject;

public class ReportDataTask implements Runnable {
    public final String eventName;
    public final JSONObject data;

    public ReportDataTask(String eventName, JSONObject jsonObject) {
        this.eventName = eventName;
        this.data = jsonObject;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(new DataEvent(eventName, data));
    }
}
