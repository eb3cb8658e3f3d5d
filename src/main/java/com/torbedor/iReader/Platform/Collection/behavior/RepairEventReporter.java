/*
 * Sets up a compensation (repair) event queue and posts events to it. The constructor picks a
 * cache directory under external storage, or the internal cache if that throws, creates it and
 * then runs initRepair. initRepair builds an EventConfig with scene 5 and registers both the
 * config and a RealTimeRepairManager with BEvent. The post methods then queue RepairEvents through
 * BEvent.post, and triggerUploadTimer starts uploads for the same config.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.dj.cihuai.topic.EventTopics;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeRepairManager;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairUploadListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.Map;

public class RepairEventReporter {
    /**
     * Assigned only in initRepair, which runs only when a log path was found.
     */
    private RealTimeRepairManager repairManager;
    private EventConfig config;
    private String logPath;//补偿组件 路径
    private static final String repairDirName = ".mob_analysis_rtime_repair";

    public RepairEventReporter() {
        try {
            // Any Throwable from the external cache lookup makes the code fall back to the
            // internal cache directory.
            logPath = BEvent.getAppContext().getExternalCacheDir() + File.separator + repairDirName;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                logPath = BEvent.getAppContext().getCacheDir() + File.separator + repairDirName;
            } catch (Exception ex) {
                ex.printStackTrace();
                // If both lookups fail, the constructor returns before creating the directory or
                // calling initRepair, so config and repairManager stay unset.
                return;
            }
        }
        FILE.createDir(logPath);
        initRepair();
    }

    private void initRepair() {
        config = new EventConfig.Builder()
                .setLogPath(logPath)//补偿组件 路径
                .setCacheSize(0)//最大存储条数
                .setDelayTime(0L)//延迟上报时间
                .setTopic(EventTopics.REALTIME_REPAIR)//上报主题
                .setScene(5)//数字场景码
                .setUploadListener(new RepairUploadListener() {
                    @Override
                    public boolean onSuccess() {
                        LOG.d("realtime2 initParams UploadListener onSuccess");
                        // Returns true on success and false on failure, and logs each outcome.
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        LOG.d("realtime2 initParams UploadListener onFail");
                        return false;
                    }
                })//上报监听
                .build();
        repairManager = new RealTimeRepairManager(config);
        LOG.d("realtime2 RealTimeRepairManager mEventQueue: " + repairManager + " mConfig: " + config + " mLogPath: " + logPath);
        // The same config object is registered as the queue's key and added to the config list,
        // and triggerUploadTimer later passes that object again.
        BEvent.addEventQueue(config, repairManager);
        BEvent.addConfigs(config);
    }

    public void postRepairEvent(String sceneTag, String code) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                String eventId = "";
                // The event id is empty and scene 5 matches the scene set in the config.
                RepairEvent repairEvent = new RepairEvent(eventId, 5, sceneTag, code);
                repairManager.addEvent(repairEvent);
            }
        });
    }

    public void postRepairEventWithParams(String sceneTag, Map<String, String> params) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                String eventId = "";
                // Same as postRepairEvent, but it carries a parameter map instead of a code
                // string.
                RepairEvent repairEvent = new RepairEvent(eventId, 5, sceneTag, params);
                repairManager.addEvent(repairEvent);
            }
        });
    }

    public void triggerUploadTimer() {
        BEvent.trigUploadTimer(0, 1, config);
    }
}
