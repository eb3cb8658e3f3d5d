package apm.sdk.core.log.impl;

import android.util.Log;

import com.torbedor.commonbusiness.techtrace.CustomErrorTechTrace;

/**
 * Reports the errors of the monitors' log as error traces (scene "apm"), with the stack when there is one.
 */
public class DialogVisibilityHelper {

    public static void report(String tag, String msg, Throwable tr) {
        String text = tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr);
        new CustomErrorTechTrace("apm", tag, text, 0).report(false);
    }
}
