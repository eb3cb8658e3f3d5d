/*
 * Imitates Android broadcasts inside the process: receivers register with an IntentFilter, and
 * sendBroadcast or sendOrderedBroadcast call onReceive directly on the sending thread with a null
 * Context. Registrations are keyed by WeakReference, so the map does not keep receivers alive.
 * Entries whose referent was collected are skipped when sending and purged on unregister. Each
 * compound operation locks mObservers, so a check-then-put or a delivery pass is not interleaved
 * with another registration change.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.crashcollect.CrashHandler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ActionObservable {
    /**
     * WeakReference does not override equals, so keys match only by reference identity. A receiver
     * cannot be looked up by wrapping it again, which is why lookups scan the key set.
     */
    protected final ConcurrentHashMap<WeakReference<ActionReceiver>, IntentFilter> mObservers = new ConcurrentHashMap<>();

    /**
     * Scans for a key whose referent is the same instance as receiver; the comparison is by
     * identity, not equals.
     */
    private boolean containsReceiver(ActionReceiver receiver) {
        Iterator localIterator = this.mObservers.keySet().iterator();

        Object localObject = null;
        do {
            if (!localIterator.hasNext()) {
                return false;
            }
            localObject = (WeakReference) localIterator.next();
        } while ((localObject == null) || (((WeakReference) localObject).get() != receiver));

        return true;
    }

    public void registerBroadcastReceiver(ActionReceiver paramObserver, IntentFilter paramIntentFilter) {
        if ((paramObserver == null) || (paramIntentFilter == null)) {
            throw new IllegalArgumentException("The observer is null.");
        }

        // The lock makes the duplicate check and the insert one step; a duplicate is reported to
        // CrashHandler.throwCustomCrash instead of being added a second time.
        synchronized (mObservers) {
            if (containsReceiver(paramObserver)) {
                IllegalStateException crash = new IllegalStateException("Observer " + paramObserver + " is already registered.");
                CrashHandler.throwCustomCrash("DJ_CRASH_", crash);
            } else {
                this.mObservers.put(new WeakReference<>(paramObserver), paramIntentFilter);
            }
        }

    }

    // 发送广播，没有先后顺序
    public void sendBroadcast(Intent paramIntent) {
        if (paramIntent == null) {
            throw new IllegalArgumentException(" intent 不能为null");
        }

        synchronized (mObservers) {
            Iterator<WeakReference<ActionReceiver>> localIterator = this.mObservers.keySet().iterator();

            while (localIterator.hasNext()) {

                WeakReference<ActionReceiver> weakActionReceiver = localIterator.next();
                if ((weakActionReceiver == null) || (weakActionReceiver.get() == null)) {
                    continue;
                }

                IntentFilter receiverIntentFilter = (IntentFilter) this.mObservers.get(weakActionReceiver);
                if (receiverIntentFilter.hasAction(paramIntent.getAction())) {
                    // Receivers run inside the lock on the caller's thread, so a slow onReceive
                    // delays other threads that register or send.
                    weakActionReceiver.get().onReceive(null, paramIntent);
                }
            }
        }
    }

    // 发送有序广播
    public boolean sendOrderedBroadcast(Intent paramIntent) {
        if (paramIntent == null) {
            throw new IllegalArgumentException(" intent 不能为null");
        }

        synchronized (mObservers) {
            boolean result = false;
            Iterator<WeakReference<ActionReceiver>> localIterator = this.mObservers.keySet().iterator();
            // Sorted by ActionReceiver.compareTo, so the loop below visits the highest filter
            // priority first.
            TreeSet<ActionReceiver> localTreeSet = new TreeSet<>();
            while (localIterator.hasNext()) {
                WeakReference<ActionReceiver> localWeakActionReceiver = localIterator.next();
                if ((localWeakActionReceiver == null) || (localWeakActionReceiver.get() == null)) {
                    continue;
                }

                IntentFilter localIntentFilter = (IntentFilter) this.mObservers.get(localWeakActionReceiver);
                if ((localIntentFilter == null) || (!localIntentFilter.hasAction(paramIntent.getAction()))) {
                    continue;
                }

                // The priority is copied from the registered filter on each send, before the
                // receiver is added to the sorted set.
                localWeakActionReceiver.get().mPriority = localIntentFilter.getPriority();
                localTreeSet.add(localWeakActionReceiver.get());
            }

            for (ActionReceiver cur : localTreeSet) {

                cur.onReceive(null, paramIntent);
                // An abort stops delivery to the remaining lower-priority receivers and makes the
                // method return true.
                if (cur.getAbortBroadcastImp()) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            this.mObservers.clear();
        }
    }

    // 注销广播接收者，同时清除已被回收的接收者
    public void unregisterBroadcastReceiver(ActionReceiver paramObserver) {
        if (paramObserver == null) {
            throw new IllegalArgumentException("The observer is null.");
        }

        synchronized (mObservers) {
            Iterator<WeakReference<ActionReceiver>> localIterator = this.mObservers.keySet().iterator();

            while (localIterator.hasNext()) {
                WeakReference<ActionReceiver> localWeakActionReceiver = localIterator.next();
                // Iterator.remove is supported by the ConcurrentHashMap key set view, so removal
                // during the scan is allowed.
                if ((localWeakActionReceiver != null) && (localWeakActionReceiver.get() != null) && (localWeakActionReceiver.get() != paramObserver)) {
                    continue;
                }

                localIterator.remove();
            }
        }
    }

    /**
     * Subclasses implement onReceive and may call abortBroadcastImp during an ordered send to stop
     * it.
     */
    public static abstract class ActionReceiver extends BroadcastReceiver implements Comparable<ActionReceiver> {
        private boolean mIsAbort;
        private int mPriority;

        public void abortBroadcastImp() {
            this.mIsAbort = true;
        }

        public boolean getAbortBroadcastImp() {
            return this.mIsAbort;
        }

        @Override
        public int compareTo(ActionReceiver actionReceiver) {
            if (this.mPriority > actionReceiver.mPriority) {
                return -1;
            } else if (this.mPriority == actionReceiver.mPriority) {
                return 0;
            } else {
                return 1;
            }
        }
    }

}
