package com.dj.cihuai.leakref;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A watched object: enqueued when the object is collected. key identifies it in the watcher,
 * reference reads the object without touching the queue, timestamp is when watching began.
 */
public class LeakedObjectRef extends WeakReference<Object> {

    public final String key;
    public final String description;
    public final WeakReference<Object> reference;
    public final long timestamp;

    public LeakedObjectRef(Object referent, String key, String description, ReferenceQueue<Object> queue) {
        super(referent, queue);
        this.key = key;
        this.description = description;
        this.reference = new WeakReference<>(referent);
        this.timestamp = System.currentTimeMillis();
    }
}
