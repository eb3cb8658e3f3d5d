// Stand-in for the ByteDance APM SDK's process helper (the SDK is not shipped).
package com.bytedance.apm.common.utility;

import android.app.Application;

public class ToolUtils {
    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
