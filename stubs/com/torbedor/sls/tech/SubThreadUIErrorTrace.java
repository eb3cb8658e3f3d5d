// Stand-in for the trace SDK's "UI touched off the main thread" trace; report() only records it locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

public class SubThreadUIErrorTrace {
    private final String stack;
    private final String adType;
    private final String adVersion;

    public SubThreadUIErrorTrace(String stack, String adType, String adVersion) {
        this.stack = stack;
        this.adType = adType;
        this.adVersion = adVersion;
    }

    public void report(boolean immediately) {
        Sls.INSTANCE.record("sub_thread_ui " + adType + " " + adVersion + " " + stack);
    }
}
