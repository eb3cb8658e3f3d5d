// Stand-in for the trace SDK's ad-init trace; report() only records it locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

public class AdInitTrace {
    private final String adPlatform;
    private final String initType;

    public AdInitTrace(String adPlatform, String initType) {
        this.adPlatform = adPlatform;
        this.initType = initType;
    }

    public void report(boolean immediately) {
        Sls.INSTANCE.record("ad_init " + adPlatform + " " + initType);
    }
}
