// Stand-in for the ByteDance APM SDK's internal delegate, reached as ApmDelegate.g.a.c() (the SDK is not shipped).
package com.bytedance.apm.internal;

public class ApmDelegate {
    public static final Holder g = new Holder();

    public static class Holder {
        public final ApmDelegate a = new ApmDelegate();
    }

    /** Starts the delegate: nothing to start here. */
    public boolean c() {
        return false;
    }
}
