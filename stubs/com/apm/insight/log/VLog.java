// Stand-in for the APM SDK's file log: there is no log instance in the host, so callers skip logging.
package com.apm.insight.log;

public class VLog {
    public static ILog getInstance(String name) {
        return null;
    }
}
