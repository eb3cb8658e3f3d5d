/*
 * Application subclass that records the attach time and keeps itself as a static instance. It
 * decides whether it runs in the main process, hands setup to APP.init, and registers the
 * lifecycle manager. It also offers a main-thread handler, a helper to run code on the UI thread,
 * and static timing fields for opening a book.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * 应用入口：保存全局实例、主线程 Handler、启动和打开书籍的计时点。
 * 各 SDK 不在这里初始化，由 WelcomeActivity 的启动链调用 APP 的 init* 系列完成。
 */
public class IreaderApplication extends Application {

    private static IreaderApplication sInstance;

    /** 当前是否主进程 */
    public static boolean isMainProcess = true;

    /** 冷启动标记，WelcomeActivity 处理完冷启动后清掉 */
    public static boolean isAppCoolBoot = true;

    /** 打开书籍的各计时点（毫秒） */
    public static long GET_CHAPTER_TIME = 0;
    private static long sOpenBookTime = 0;
    private static long sEngineSucessTime = 0;
    private static long sReportTime = 0;

    private static long sApplicationAttachTime = 0;

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mOriginContext;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Captured before super.attachBaseContext and copied into APP.attachApplicationTime.
        sApplicationAttachTime = System.currentTimeMillis();
        APP.attachApplicationTime = sApplicationAttachTime;
        super.attachBaseContext(base);
        // Set here already, so code running before onCreate can reach the instance; onCreate sets
        // it again.
        sInstance = this;
        mOriginContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // A process whose name differs from the package name, for example the package plus
        // ":remote", is not the main process.
        isMainProcess = TextUtils.equals(getProcessNameCompat(), getPackageName());
        APP.init(this);
        registerActivityLifecycleCallbacks(ApplicationLifeManager.getInstance());
    }

    private String getProcessNameCompat() {
        // API 28 gives the name directly. Otherwise the running process list is searched for this
        // pid, and when nothing matches, the package name is returned, so the process counts as
        // main.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return getPackageName();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Runs at once on the main thread, and otherwise posts to the end of the main queue, so
        // the call returns before the runnable runs.
        if (isUIThread(Thread.currentThread())) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public static boolean isUIThread(Thread thread) {
        return thread == Looper.getMainLooper().getThread();
    }

    /** 应用的 Context（插件合并后的资源也从这里取） */
    public Context getAppContext() {
        return this;
    }

    /** attachBaseContext 传入的原始 Context */
    public Context getOriginAppContext() {
        // Falls back to getBaseContext when attachBaseContext has not stored a context.
        return mOriginContext != null ? mOriginContext : getBaseContext();
    }

    public static long getApplicationAttachTime() {
        return sApplicationAttachTime;
    }

    public static long getChapterTime() {
        return GET_CHAPTER_TIME;
    }

    public static long getOpenBookTime() {
        return sOpenBookTime;
    }

    public static long getEngineSucessTime() {
        return sEngineSucessTime;
    }

    public static long getReportTime() {
        return sReportTime;
    }
}
