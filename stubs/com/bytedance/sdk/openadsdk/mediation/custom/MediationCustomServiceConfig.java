// Stand-in for the Pangle mediation custom-network slot config (the SDK is not shipped).
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomServiceConfig {
}
