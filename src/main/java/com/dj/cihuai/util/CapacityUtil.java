/*
 * Estimates the full battery capacity in mAh by scaling the current charge counter up to 100
 * percent; any failure or unusable reading gives 0.
 */
package com.dj.cihuai.util;

import android.content.Context;
import android.os.BatteryManager;

import com.torbedor.iReader.app.APP;

/**
 * The battery's capacity in mAh (from the charge counter and the level); 0 when unknown.
 */
public class CapacityUtil {

    public static int getBatteryCapacity() {
        try {
            BatteryManager bm = (BatteryManager) APP.getAppContext().getSystemService(Context.BATTERY_SERVICE);
            if (bm == null) {
                return 0;
            }
            int chargeMicroAh = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // A zero or negative value is taken as unknown, and this also keeps percent from being
            // a divisor of 0.
            if (chargeMicroAh <= 0 || percent <= 0) {
                return 0;
            }
            // The long math avoids overflow: 2,000,000 µAh at 50 percent gives 2000 * 100 / 50 =
            // 4000 mAh.
            return (int) (chargeMicroAh / 1000L * 100 / percent);
        } catch (Exception e) {
            return 0;
        }
    }
}
