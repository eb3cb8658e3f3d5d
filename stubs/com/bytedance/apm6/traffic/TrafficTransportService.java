// Stand-in for the ByteDance APM traffic-transport service (the SDK is not shipped): binding gives no binder.
package com.bytedance.apm6.traffic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrafficTransportService extends Service {
    /** A flag the app reads to load this class before binding. */
    public static int a;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
