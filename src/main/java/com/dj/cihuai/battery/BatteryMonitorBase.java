package com.dj.cihuai.battery;

import com.dj.cihuai.dispatch.EventDispatcher;
import com.dj.cihuai.event.EventRecord2;

/**
 * Base of the battery monitors: whether monitoring is on, whether the app is in the background
 * and whether to report there too; reports go to the event dispatcher.
 */
public abstract class BatteryMonitorBase {

    protected volatile boolean enabled = true;
    protected volatile boolean background;
    protected volatile boolean reportInBackground;

    /** Takes one sample and reports it when the state allows. */
    public abstract void reportBatteryTemperature();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onBackgroundChanged(boolean background) {
        this.background = background;
    }

    public void setReportInBackground(boolean reportInBackground) {
        this.reportInBackground = reportInBackground;
    }

    protected void submitRecord(EventRecord2 record) {
        EventDispatcher.getInstance().dispatch(record);
    }
}
