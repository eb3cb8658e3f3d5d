// Stand-in for the trace SDK's wrong-ad-id trace; it keeps stacks per app id and records reports locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

import java.util.HashMap;
import java.util.Map;

public class CodeIdErrorTechTrace {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final Map<String, String> stackByAppId = new HashMap<>();

        private Companion() {
        }

        public synchronized String getStackTraceByAppId(String appId) {
            return stackByAppId.get(appId == null ? "" : appId);
        }

        public synchronized void putStackTraceByAppId(String appId, String stack) {
            stackByAppId.put(appId, stack);
        }

        public void reportTrace(String action, String code, String msg, String platform, String appId) {
            Sls.INSTANCE.record("code_id_error " + action + " " + code + " " + platform + " " + appId + " " + msg);
        }
    }
}
