/*
 * Runs one pass over a LeakWatcher. It first drains the watcher's queue and drops each polled key,
 * then checks every tracked ref. A ref whose key is gone is released. A ref whose referent is
 * still live keeps waiting. A ref that is cleared but still keyed after more than 30 s is reported
 * through notifyLeak.
 */
package com.dj.cihuai.leak;

import com.dj.cihuai.apm.task.AppState;
import com.dj.cihuai.leakref.LeakedObjectRef;
import com.dj.cihuai.log.LogUtils;

import java.util.Iterator;

public class LeakScanTask implements Runnable {
    public final LeakWatcher watcher;

    public LeakScanTask(LeakWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            LeakWatcher value = watcher;
            LeakedObjectRef next;

            // Each ref taken from the queue loses its key, so the loop below treats it as
            // released.
            while ((next = (LeakedObjectRef) value.queue.poll()) != null) {
                value.keys.remove(next.key);
            }

            Iterator<LeakedObjectRef> iterator = LeakWatcher.refs.iterator();

            while (iterator.hasNext()) {
                LeakedObjectRef ref = iterator.next();
                // A missing key means the object was released, so the ref stops being tracked.
                if (!watcher.keys.contains(ref.key)) {
                    if (AppState.isDebugMode()) {
                        String message = "No Leak:" + ref.description;
                        LogUtils.joinAll(new String[]{message});
                    }
                    LeakWatcher.refs.remove(ref);
                } else if (ref.reference.get() != null) {
                    if (AppState.isDebugMode()) {
                        String message = "Wait gc:" + ref.description;
                        LogUtils.joinAll(new String[]{message});
                    }
                } else if (System.currentTimeMillis() - ref.timestamp > 30000L) {
                    // Collected reference still tracked after 30 s: report as leak
                    watcher.keys.remove(ref.key);
                    // The key and the ref are dropped before notifyLeak, so a later pass cannot
                    // report the same ref twice. For example, timestamp 10000 and now 45000 gives
                    // 35000 > 30000, so the ref is reported. Now 40000 gives exactly 30000, so the
                    // ref is still waiting.
                    LeakWatcher.refs.remove(ref);
                    LeakWatcher.notifyLeak(watcher, ref);
                } else if (AppState.isDebugMode()) {
                    String message = "Wait timeout:" + ref.description;
                    LogUtils.joinAll(new String[]{message});
                }
            }

        } catch (Exception e) {
            // Any exception ends this pass early, and refs not yet visited wait for the next run.
            e.printStackTrace();
        }
    }
}
