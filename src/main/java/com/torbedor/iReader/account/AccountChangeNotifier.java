/*
 * Keeps one shared list of weakly held account-change listeners and delivers "before change" and
 * "after change" events to them. Registering and unregistering edit the list under a single lock.
 * Each notify call posts a Runnable to the handler from APP.getCurrHandler(). That Runnable copies
 * the list under the lock, then calls each listener that is still reachable, so listeners run on
 * that handler's thread and can register or unregister while events are delivered without changing
 * the loop in progress. notifyAfterChange also sets the switch-user flag and resets
 * NewUserReadUtil.isCompleteNewUserReadTask before listeners run.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.read.NewUserReadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountChangeNotifier {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AccountChangeNotifier instance = new AccountChangeNotifier();

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    private Object lock = new Object();
    /**
     * Weak references mean registering does not keep a listener alive; entries whose listener has
     * been collected stay in the list until unregisterCallback sweeps them out.
     */
    private List<WeakReference<IAccountChangeCallback>> callbacks = new ArrayList<WeakReference<IAccountChangeCallback>>();

    /**
     * ArrayList.toArray returns a new array, so the loop works on a snapshot; null means no
     * entries at all.
     */
    private Object[] copyCallbacks() {
        synchronized (lock) {
            if (callbacks.size() > 0) {
                return callbacks.toArray();
            }
        }
        return null;
    }

    /**
     * Compares by identity, not equals; the caller must already hold lock.
     */
    private boolean containsCallback(IAccountChangeCallback callback) {
        for (WeakReference<IAccountChangeCallback> ref : callbacks) {
            if (ref != null && ref.get() == callback) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null listener is ignored, and registering the same instance twice adds only one entry.
     */
    public void registerCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            if (!containsCallback(callback)) {
                callbacks.add(new WeakReference<IAccountChangeCallback>(callback));
            }
        }
    }

    /**
     * With no entries this returns before setting the switch-user flag, so the flag is left
     * unchanged in that case.
     */
    public void notifyAfterChange(final String oldUserName, final String newUserName) {
        if (callbacks.size() == 0) {
            return;
        }
        APP.setSwitchUser(true);
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                // Reset on the handler thread before any listener runs, so every listener sees
                // false.
                NewUserReadUtil.isCompleteNewUserReadTask = false;
                Object[] arr = copyCallbacks();
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        Object obj = arr[i];
                        if (obj != null) {
                            WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) obj;
                            if (ref != null && ref.get() != null) {
                                ref.get().onAfterAccountChange(oldUserName, newUserName);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks backward so remove(i) never shifts an index still to be visited; cleared references
     * are dropped too. Example: [A, cleared, B] with B removed deletes index 2, then index 1,
     * leaving [A].
     */
    public void unregisterCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                WeakReference<IAccountChangeCallback> ref = callbacks.get(i);
                if (ref == null || ref.get() == null || ref.get() == callback) {
                    callbacks.remove(i);
                }
            }
        }
    }

    /**
     * Same delivery path as notifyAfterChange but touches no app flags.
     */
    public void notifyBeforeChange(final String oldUserName, final String newUserName) {
        if (callbacks.size() == 0) {
            return;
        }

        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object[] arr = copyCallbacks();
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        Object obj = arr[i];
                        if (obj != null) {
                            WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) obj;
                            if (ref != null && ref.get() != null) {
                                ref.get().onBeforeAccountChange(oldUserName, newUserName);
                            }
                        }
                    }
                }
            }
        });
    }


    public void clearCallbacks() {
        synchronized (lock) {
            if (callbacks != null) {
                callbacks.clear();
            }
        }
    }
}
