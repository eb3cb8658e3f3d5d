// Stand-in for the Pangle mediation reward item (the SDK is not shipped).
package com.bytedance.sdk.openadsdk.mediation.custom;

import java.util.Map;

public interface MediationRewardItem {
    String getRewardName();
    float getAmount();
    boolean rewardVerify();
    Map<String, Object> getCustomData();
}
