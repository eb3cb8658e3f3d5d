package com.dj.cihuai.leak;

import android.os.Handler;
import android.os.Looper;

import com.dj.cihuai.leakref.LeakedObjectRef;
import com.dj.cihuai.listener.LeakListener;
import com.dj.cihuai.listener2.ListenerRegistry;

import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches objects that should go away (finished activities, destroyed fragments). An object still
 * reachable 30 s after it was watched is reported to the registered leak listeners.
 */
public class LeakWatcher {

    /** Everything being watched. */
    public static final CopyOnWriteArrayList<LeakedObjectRef> refs = new CopyOnWriteArrayList<>();

    /** Collected objects come through here. */
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    /** Keys of the objects not collected yet. */
    public final Set<String> keys = ConcurrentHashMap.newKeySet();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts watching obj; the check runs when the main thread is idle next. */
    public void watch(Object obj, String description) {
        if (obj == null) {
            return;
        }
        String key = UUID.randomUUID().toString();
        keys.add(key);
        LeakedObjectRef ref = new LeakedObjectRef(obj, key, description, queue);
        refs.add(ref);
        mainHandler.post(new PostScanTask(this, ref));
    }

    static void notifyLeak(LeakWatcher watcher, LeakedObjectRef ref) {
        for (LeakListener listener : ListenerRegistry.getInstance().listeners) {
            listener.onLeak(ref.description);
        }
    }
}
