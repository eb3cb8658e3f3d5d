/*
 * Static helpers that forward error reports and tags to one shared MonitorCrash, and pass crash
 * reports to AdPluginCrashHandle. Until setMonitor supplies a monitor, custom errors and the
 * user-name tag are silently dropped, while reportCrash does not depend on it.
 */
package com.torbedor.iReader.crashcollect;

import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;

public class CrashReportHelper {

    private static MonitorCrash monitor;

    public static void reportCrash(CrashType type, String stacktrace, Thread thread) {
        AdPluginCrashHandle.Companion.handleCrash(type, stacktrace, thread);
    }

    public static void reportError(String errorType, String errMsg) {
        // Building the Exception here gives the report a stack trace that starts inside this
        // helper, with the error type as its message.
        CrashReportHelper.reportCustomError(errorType, errMsg, new Exception(errorType), null);
    }

    public static void reportCustomError(String errType, String msg, Throwable exception, HashMap<String, String> customTags) {
        // Reading the field once means the null check and the call use the same reference.
        MonitorCrash current = CrashReportHelper.monitor;
        if (current != null) {
            current.reportCustomErr(errType, msg, exception, customTags);
        }
    }

    public static void addUserNameTag() {
        MonitorCrash current = CrashReportHelper.monitor;
        if (current != null) {
            current.addTags("User_Name", APP.getUserName());
        }
    }

    public static void reportErrorWithTags(String errType, String msg, HashMap<String, String> customTags) {
        CrashReportHelper.reportCustomError(errType, msg, new Exception(errType), customTags);
    }

    public static void setMonitor(MonitorCrash monitor) {
        CrashReportHelper.monitor = monitor;
    }
}
