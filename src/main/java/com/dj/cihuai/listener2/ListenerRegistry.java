/*
 * Holds a single, lazily created set of LeakListener instances shared across the process.
 */
package com.dj.cihuai.listener2;

import com.dj.cihuai.listener.LeakListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerRegistry {
    public CopyOnWriteArraySet<LeakListener> listeners = new CopyOnWriteArraySet<>();


    public volatile static ListenerRegistry instance;

    public static ListenerRegistry getInstance() {
        // Double-checked locking on a volatile field means only one instance is built, and other
        // threads see it fully constructed.
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }

            }

        }

        return instance;
    }

}
