// Stand-in for the trace SDK's caught-crash trace; report() only records it locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

public class TryCrashTrace {
    private final String type;
    private final String msg;

    public TryCrashTrace(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public void report(boolean immediately) {
        Sls.INSTANCE.record("try_crash " + type + " " + msg);
    }
}
