// Stand-in for the TapTap ad SDK's report uploader (the SDK is not shipped): nothing leaves this machine, so no upload succeeds.
package com.tapsdk.tapad.internal.report.upload;

import java.util.Map;

public class ReportUploader {
    private static final ReportUploader sInstance = new ReportUploader();

    public static ReportUploader getInstance() {
        return sInstance;
    }

    public boolean upload(Map<String, String> params) {
        return false;
    }
}
