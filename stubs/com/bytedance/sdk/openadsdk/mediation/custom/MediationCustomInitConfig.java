// Stand-in for the Pangle mediation custom-network init config (the SDK is not shipped).
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomInitConfig {
}
