/*
 * Static logging front over android.util.Log. Each level method turns its message into text and
 * writes it to logcat, using a default tag when the tag given is null or empty; the APM_ variants
 * put "APM_" in front of the tag. time() keeps one timestamp shared by every caller and prints the
 * milliseconds since the previous call. enableErrMonitor installs a process-wide
 * uncaught-exception handler. That handler appends the crash to a text file in the app's files
 * directory through log2File, then hands the exception to whatever handler was installed before.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志，薄封装 android.util.Log
 */
public class LOG {
    private static final String DEFAULT_TAG = "iReader";

    /** 性能/埋点日志的标签 */
    public static final String APM_TAG = "APM";
    public static final String APM_SCREEN_TAG = "APM_SCREEN";
    public static final String DJ_APM_TAG = "DJ_APM";
    public static final String DJ_APM_READ_DURATION = "DJ_APM_READ_DURATION";
    public static final String DJ_APM_TTS = "DJ_APM_TTS";
    public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";
    public static final String DJ_APM_INIT_SDK = "DJ_APM_INIT_SDK";

    private static final String LOG_FILE = "log2file.txt";

    private static volatile boolean sErrMonitor = false;
    private static long sLastTime = 0;

    /**
     * A Throwable becomes its full stack-trace text. Anything else, null included, goes through
     * String.valueOf, so a null message logs as "null".
     */
    private static String str(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    /**
     * A null or empty tag is replaced by DEFAULT_TAG, so Log never receives an empty tag.
     */
    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    public static void D(Object msg) {
        Log.d(DEFAULT_TAG, str(msg));
    }

    public static void D(String tag, Object msg) {
        Log.d(tag(tag), str(msg));
    }

    public static void I(Object msg) {
        Log.i(DEFAULT_TAG, str(msg));
    }

    public static void I(String tag, Object msg) {
        Log.i(tag(tag), str(msg));
    }

    public static void W(Object msg) {
        Log.w(DEFAULT_TAG, str(msg));
    }

    public static void W(String tag, Object msg) {
        Log.w(tag(tag), str(msg));
    }

    public static void E(Object msg) {
        Log.e(DEFAULT_TAG, str(msg));
    }

    public static void E(String tag, Object msg) {
        Log.e(tag(tag), str(msg));
    }

    /**
     * The Throwable is passed to Log.e directly, so logcat appends its stack trace after msg.
     */
    public static void E(String tag, String msg, Throwable e) {
        Log.e(tag(tag), msg, e);
    }

    public static void v(Object msg) {
        Log.v(DEFAULT_TAG, str(msg));
    }

    public static void d(Object msg) {
        Log.d(DEFAULT_TAG, str(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag(tag), str(msg));
    }

    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, str(msg));
    }

    public static void e(String msg, Throwable e) {
        Log.e(DEFAULT_TAG, msg, e);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag(tag), str(msg));
    }

    public static void APM_D(String tag, Object msg) {
        // The tag becomes "APM_" plus the caller's tag. APM_D("net", x) logs under "APM_net", and
        // an empty tag gives "APM_iReader".
        Log.d(APM_TAG + "_" + tag(tag), str(msg));
    }

    public static void APM_I(String tag, Object msg) {
        Log.i(APM_TAG + "_" + tag(tag), str(msg));
    }

    public static void APM_W(String tag, Object msg) {
        Log.w(APM_TAG + "_" + tag(tag), str(msg));
    }

    public static void APM_E(String tag, Object msg) {
        Log.e(APM_TAG + "_" + tag(tag), str(msg));
    }

    /** 打点计时：打印距上一次打点的毫秒数 */
    public static void time(String msg) {
        // sLastTime is one static value for all callers, so the interval is measured from
        // whichever time() call ran last. The very first call prints 0ms. elapsedRealtime is not
        // affected by changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        long last = sLastTime;
        sLastTime = now;
        Log.d("time", msg + " : " + (last == 0 ? 0 : now - last) + "ms");
    }

    /** 打开错误监控：未捕获的异常先写入日志文件 */
    public static void enableErrMonitor() {
        // A repeated call returns here, so the handler is not wrapped around itself a second time.
        if (sErrMonitor) {
            return;
        }
        sErrMonitor = true;
        // The previous default handler is captured before the new one replaces it. It is called
        // after the file write, so existing crash handling still runs; if there was none, nothing
        // runs after the write.
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The thread's name goes on its own line above the stack trace.
                log2File(t.getName() + "\n" + Log.getStackTraceString(e));
                if (old != null) {
                    old.uncaughtException(t, e);
                }
            }
        });
    }

    /** 追加一行到日志文件 */
    public static synchronized void log2File(String msg) {
        // Without an application context there is no files directory, so the message is dropped.
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), LOG_FILE);
        FileWriter writer = null;
        try {
            // The file is opened in append mode and closed on every call. The method is
            // synchronized, so lines from concurrent callers do not interleave inside the file.
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (Exception e) {
            // Write failures only reach logcat and are never thrown to the caller. This matters
            // because the method runs inside the crash handler.
            Log.e(DEFAULT_TAG, "log2File", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
