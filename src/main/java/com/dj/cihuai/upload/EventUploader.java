/*
 * Appends the events returned by EventDispatcher's drain to monitor_events.log in the log folder,
 * one JSON object per line, then reports success and the number of lines written to the callback.
 * Each event gets a JSON form and a time, and that time decides whether it falls inside the
 * requested range.
 */
package com.dj.cihuai.upload;

import android.content.Context;

import com.dj.cihuai.dispatch.EventDispatcher;
import com.dj.cihuai.event.EventRecord;
import com.dj.cihuai.event.EventRecord2;
import com.torbedor.iReader.app.PATH;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Moves the monitoring events collected by the {@link EventDispatcher} into the monitor log
 * (one JSON record a line in "monitor_events.log" in the log folder), from where the log upload
 * sends them. Records outside the time range are dropped unless force is set.
 */
public class EventUploader {

    public interface Callback {
        void onResult(boolean success, int count);
    }

    static final String FILE_NAME = "monitor_events.log";

    private final Context context;

    public EventUploader(Context context) {
        this.context = context;
    }

    public void upload(long startTime, long endTime, boolean force, Callback callback) {
        List<Object> events = EventDispatcher.getInstance().drain();
        int written = 0;
        boolean ok = true;
        File file = new File(PATH.getLogDir(), FILE_NAME);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The true flag opens the file for appending, so lines from earlier calls stay and new
            // ones follow them.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                for (Object event : events) {
                    JSONObject json;
                    long time;
                    if (event instanceof EventRecord) {
                        json = ((EventRecord) event).toJson();
                        time = ((EventRecord) event).time;
                    } else if (event instanceof EventRecord2) {
                        json = ((EventRecord2) event).toJson();
                        time = ((EventRecord2) event).time;
                    } else {
                        // Any other object becomes {"event": its string} timed now, so without
                        // force it passes only if now lies within the range.
                        json = new JSONObject();
                        json.put("event", String.valueOf(event));
                        time = System.currentTimeMillis();
                    }
                    // Both bounds are inclusive: with range 1000 to 2000, time 2000 is written and
                    // 2001 is skipped.
                    if (json == null || (!force && (time < startTime || time > endTime))) {
                        continue;
                    }
                    w.write(json.toString());
                    w.write('\n');
                    written++;
                }
            }
        } catch (Exception e) {
            // Any exception sets ok to false, but written still counts the lines written before
            // the failure.
            ok = false;
        }
        if (callback != null) {
            callback.onResult(ok, written);
        }
    }
}
