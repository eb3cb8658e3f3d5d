/*
 * Filters crash reports for the multi-process WebView error and forwards only those to
 * TryCrashTrace as a "WebViewCrash" event, along with the process name, crash type and thread
 * name.
 */
package com.torbedor.iReader.monitor

import com.apm.insight.CrashType
import com.dj.cihuai.ciHBjiciHNji.DialogVisibilityHelper
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.tech.TryCrashTrace

object WebViewCrashReporter {

    private const val WEBVIEW_CRASH_SIGNATURE = "Using WebView from more than one process"

    @JvmStatic
    fun checkAndReport(crashType: CrashType?, crashLog: String?, t: Thread?) {
        if (crashLog.isNullOrBlank()) return
        // A case-insensitive substring match; a null or blank log, or any other crash, returns
        // without reporting.
        if (!crashLog.contains(WEBVIEW_CRASH_SIGNATURE, ignoreCase = true)) return

        try {
            val processName = DialogVisibilityHelper.getProcessName(
                IreaderApplication.getInstance()
            )
            val msg = "WebView multi-process crash detected in process: $processName, " +
                    "crashType : ${crashType?.name}, " +
                    "thread : ${t?.name}, " +
                    "crashLog : $crashLog"
            // Exceptions while building or sending the report are logged, so this call never
            // throws back into the crash path.
            TryCrashTrace("WebViewCrash", msg).report(false)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }
}
