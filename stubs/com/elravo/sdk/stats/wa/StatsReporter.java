// Stand-in for the stats reporter; it records locally, nothing is sent of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.stats.wa;

import com.elravo.sdk.service.AdServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class StatsReporter {
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void report(AdServiceLocator.AdContext context, String event, String arg1, String arg2) {
        sEvents.add(event);
    }
}
