/*
 * Receives Huawei push token updates and hands each non-empty token, wrapped in a HuaweiPushAgent,
 * to the MultiPushAgent singleton.
 */
package com.torbedor.iReader.thirdplatform.push.service;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.torbedor.iReader.thirdplatform.push.HuaweiPushAgent;
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent;

/**
 * 华为
 */
@SuppressWarnings("NullableProblems")
public class SubHmsMessageService extends HmsMessageService {
    private static final String TAG = "push_" + SubHmsMessageService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Null or empty tokens are skipped, so no agent is set for them.
        if (!TextUtils.isEmpty(token)) {
            MultiPushAgent.getInstance().setPushAgent(new HuaweiPushAgent(token));
        }
    }
}
