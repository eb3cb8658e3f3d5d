/*
 * Ends the process when a debugger is attached or awaited and the installed package is not flagged
 * debuggable; debuggable builds are never stopped. Without an app context, the package counts as
 * not debuggable.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Process;

import com.torbedor.iReader.app.APP;

/**
 * 反调试：非调试包却被挂上调试器时结束进程
 */
public class DebuggerUtils {
    private static final String TAG = "DebuggerUtils";

    /** 安装包是否为调试包（android:debuggable） */
    private static boolean isDebugModel() {
        Context context = APP.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 当前进程是否正被调试 */
    private static boolean isBeingDebugged() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /** 不是调试包却处于可调试状态（挂了调试器），直接结束进程 */
    public static void checkDebuggableInNotDebugModel() {
        if (!isDebugModel() && isBeingDebugged()) {
            LOG.E(TAG, "debugger attached to a release build, exit");
            // killProcess on the own pid does not normally return; System.exit is a second way out
            // if it does.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
