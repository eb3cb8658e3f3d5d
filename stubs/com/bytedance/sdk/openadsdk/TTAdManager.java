// Stand-in for the Pangle (CSJ) ad manager (the SDK is not shipped; no ad is ever filled).
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {
}
