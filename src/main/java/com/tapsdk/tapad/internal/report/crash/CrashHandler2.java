/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash's
 * stack trace and cause chain into text. When that text mentions the com.tapsdk.tapad. package, it
 * writes it to a per-second file under external cache tapad/crashlog and uploads the files there.
 * Uploads go through ReportUploader, and a file is deleted only when upload returns true, so
 * unsent logs stay for the next pass. init must run with a config before anything is saved, and
 * the config flag sdk_crash_log_is_open (default 1) gates both init and flushCrashLogs.
 */
package com.tapsdk.tapad.internal.report.crash;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dj.cihuai.executor.DelegatingThreadPool;
import com.dj.cihuai.executor.NamedThread;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.internal.config.ConfigStore;
import com.tapsdk.tapad.internal.report.upload.ReportUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    /**
     * Read once, when the eager singleton is built at class load. Any value other than 1 stops
     * init from installing the handler, so no crash is ever recorded.
     */
    private final boolean crashLogEnabled = ConfigStore.getInstance().get("sdk_crash_log_is_open", Integer.class, 1) == 1;

    private static final CrashHandler2 instance = new CrashHandler2();

    /**
     * The handler that was installed before init, kept so crashes still reach it after being
     * recorded.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private TapAdConfig config;

    /**
     * Core size 0, an unbounded maximum and a SynchronousQueue give a cached-style pool: each task
     * gets an idle or new thread, and idle threads end after 60 seconds.
     */
    private ThreadPoolExecutor executor = new DelegatingThreadPool(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new NamedThread(runnable, "tapad_crash_thread");
            thread.setDaemon(false);
            return thread;
        }
    });

    /**
     * Empty means the directory has not been resolved yet. getCrashLogDir fills it on first use.
     */
    private String logDir = "";

    ReportUploader reporter = ReportUploader.getInstance();

    private CrashHandler2() {
    }

    public static CrashHandler2 getInstance() {
        return instance;
    }

    public void init(TapAdConfig tapAdConfig) {
        if (!crashLogEnabled) {
            return;
        }
        // The previous default is captured before replacing it, so uncaughtException can forward
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        config = tapAdConfig;
    }

    /**
     * The lock only covers scheduling. Any exception from the upload, IOException included, is
     * printed on the pool thread and never reaches the caller.
     */
    public synchronized void flushCrashLogs() {
        if (!crashLogEnabled) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadCrashLogs();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        // Recording blocks for about one second before the crash is passed on.
        recordCrash(e);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // With no earlier handler to forward to, the current process is killed directly.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void saveLog(String log) {
        // Nothing is saved if init never set a config, for example when crash logging is disabled.
        if (config == null) {
            return;
        }
        // A crash whose trace never mentions the SDK package is not written. An example is one
        // entirely inside the host app.
        if (TextUtils.isEmpty(log) || !log.contains("com.tapsdk.tapad.")) {
            return;
        }
        try {
            String message = String.format(Locale.getDefault(), "crashTime %d, mediaId %s, sdkVersion %s, crashLog: %s", System.currentTimeMillis(), config.mMediaId, 31603040, log);
            // The file name is the time in seconds, for example 12345678 ms gives 12345.log.
            File file = new File(getCrashLogDir(), String.format(Locale.getDefault(), "%d.log", System.currentTimeMillis() / 1000));
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(message.getBytes());
            fos.close();
            // Uploads right after writing, on the same pool thread, so the new file and any older
            // leftovers are sent together.
            uploadCrashLogs();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private synchronized void recordCrash(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Walks the cause chain until getCause returns null, appending each cause's trace after
        // the top-level one.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        final String log = writer.toString();
        if (TextUtils.isEmpty(log)) {
            return;
        }
        // The file write runs off the crashing thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveLog(log);
            }
        });
        // give the log writer a moment before the process goes down
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of mkdirs is ignored. If creation fails, the write in saveLog throws into its
     * catch and listFiles returns null in uploadCrashLogs.
     */
    private String getCrashLogDir() {
        if (!TextUtils.isEmpty(logDir)) {
            return logDir;
        }
        logDir = TapAdManager.get().appContext.getExternalCacheDir() + File.separator + "tapad" + File.separator + "crashlog";
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return logDir;
    }

    /**
     * Synchronized so a flush and a post-crash upload cannot read or delete the same files at
     * once. Each file is read line by line, with "\n" appended after every line.
     */
    private synchronized void uploadCrashLogs() throws IOException {
        File dir = new File(getCrashLogDir());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            StringBuilder builder = new StringBuilder();
            // An IOException on any file ends the whole pass, and the remaining files wait for the
            // next call.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            br.close();
            // Empty files are skipped and stay on disk.
            if (builder.length() == 0) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("sdk_crash", builder.toString());
            if (reporter == null) {
                continue;
            }
            // Deletion happens only on a true result, so failed uploads are retried on the next
            // flush or crash.
            if (reporter.upload(map)) {
                file.delete();
            }
        }
    }
}
