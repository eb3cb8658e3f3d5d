package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.UUID;

/**
 * Ids of the app's own push channel (the MQTT connection).
 */
public class PushUtil {

    private static final String KEY_CID = "push_long_connection_cid";

    /**
     * The client id of this install on the long connection: made once, then kept.
     */
    public static synchronized String getYunbaCid() {
        String cid = SPHelper.getInstance().getString(KEY_CID, "");
        if (TextUtils.isEmpty(cid)) {
            cid = "dj_" + UUID.randomUUID().toString().replace("-", "");
            SPHelper.getInstance().setString(KEY_CID, cid);
        }
        return cid;
    }
}
