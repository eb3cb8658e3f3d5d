// Stand-in for the TapTap ad SDK's config (the SDK is not shipped).
package com.tapsdk.tapad;

public class TapAdConfig {
    public long mMediaId;
    public String mMediaName;
    public String mMediaKey;
}
