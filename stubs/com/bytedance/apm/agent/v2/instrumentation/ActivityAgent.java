// Stand-in for the APM SDK's activity lifecycle tracer; it keeps the last trace point and sends nothing.
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {
    private static volatile String sLastTrace;

    public static void onTrace(String activityName, String method, boolean isStart) {
        sLastTrace = activityName + "#" + method + (isStart ? ":start" : ":end");
    }

    public static String getLastTrace() {
        return sLastTrace;
    }
}
