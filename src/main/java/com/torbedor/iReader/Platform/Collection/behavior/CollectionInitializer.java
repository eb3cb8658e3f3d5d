/*
 * Runs setup once, guarded by a class lock. It binds BEvent to the context, creates a session id
 * if none is stored, starts the repair reporter's upload timer and sends privacy-dialog events
 * recorded earlier.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientDataUtil;
import com.torbedor.iReader.Platform.Collection.behavior.repair.CollectionConfig;

/**
 * 埋点组件初始化：用户同意隐私协议后才调用。绑定上下文、准备会话 id、建立补偿上报队列，
 * 并补报同意前记录下来的隐私弹窗事件。重复调用只做一次。
 */
public class CollectionInitializer {
    private static boolean sInitialized;
    private static RepairEventReporter sRepairReporter;

    public static void init(Context context) {
        synchronized (CollectionInitializer.class) {
            if (sInitialized) {
                return;
            }
            // The flag is set before the setup steps run, outside the lock. A second caller
            // therefore returns at once, and isInitialized reports true, while the first caller
            // may still be setting up.
            sInitialized = true;
        }
        BEvent.init(context);
        if (SPHelperTemp.getInstance().getString(CollectionConfig.KEY_SESSION_ID, "").length() == 0) {
            ClientDataUtil.generateSessionId(BEvent.getAppContext());
        }
        sRepairReporter = new RepairEventReporter();
        sRepairReporter.triggerUploadTimer();
        CollectionEventReporter.reportPrivacyDialogEvents();
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The repair reporter built by init, or null before init.
     */
    public static RepairEventReporter getRepairReporter() {
        return sRepairReporter;
    }
}
