/*
 * Collects behaviour events from any thread into three stores: an in-memory queue for ordinary
 * events, the repair queues registered per EventConfig, and a list of real-time uploads that
 * failed. Real-time uploads, additions to repair queues and timed uploads all run on one lazily
 * created daemon thread, so they execute one at a time. Every shared collection is guarded by its
 * own lock, and each caller's map is copied before an event is built from it.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.repair.BehaviorEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CollectionConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeRepairManager;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 行为埋点入口。
 * <p>
 * 普通事件（event/clickEvent/showEvent 非即时）做成 BehaviorEvent 留在内存队列里，最多
 * CollectionConfig.maxEventCount 条，超出时丢最早的。即时事件交给 RealTimeUploader 在埋点线程上
 * 实时上报；上报失败的事件经 addRealtimeFailedEvent 回到这里，等下一次 trigUploadTimer 再发。
 * 延迟事件进已注册的补偿队列（RealTimeRepairManager），由 trigUploadTimer 触发上报。
 */
public class BEvent {
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_SHOW = "show";
    public static final String TYPE_PUSH = "push";

    /**
     * Set by init; until then getAppContext falls back to APP's context.
     */
    private static Context sContext;
    private static ScheduledExecutorService sExecutor;

    private static final LinkedList<BehaviorEvent> sEventQueue = new LinkedList<>();
    private static final List<RealTimeUploader> sFailedRealtime = new ArrayList<>();
    private static final Map<EventConfig, RealTimeRepairManager> sEventQueues = new LinkedHashMap<>();
    private static final List<EventConfig> sConfigs = new ArrayList<>();

    public static synchronized void init(Context context) {
        if (context != null) {
            // The application context is kept, so this static field does not hold on to an
            // activity; context itself is used only when it returns null.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        Context context = sContext;
        return context != null ? context : APP.getAppContext();
    }

    private static synchronized ScheduledExecutorService executor() {
        if (sExecutor == null) {
            // Created on first use under the class lock, so only one executor exists. As a daemon
            // thread it does not keep the JVM from exiting.
            sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BEvent");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }

    /**
     * Runs the task on the collection thread, in posting order.
     */
    public static void post(Runnable task) {
        // A scheduled executor captures a task's exception in its future, where nobody reads it.
        // The safe wrapper logs the exception instead.
        executor().execute(safe(task));
    }

    private static Runnable safe(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    LOG.e("BEvent task failed", e);
                }
            }
        };
    }

    // ---------------------------------------------------------------- 普通事件

    public static void event(String eventId) {
        // The cast selects the Map overload; a bare null would match both the String and the Map
        // versions.
        event(eventId, (Map<String, String>) null);
    }

    public static void event(String eventId, int value) {
        // The number is sent as its decimal string, e.g. 3 becomes "3".
        event(eventId, String.valueOf(value));
    }

    public static void event(String eventId, String para) {
        enqueue(new BehaviorEvent(TYPE_EVENT, eventId, para));
    }

    public static void event(String eventId, Map<String, String> params) {
        enqueue(new BehaviorEvent(TYPE_EVENT, eventId, copy(params)));
    }

    /**
     * @param eventType     kind of the event, kept as the queued event's type (null means "event")
     * @param useLogAdapter sent with the real-time upload as its log adapter flag
     * @param realTime      upload now instead of queueing
     * @param config        config of the real-time upload (listener, topic); may be null
     */
    public static void event(String eventType, boolean useLogAdapter, String eventId, Map<String, String> params,
                             boolean realTime, EventConfig config) {
        event(eventType, useLogAdapter, eventId, params, realTime, config, false);
    }

