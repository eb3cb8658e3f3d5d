// Stand-in for the analytics SDK: records tracked events in memory and sends nothing.
package com.torbedor.analytics;

import android.content.Context;

import com.torbedor.analytics.listener.SAEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    private static SAConfigOptions sConfigOptions;
    private static final AtomicLong sIncrementId = new AtomicLong();
    /** Only the latest events are kept. */
    private static final int MAX_RECORDED = 1000;

    private final List<SAEventListener> mListeners = new ArrayList<>();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private final Map<String, Long> mTimers = new HashMap<>();
    private JSONObject mSuperProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties mDynamicSuperProperties;
    private String mLoginId;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        sConfigOptions = options;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static SAConfigOptions getConfigOptions() {
        return sConfigOptions;
    }

    public static long getIncrementId() {
        return sIncrementId.incrementAndGet();
    }

    /** Events recorded so far (for tests). */
    public synchronized List<JSONObject> getRecordedEvents() {
        return new ArrayList<>(mEvents);
    }

    public synchronized void addEventListener(SAEventListener listener) {
        mListeners.add(listener);
    }

    public void trackFragmentAppViewScreen() {
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mSuperProperties.put(key, properties.get(key));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        mDynamicSuperProperties = properties;
    }

    public void login(String loginId) {
        mLoginId = loginId;
        for (SAEventListener listener : listenersCopy()) {
            listener.login();
        }
    }

    public void profileSet(JSONObject properties) {
        record("$profile_set", properties);
    }

    public synchronized void onAppExitClearData() {
        mTimers.clear();
    }

    public void flush() {
        // nothing is sent
    }

    public void trackViewScreen(Object page) {
        JSONObject props = new JSONObject();
        try {
            if (page instanceof ScreenAutoTracker) {
                JSONObject p = ((ScreenAutoTracker) page).getTrackProperties();
                if (p != null) {
                    props = p;
                }
            }
            if (page != null) {
                props.put("$screen_name", page.getClass().getName());
            }
        } catch (Exception e) {
            // ignored
        }
        record("$AppViewScreen", props);
    }

    public synchronized String trackTimerStart(String event) {
        mTimers.put(event, System.currentTimeMillis());
        return event;
    }

    public void trackTimerPause(String event) {
    }

    public void trackTimerResume(String event) {
    }

    public void trackTimerEnd(String event, JSONObject properties) {
        Long start;
        synchronized (this) {
            start = mTimers.remove(event);
        }
        JSONObject props = properties == null ? new JSONObject() : properties;
        if (start != null) {
            try {
                props.put("event_duration", (System.currentTimeMillis() - start) / 1000.0);
            } catch (Exception e) {
                // ignored
            }
        }
        record(event, props);
    }

    public void track(String eventName, JSONObject properties) {
        record(eventName, properties);
    }

    public void trackAppInstall(JSONObject properties) {
        record("$AppInstall", properties);
    }

    private void record(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("login_id", mLoginId);
            JSONObject props = new JSONObject(mSuperProperties.toString());
            SensorsDataDynamicSuperProperties dynamic = mDynamicSuperProperties;
            JSONObject dyn = dynamic == null ? null : dynamic.getDynamicSuperProperties();
            merge(props, dyn);
            merge(props, properties);
            event.put("properties", props);
        } catch (Exception e) {
            // ignored
        }
        synchronized (this) {
            mEvents.add(event);
            if (mEvents.size() > MAX_RECORDED) {
                mEvents.remove(0);
            }
        }
        for (SAEventListener listener : listenersCopy()) {
            listener.trackEvent(event);
        }
    }

    private static void merge(JSONObject to, JSONObject from) throws Exception {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    private synchronized List<SAEventListener> listenersCopy() {
        return new ArrayList<>(mListeners);
    }
}
