/*
 * Sends error logs to the Android error log only in debug builds, and always passes them to
 * DialogVisibilityHelper.report.
 */
package apm.sdk.core.log.impl;

import android.util.Log;

public class ErrorLogger extends com.dj.cihuai.log.Logger.Delegate {
    @Override
    public void error(String tag, String msg) {
        if (com.dj.cihuai.debug.DebugFlags.isDebug()) {
            Log.e(tag, msg);
        }
        // Reporting runs even when debug is off; a null throwable marks the message-only form.
        DialogVisibilityHelper.report(tag, msg, null);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        if (com.dj.cihuai.debug.DebugFlags.isDebug()) {
            Log.e(tag, msg, tr);
        }
        DialogVisibilityHelper.report(tag, msg, tr);
    }
}
