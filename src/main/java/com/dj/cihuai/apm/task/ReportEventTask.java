/*
 * Runnable that, on run, builds an EventRecord from the event name, optional parameter maps
 * converted to JSON and event data, then dispatches it through the shared EventDispatcher. With
 * debug mode on it also logs the event's service switch, and it finally writes the record's JSON
 * to ApmPlusLogger.
 */
package com.dj.cihuai.apm.task;

import com.dj.cihuai.config.MonitorConfig;
import com.dj.cihuai.dispatch.EventDispatcher;
import com.dj.cihuai.event.EventRecord;
import com.dj.cihuai.log.LogUtils;
import com.dj.cihuai.apmlog.ApmPlusLogger;

import java.util.Map;

import org.json.JSONObject;

public class ReportEventTask implements Runnable {
    public final String eventName;
    public final Map params;
    public final Map extraParams;
    public final JSONObject eventData;

    public ReportEventTask(String eventName, Map params, Map extraParams, JSONObject eventData) {
        this.eventName = eventName;
        this.params = params;
        this.extraParams = extraParams;
        this.eventData = eventData;
    }

    @Override
    public void run() {
        // new JSONObject(Map) copies the entries when run executes, so map changes made after
        // construction are included; null maps stay null rather than becoming empty JSON.
        EventRecord eventRecord = new EventRecord(eventName, 0, null,
                params != null ? new JSONObject(params) : null,
                extraParams != null ? new JSONObject(extraParams) : null,
                eventData);
        EventDispatcher.getInstance().dispatch(eventRecord);
        if (AppState.isDebugMode()) {
            LogUtils.joinAll(new String[]{"Receive:EventData " + eventName + " simple:"
                    + MonitorConfig.INSTANCE.getServiceSwitch(eventName)});
        }
        JSONObject jsonForEvent3 = eventRecord.toJson();
        // toJson may return null, in which case nothing is written to the logger.
        if (jsonForEvent3 != null) {
            ApmPlusLogger.INSTANCE.log(jsonForEvent3.toString());
        }
    }
}
