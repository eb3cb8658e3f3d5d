/*
 * Holds an Activity and, when run, logs it under the OceanEngineHelper tag and passes it to
 * BDConvert.sendLaunchEvent. The activity stays referenced until the task is run or dropped.
 */
package com.torbedor.iReader.delivery;

import android.app.Activity;

import com.bytedance.ads.convert.BDConvert;
import com.torbedor.iReader.tools.LOG;

/**
 * 激活事件：posted to the UI thread by OceanEngineHelper.sendLaunchEvent.
 */
class LaunchEventTask implements Runnable {
    private final Activity activity;

    LaunchEventTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LOG.E("OceanEngineHelper", "sendLaunchEvent : " + activity);
        BDConvert.sendLaunchEvent(activity);
    }
}
