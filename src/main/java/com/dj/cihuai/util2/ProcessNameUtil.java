/*
 * Finds the current process's name by trying three sources in turn and caching the first non-empty
 * answer in a static field. Application.getProcessName is used on API 28 and above. Otherwise the
 * name is read from /proc/<pid>/cmdline, and failing that it is looked up among the
 * ActivityManager's running processes by pid. The helpers isMainProcess and isCurrentProcess
 * compare that name with a given one.
 */
package com.dj.cihuai.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class ProcessNameUtil {

    private static String cachedProcessName;

    /**
     * 获取当前进程名，第一次获取成功后将会缓存结果
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {//有缓存则直接返回
            return cachedProcessName;
        }

        // The order runs from cheapest to costliest. Only a non-empty result is cached, so a miss
        // from every source is retried on the next call.
        String name = getProcessNameApi28();
        if (!TextUtils.isEmpty(name)) {
            cachedProcessName = name;
            return name;
        }
        name = getProcessNameFromCmdline();
        if (!TextUtils.isEmpty(name)) {
            cachedProcessName = name;
            return name;
        }

        name = getProcessNameFromActivityManager(context);
        if (!TextUtils.isEmpty(name)) {
            cachedProcessName = name;
            return name;
        }
        // Reached only when all three sources failed, so this returns the empty or null cached
        // value.
        return cachedProcessName;
    }

    /**
     * 当前Android9.0以上，通过API获取进程名
     */
    private static String getProcessNameApi28() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Application.getProcessName()获取当前进程名
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * 遍历进程管理器以获取当前PID的进程名
     */
    private static String getProcessNameFromActivityManager(Context context) {
        // Needs a Context to get the ActivityManager; this is the only source that uses the
        // context argument.
        if (context == null)
            return null;
        int pid = android.os.Process.myPid();
        //通过进程管理器，获得进程的信息
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfoList.iterator();
        // Null entries are skipped. The first entry whose pid equals this process's pid supplies
        // the name, and no match gives null.
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = iterator.next();
            if (appProcessInfo == null) {
                continue;
            }
            if (appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }
        return null;
    }

    /**
     * 读取/proc/[pid]/cmdline查询当前进程的进程名
     */
    private static String getProcessNameFromCmdline() {
        String cmdLine = "/proc/" + android.os.Process.myPid() + "/cmdline";
        FileInputStream stream = null;
        int len = 0;
        // At most 1024 bytes are read in a single read call; a longer command line is cut off.
        byte[] buffer = new byte[1024];
        String result = null;
        try {
            stream = new FileInputStream(cmdLine);
            len = stream.read(buffer);
        } catch (Exception e) {
            // A missing file or read error is treated as an empty read, so the method returns
            // null.
            len = 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        if (len > 0) {
            // trim removes leading and trailing characters at or below space, which includes
            // trailing NUL bytes from the cmdline file.
            result = new String(buffer, 0, len).trim();
            return result;
        }
        return result;
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name. The context must be
        // non-null here.
        return isCurrentProcess(context, context.getPackageName());
    }

    /**
     * 检查当前进程是否和参数匹配
     */
    public static boolean isCurrentProcess(Context context, String processName) {
        String currentProcessName = getProcessName(context);
        // The comparison ignores case. A null processName always gives false, as does an
        // unresolved current name.
        return processName != null && processName.equalsIgnoreCase(currentProcessName);
    }

}
