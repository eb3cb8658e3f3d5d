/*
 * Builds and submits a "temperature" event holding battery temperature, total capacity and charge
 * percent, tagged with the top activity and whether the app is in front. The gate uses the
 * enabled, background and reportInBackground flags inherited from BatteryMonitorBase and is
 * checked on the calling thread. The JSON is built on BackgroundExecutor. Any exception there is
 * swallowed, so a failed report is simply dropped.
 */
package com.dj.cihuai.battery;

import android.text.TextUtils;

import battery.monitor.stats.info.BatteryInfo;

import com.bytedance.apm.core.ActivityLifeObserver;
import com.dj.cihuai.common.thread.executor.BackgroundExecutor;
import com.dj.cihuai.event.EventRecord2;
import com.dj.cihuai.log.LogUtils;
import com.dj.cihuai.util.CapacityUtil;

import org.json.JSONObject;

public class BatteryTemperatureReporter extends BatteryMonitorBase {

    /**
     * Initialises the shared BatteryInfo instance before any report reads its temperature or
     * charge fields.
     */
    public BatteryTemperatureReporter() {
        BatteryInfo.getInstance().init();
    }

    @Override
    public void reportBatteryTemperature() {
        // Report only while in the foreground, unless background reporting is allowed
        if (enabled && (!background || reportInBackground)) {
            String curActivity = ActivityLifeObserver.getInstance().getTopActivityClassName();
            // Read on the caller's thread before posting; an empty or null class name becomes the
            // text "null".
            final String sceneName = TextUtils.isEmpty(curActivity) ? "null" : curActivity;

            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject metric = new JSONObject();
                        BatteryInfo batteryInfo = BatteryInfo.Holder.INSTANCE;
                        metric.put("battery_temperature", batteryInfo.batteryTemperature);
                        metric.put("capacity_all", CapacityUtil.getBatteryCapacity());
                        metric.put("capacity_pct", batteryInfo.capacityPercent);

                        JSONObject extra = new JSONObject();
                        extra.put("scene", sceneName);
                        // Re-reads background when the task runs, so it may differ from the value
                        // checked at the gate.
                        extra.put("is_front", !BatteryTemperatureReporter.this.background);

                        EventRecord2 record = new EventRecord2("temperature", "", "", false, metric, extra, null);
                        BatteryTemperatureReporter.this.submitRecord(record);
                        LogUtils.joinAll(new String[]{"temperature"});
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }
}