    /**
     * As above; with delay set the event goes to the registered repair queue (the one of config,
     * or the first one when config is null), or to the normal queue while none is registered.
     */
    public static void event(String eventType, boolean useLogAdapter, String eventId, Map<String, String> params,
                             boolean realTime, EventConfig config, boolean delay) {
        // Copied once up front, so the real-time, repair and queued paths all see the map as it
        // was at this call.
        final Map<String, String> data = copy(params);
        if (realTime) {
            upload(new RealTimeUploader(eventId, data, useLogAdapter), config);
            return;
        }
        // realTime wins over delay. A delayed event falls through to the normal queue when no
        // repair queue is found.
        if (delay) {
            final RealTimeRepairManager queue = findQueue(config);
            if (queue != null) {
                // The scene comes from the queue's config, or 0 when it has none; the event id
                // fills both the first and third arguments.
                final RepairEvent repairEvent = new RepairEvent(eventId,
                        queue.getConfig() == null ? 0 : queue.getConfig().getScene(), eventId, data);
                // Adding on the collection thread keeps the repair queue's additions and the
                // uploads from trigUploadTimer on the same single thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        queue.addEvent(repairEvent);
                    }
                });
                return;
            }
        }
        enqueue(new BehaviorEvent(eventType == null ? TYPE_EVENT : eventType, eventId, data));
    }

    // ---------------------------------------------------------------- 点击 / 曝光 / 推送

    public static void clickEvent(Map<String, String> params, boolean immediately, EventConfig config) {
        pageEvent(TYPE_CLICK, params, immediately, config);
    }

    public static void showEvent(Map<String, String> params, boolean immediately, EventConfig config) {
        pageEvent(TYPE_SHOW, params, immediately, config);
    }

    /**
     * Push clicks are always sent at once.
     */
    public static void pushEvent(Map<String, String> params) {
        pageEvent(TYPE_PUSH, params, true, null);
    }

    private static void pageEvent(String type, Map<String, String> params, boolean immediately, EventConfig config) {
        Map<String, String> data = copy(params);
        if (immediately) {
            // The page type doubles as the event id, e.g. a click is uploaded or queued under the
            // id "click".
            upload(new RealTimeUploader(type, data), config);
        } else {
            enqueue(new BehaviorEvent(type, type, data));
        }
    }

    // ---------------------------------------------------------------- 实时上报失败

    public static void addRealtimeFailedEvent(String eventId, Map<String, String> params) {
        // Any thread may add here; resendFailed takes the list under this same lock.
        synchronized (sFailedRealtime) {
            sFailedRealtime.add(new RealTimeUploader(eventId, params));
        }
    }

    public static void addRealtimeFailedEvent(String eventId, String rawParams) {
        synchronized (sFailedRealtime) {
            sFailedRealtime.add(new RealTimeUploader(eventId, rawParams));
        }
    }

    // ---------------------------------------------------------------- 补偿队列

    public static void addEventQueue(EventConfig config, RealTimeRepairManager queue) {
        synchronized (sEventQueues) {
            // Putting an equal config again replaces its queue but keeps its place in the
            // LinkedHashMap order. That order decides which queue findQueue returns for a null
            // config.
            sEventQueues.put(config, queue);
        }
    }

    public static void addConfigs(EventConfig config) {
        synchronized (sConfigs) {
            // contains uses equals, so a config equal to one already added is not added a second
            // time.
            if (!sConfigs.contains(config)) {
                sConfigs.add(config);
            }
        }
    }

    /**
     * Uploads the repair queue of the config, and resends the failed real-time events, after
     * delay seconds plus the config's own delay; then again every CollectionConfig.uploadInterval
     * until it has run times times.
     */
    public static void trigUploadTimer(int delay, int times, final EventConfig config) {
        // Example: delay 2, a config delay of 500 and times 3 give runs at 2500, 2500+U and
        // 2500+2U ms, where U is uploadInterval. The config delay is added as milliseconds, and
        // delay is widened to long before multiplying. times of 0 or less still schedules one run.
        long first = delay * 1000L + (config == null ? 0L : config.getDelayTime());
        for (int i = 0; i < Math.max(times, 1); i++) {
            executor().schedule(safe(new Runnable() {
                @Override
                public void run() {
                    // The queue is looked up when each run fires, not at scheduling, so a queue
                    // registered after this call is still uploaded.
                    RealTimeRepairManager queue = findQueue(config);
                    if (queue != null) {
                        queue.upload();
                    }
                    resendFailed();
                }
            }), first + i * CollectionConfig.uploadInterval, TimeUnit.MILLISECONDS);
        }
    }

    private static void resendFailed() {
        List<RealTimeUploader> failed;
        synchronized (sFailedRealtime) {
            // The list is copied and cleared under the lock and then run outside it. An upload
            // that fails again and comes back through addRealtimeFailedEvent therefore lands in
            // the emptied list for the next timer run rather than in this loop.
            failed = new ArrayList<>(sFailedRealtime);
            sFailedRealtime.clear();
        }
        for (RealTimeUploader uploader : failed) {
            uploader.run();
        }
    }

    private static RealTimeRepairManager findQueue(EventConfig config) {
        synchronized (sEventQueues) {
            if (config != null) {
                return sEventQueues.get(config);
            }
            // With no config the first registered queue is used; with none registered the result
            // is null.
            return sEventQueues.isEmpty() ? null : sEventQueues.values().iterator().next();
        }
    }

    // ---------------------------------------------------------------- 内部

    private static void upload(RealTimeUploader uploader, EventConfig config) {
        // The config, possibly null, is attached before posting, so the uploader has it when it
        // runs on the collection thread.
        uploader.setConfig(config);
        post(uploader);
    }

    private static void enqueue(BehaviorEvent event) {
        synchronized (sEventQueue) {
            sEventQueue.add(event);
            // Trims from the oldest end. With maxEventCount 100 and 100 events queued, one more
            // drops the first-added event. With maxEventCount 0 the queue stays empty.
            while (sEventQueue.size() > CollectionConfig.maxEventCount) {
                sEventQueue.removeFirst();
            }
        }
    }

    /**
     * The events waiting in the normal queue, oldest first.
     */
    public static List<BehaviorEvent> getQueuedEvents() {
        synchronized (sEventQueue) {
            // Returns a snapshot; later enqueues and trims do not change it.
            return new ArrayList<>(sEventQueue);
        }
    }

    public static int getFailedRealtimeCount() {
        synchronized (sFailedRealtime) {
            return sFailedRealtime.size();
        }
    }

    /**
     * Callers keep filling their maps after the call, so each event takes its own copy.
     */
    private static Map<String, String> copy(Map<String, String> params) {
        // A null map stays null rather than becoming an empty one; the copy is shallow, and String
        // keys and values are immutable.
        return params == null ? null : new HashMap<>(params);
    }
}
