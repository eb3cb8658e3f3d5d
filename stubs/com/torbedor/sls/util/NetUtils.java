// Stand-in for the trace SDK's network helper that decides which HTTP results are worth a trace.
package com.torbedor.sls.util;

public final class NetUtils {
    public static final NetUtils INSTANCE = new NetUtils();

    private NetUtils() {
    }

    /** A reply that is an HTML page rather than data was put there by a proxy or portal, not by the server. */
    public boolean isIntercept(String response) {
        if (response == null) {
            return false;
        }
        String body = response.trim();
        return body.startsWith("<");
    }

    /** Only error events (type 0) are traced. */
    public boolean isReportHttpEventOnError(int eventType, String msg) {
        return eventType == 0;
    }
}
