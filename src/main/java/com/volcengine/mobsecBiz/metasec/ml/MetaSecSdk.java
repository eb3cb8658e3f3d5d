/*
 * Static entry points for the MetaSec layer. The start, stop and version calls pass a numeric code
 * to pgla.a, while createDelegate, initialize and registerApp forward to static q0 methods. Those
 * last three are synchronized on the class, so they never run at the same time as one another.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import android.content.Context;

import com.volcengine.mobsecBiz.matrix.pgla;

import ms.bz.bd.c.Pgl.p0;
import ms.bz.bd.c.Pgl.pblz;
import ms.bz.bd.c.Pgl.q0;

public final class MetaSecSdk {

    // ==========================================
    // region main
    // ==========================================

    // 以下方法按编号分发到 SDK 内部实现
    public static String getSdkVersion() {
        int primaryFlag = q0.ciHchNjiNjiNN45;
        int secondaryFlag = pblz.ciHchNciH45;
        return (String) pgla.a(67108867, 0, 0L, null, null);
    }

    public static void startService() {
        int primaryFlag = q0.ciHchNjiNjiNN45;
        int secondaryFlag = pblz.ciHchNciH45;
        pgla.a(67108868, 0, 0L, null, null);
    }

    public static void stopService() {
        int primaryFlag = q0.ciHchNjiNjiNN45;
        int secondaryFlag = pblz.ciHchNciH45;
        pgla.a(67108869, 0, 0L, null, null);
    }

    private MetaSecSdk() { /* 仅限工具类的方法 */ }

    /**
     * Returns null when q0.ciHchNjiNjiNN45 gives no p0 for the group, so callers must check before
     * using the delegate.
     */
    public synchronized static MetaSecDelegate createDelegate(String groupID) {
        p0 delegate = q0.ciHchNjiNjiNN45(groupID);
        return delegate != null ? new MetaSecDelegate(delegate) : null;
    }

    /**
     * Expects a config produced by MetaSecConfig.Builder.build(); a null config throws
     * NullPointerException before q0 is reached.
     */
    public synchronized static boolean initialize(Context context, MetaSecConfig config) {
        return q0.ciHchNjiNchNN45(context, config.getConfig());
    }

    public synchronized static void registerApp(String appID) {
        q0.ciHchNciH45(appID);
    }

    // endregion

}
