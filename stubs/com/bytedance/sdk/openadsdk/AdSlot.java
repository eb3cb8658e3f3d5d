// Stand-in for the Pangle (CSJ) ad request slot (the SDK is not shipped; it only travels to the app's loaders).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
}
