/*
 * Base for trackers, with an enabled flag that enable and disable switch.
 */
package com.dj.cihuai.base;

import androidx.annotation.CallSuper;

public abstract class AbstractTracker {

    public boolean enabled = false;

    /**
     * Subclasses return true to report support.
     */
    public boolean isSupported() {
        return false;
    }

    @CallSuper
    public void enable(String scheduleType) {
        enabled = true;
    }

    @CallSuper
    public void disable() {
        enabled = false;
    }
}
