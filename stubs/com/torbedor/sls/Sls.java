// Stand-in for the in-house technical-trace (SLS log) SDK; traces are kept in memory, nothing is sent.
package com.torbedor.sls;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Sls {
    public static final Sls INSTANCE = new Sls();

    private Context context;
    private final List<String> traces = new ArrayList<>();

    private Sls() {
    }

    public void initTechTrace(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }

    /** Keeps one trace line; used by the tech.* traces. */
    public synchronized void record(String trace) {
        traces.add(trace);
    }

    public synchronized List<String> getTraces() {
        return new ArrayList<>(traces);
    }
}
