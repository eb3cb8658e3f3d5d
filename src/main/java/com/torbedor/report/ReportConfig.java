package com.torbedor.report;

import com.dj.cihuai.report.ErrorReport;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.report.ReportField;

import java.util.HashMap;
import java.util.Map;

/**
 * Error reports of the app: a report is packed with its files (ReportBundle) and its fields are
 * sent to the log service of the app server.
 */
public class ReportConfig {

    private static final String TAG = "ReportConfig";

    /**
     * Base of the log service, ending with "/".
     */
    public static String getBaseUrl() {
        return URL.URL_BASE_PHP + "/";
    }

    /**
     * Reports an error of the scene with its fields (book_id, scene_reason, ...), off the main
     * thread.
     */
    public static void report(final ReportField field, final Map<String, String> params) {
        if (field == null) {
            return;
        }
        final Map<String, String> extras = new HashMap<>();
        if (params != null) {
            extras.putAll(params);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> built = new ErrorReport(field, extras).build();
                    if (built == null) {
                        return;
                    }
                    String body = Util.getUrledParamStr(built, "");
                    PluginRely.postUrlString(false, getBaseUrl() + "log_agent/report", null, null, body);
                } catch (Exception e) {
                    LOG.E(TAG, "report " + field + ": " + e);
                }
            }
        }, "ReportConfig").start();
    }
}
