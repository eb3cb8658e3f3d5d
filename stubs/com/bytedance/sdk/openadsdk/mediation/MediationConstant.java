// Stand-in for the Pangle mediation constants (the SDK is not shipped).
package com.bytedance.sdk.openadsdk.mediation;

public class MediationConstant {
    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
