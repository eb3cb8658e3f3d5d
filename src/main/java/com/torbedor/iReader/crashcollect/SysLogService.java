/*
 * Runs logcat in the background so the device log is written to timestamped files under logDir,
 * and keeps those files bounded in size and age. onCreate prepares the directory and wake lock,
 * registers ActionReceiver, schedules a daily midnight alarm and starts a LogCollectorThread. Each
 * collector thread clears the log buffer and kills logcat processes of the app's user. It then
 * starts a fresh logcat writing to a new file, starts the size monitor once and deletes expired
 * files. The daily alarm starts another collector thread. The three-minute alarm calls
 * checkLogSize, which does the same once the file named by currentLogName reaches MAX_LOG_SIZE.
 */
package com.torbedor.iReader.crashcollect;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysLogService extends Service {

    private static final String TAG = "SysLogService";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. checkLogSize rotates once the current file's length is
     * at least this.
     */
    private static final int MAX_LOG_SIZE = 10 * 1024 * 1024;

    // ------------------------- 日志文件相关 ----------------------------

    private static final int MONITOR_INTERVAL_MS = 3 * 60 * 1000;
    /**
     * The only log type value. getLogType returns it, so logType stays 0.
     */
    private final int NONE = 0x0;
    // 当前日志类型
    private int logType = NONE;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // 日志名称样式
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH时mm分ss秒");
    // System log directory.
    private String logDir;
    // Default log File name
    private String defaultLogName = "Log.log";
    // 日志保留天数，超过则视为过期
    private static final int EXPIRE_DAYS = 2;

    /**
     * These action strings serve both as the IntentFilter actions in registerActionReceiver and as
     * the actions of the alarm PendingIntents. They must stay identical in both places for the
     * alarms to reach ActionReceiver.
     */
    private static String ACTION_SWITCH_LOG_FILE = "SWITCH_LOG_FILE_ACTION";
    private static String ACTION_MONITOR_LOG_SIZE = "MONITOR_LOG_SIZE";

    /**
     * Name of the file logcat is currently writing. newLogFilePath sets it and checkLogSize reads
     * it. It is null until the first collector thread starts logcat.
     */
    private String currentLogName;

    /**
     * Partial wake lock held by LogCollectorThread while it restarts logcat. initLogEnv creates it
     * only if PowerManager is available.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Guards startLogSizeMonitor so the repeating size alarm is set only once, however many
     * collector threads run. cancelLogSizeMonitor clears it.
     */
    private boolean monitorStarted = false;

    public SysLogService() {
    }

    /**
     * Creates logDir only when external storage is mounted. Otherwise it only logs and leaves the
     * directory as it is.
     */
    private void ensureLogDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(logDir);
            if (!f.isDirectory() || !f.exists()) {
                f.mkdirs();
            }
        } else {
            LOG.D(TAG, "has no Environment Permission,create sd dir fail");
        }
    }

    /**
     * Kills each process named logcat (compared case-insensitively) whose user matches the user of
     * the app's own process, so one logcat writes after a restart. If the app's process is not in
     * the list, currentUser is null, equals never matches and nothing is killed.
     */
    private void killLogcatProcesses(List<ProcessInfo> processInfos) {
        String currentUser = findProcessUser(getPackageName(), processInfos);
        for (ProcessInfo processInfo : processInfos) {
            if (processInfo.name.toLowerCase().equals("logcat")
                    && processInfo.user.equals(currentUser)) {
                android.os.Process.killProcess(Integer.parseInt(processInfo.pid));
            }
        }
    }

    private ActionReceiver receiver;

    /**
     * Receives both alarm actions. It is registered in onCreate before the alarms are set and
     * unregistered in onDestroy.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MONITOR_LOG_SIZE);
        filter.addAction(ACTION_SWITCH_LOG_FILE);
        receiver = new ActionReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Must run first in onCreate because it sets logDir and wakeLock, which later steps and the
     * collector thread use. logDir appends "log" to PATH.getLogDir() with no separator added in
     * between.
     */
    private void initLogEnv() {
        logDir = PATH.getLogDir() + "log";
        ensureLogDir();
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }

        logType = getLogType();
        LOG.I(TAG, TAG + " onCreate");
        LOG.I(TAG, "CURR_LOG_TYPE is " + logType);
    }

    /**
     * 取消日志size的定时监控.
     */
    private void cancelLogSizeMonitor() {
        // Resetting the flag lets a later startLogSizeMonitor set the alarm again.
        monitorStarted = false;
        AlarmManager alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_MONITOR_LOG_SIZE);
        // An equal Intent with the same request code yields a PendingIntent that matches the one
        // set in startLogSizeMonitor, which lets cancel remove that alarm.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        if (alarmMgr != null) {
            alarmMgr.cancel(operation);
        }
        LOG.D(TAG, "canelLogSizeMonitorTask() suc");
    }


    /**
     * 每隔{@link #MONITOR_INTERVAL_MS} 执行一次，判定当前日志文件大小是否超过最大值
     * {@link #MAX_LOG_SIZE} 如果超过需要生成新文件
     */
    private void checkLogSize() {
        // There is nothing to check until newLogFilePath has named a file.
        if (currentLogName == null || currentLogName.length() <= 0) {
            return;
        }
        String logAbsolutePath = logDir + File.separator
                + currentLogName;
        File logFile = new File(logAbsolutePath);
        // 日志文件已被删除
        if (!logFile.exists()) {
            return;
        }
        LOG.D(TAG, "checkLog() ==> The size of the log is too big?");
        // Example: a file of 10,485,760 bytes or more starts a LogCollectorThread, which points
        // logcat at a new file and so changes currentLogName. Smaller files keep being written.
        if (logFile.length() >= MAX_LOG_SIZE) {
            LOG.D(TAG, "The log's size is too big!");
            LogCollectorThread mLogThread = new LogCollectorThread();
            mLogThread.start();
        } else {
            LOG.D(TAG, "The log's size isn't too big," + "继续在当前文件写入");
        }
    }

    /**
     * 复制单个文件.
     *
     * @param oldFile 原文件
     * @param newFile 复制后的文件
     */
    private boolean copyFile(File oldFile, File newFile) {
        int byteread = 0;

        InputStream inputStr = null;
        OutputStream outputStr = null;
        try {
            // Returns true only after the whole source has been written. It returns false if the
            // target cannot be created or any exception occurs. An existing target is overwritten
            // from the start, since FileOutputStream opens it without append.
            if (!newFile.exists() && !newFile.createNewFile()) {
                return false;
            }

            inputStr = new FileInputStream(oldFile);
            outputStr = new FileOutputStream(newFile);
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file. byteread limits each write to the bytes actually
            // read, so the last partial 8 KB chunk is copied exactly.
            while ((byteread = inputStr.read(buffer)) != -1) {
                outputStr.write(buffer, 0, byteread);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E(TAG, e.getMessage(), e);
        } finally {
            // The finally block also runs after return true, so both streams are closed on every
            // path. A failure while closing is only logged.
            try {
                if (inputStr != null) {
                    inputStr.close();
                }
                if (outputStr != null) {
                    outputStr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LOG.E(TAG, e.getMessage(), e);
            }
        }
        return false;
    }


    /**
     * 清空系统日志缓冲区.
     */
    private void clearLogCache() {
        // Runs logcat -c to empty the log buffer, so lines already buffered are not written into
        // the new file by the logcat started afterwards.
        List<String> commandList = new ArrayList<String>();
        commandList.add("logcat");
        commandList.add("-c");
        Process pro = null;
        try {
            pro = Runtime.getRuntime()
                    .exec(commandList.toArray(new String[commandList.size()]));
            // 避免阻塞的处理机制
            StreamReader errorReader = new StreamReader(pro.getErrorStream());
            StreamReader outputReader =
                    new StreamReader(pro.getInputStream());
            // Both streams are drained on their own threads so the child cannot stall on a full
            // pipe before waitFor returns. Their lines are discarded because no output list is
            // given.
            errorReader.start();
            outputReader.start();
            // A non-zero exit is only logged, and the collector thread continues either way.
            int status = pro.waitFor();
            if (status != 0) {
                LOG.E(TAG, " clearLogCache proc.waitFor() != 0");
            }
        } catch (Exception e) {
            LOG.E(TAG, "clearLogCache failed", e);
        } finally {
            try {
                if (pro != null) {
                    // Destroying the process in finally ends the child even when waitFor threw.
                    pro.destroy();
                }
            } catch (Exception e) {
                LOG.E(TAG, "clearLogCache failed", e);
            }
        }
    }


    /**
     * 设置定时任务:每天定时生成一个新文件.
     */
    private void scheduleDailyLogSwitch() {
        Intent policyIntent = new Intent(ACTION_SWITCH_LOG_FILE);
        // Request code 0 is also used for the size alarm, but the actions differ, so the two
        // PendingIntents stay distinct.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, policyIntent,
                PendingIntent.FLAG_IMMUTABLE);
        // 每天的0：00：00启动生成日志任务
        Calendar mCal = Calendar.getInstance();
        // 以下表示从第二天的00：00：00开始
        mCal.add(Calendar.DAY_OF_MONTH, 1);
        // Example: called at 15:20:30, the calendar moves to the next day and is then set to
        // 00:00:00. The first switch is therefore the coming midnight, and later switches come
        // every 86,400,000 ms.
        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        long oneDay = 24 * 60 * 60 * 1000;
        long firstTime = mCal.getTimeInMillis();
        AlarmManager am =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time. If AlarmManager is unavailable, no
        // switch is scheduled.
        if (am != null) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
                    oneDay, sender);
        }
    }

    /**
     * 3分钟check一次
     */
    private void startLogSizeMonitor() {
        // Collector threads call this on every rotation, and the flag keeps it to one repeating
        // alarm.
        if (monitorStarted) {
            return;
        }
        monitorStarted = true;
        Intent intent2 = new Intent(ACTION_MONITOR_LOG_SIZE);
        PendingIntent operation2 = PendingIntent.getBroadcast(this, 0, intent2,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager =
                (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The first check fires right away, then every MONITOR_INTERVAL_MS (3 * 60 * 1000 =
            // 180,000 ms).
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    MONITOR_INTERVAL_MS, operation2);
        }
        LOG.D(TAG, "deployLogSizeMonitorTask() suc !");
    }

    /**
     * The service is started, not bound, and returning null refuses bind requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 根据进程名返回对应的进程所属用户.
     */
    private String findProcessUser(String packageName,
                                   List<ProcessInfo> allProcessInfos) {
        // Returns the user of the first process whose name equals packageName exactly, or null
        // when none does.
        for (ProcessInfo processInfo : allProcessInfos) {
            if (processInfo.name.equals(packageName)) {
                return processInfo.user;
            }
        }
        return null;
    }

    /**
     * 删除过期日志.
     */
    private void deleteExpiredLogs() {
        // Works only while external storage is mounted. Each file other than defaultLogName has
        // its name cut at the first dot and parsed as a timestamp, and files older than
        // EXPIRE_DAYS are deleted. Names that do not parse are kept, because isExpiredLog returns
        // false for them.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File logDirectory = new File(logDir);
            if (logDirectory.isDirectory()) {
                File[] subfiles = logDirectory.listFiles();
                for (File subfile : subfiles) {
                    String fileName = subfile.getName();

                    if (!defaultLogName.equals(fileName)) {
                        // 指定的文件不进行删除.
                        String fileTime = getDatePart(fileName);
                        if (isExpiredLog(fileTime)) {
                            subfile.delete();
                            LOG.D(TAG, "delete expired log success," +
                                    "the log path is:" + subfile.getAbsolutePath());
                        }
                    }
                }
            }
        } else {
            LOG.D(TAG, "has no Environment Permission,deleteSDCardExpiredLog" + " fail");
        }
    }

    /**
     * 从日志文件名中解析出日志文件的创建日期.
     *
     * @param fileName 文件名.
     * @return 日期.
     */
    private String getDatePart(String fileName) {
        // Returns the text before the first dot, such as the yyyy-MM-dd-HH时mm分ss秒 part of a name
        // made by newLogFilePath. The name must contain a dot: with none, indexOf gives -1 and
        // substring throws.
        int position = fileName.indexOf(".");
        return fileName.substring(0, position);
    }


    /**
     * 获取全部进程.
     *
     * @return List<String> 所有进程信息
     */
    private List<String> getAllProcesses() {
        List<String> processes = new ArrayList<String>();
        Process pro = null;
        try {
            // Each line of ps output is added to processes by outputReader, and stderr is drained
            // and dropped.
            pro = Runtime.getRuntime().exec("ps");

            // 避免阻塞的处理机制
            StreamReader errorReader = new StreamReader(pro.getErrorStream());
            StreamReader outputReader = new StreamReader(pro.getInputStream(),
                    processes);
            errorReader.start();
            outputReader.start();

            // The list is returned as collected even after a non-zero exit or an exception, so
            // callers must cope with it being empty.
            int status = pro.waitFor();
            if (status != 0) {
                LOG.E(TAG, "getAllProcess pro.waitFor() != 0");
            }
        } catch (Exception e) {
            LOG.E(TAG, "getAllProcess failed", e);
        } finally {
            try {
                if (pro != null) {
                    pro.destroy();
                }
            } catch (Exception e) {
                LOG.E(TAG, "getAllProcess failed", e);
            }
        }
        return processes;
    }

    /**
     * 从ps返回结果中提取信息封装到ProcessInfo中进行返回.
     */
    private List<ProcessInfo> parseProcessInfos(List<String> rawProcessInfos) {
        List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
        // Starts at index 1 to skip the ps header row.
        for (int i = 1; i < rawProcessInfos.size(); i++) {
            String processInfoStr = rawProcessInfos.get(i);
            // Splitting on single spaces leaves empty strings between runs of spaces. Dropping
            // them leaves only the real columns.
            String[] processInfoItems = processInfoStr.split(" ");
            List<String> processInfoItemArray = new ArrayList<String>();
            for (String item : processInfoItems) {
                if (!"".equals(item)) {
                    processInfoItemArray.add(item);
                }
            }

            // ps结果按空格分隔后的第一项是用户名，第二项是pid，第三项是ppid，
            // 最后一项是进程名。
            if (processInfoItemArray.size() == 9) {
                // Only rows with exactly nine columns are kept. A row with more or fewer, such as
                // one whose process name contains a space, is skipped, so that process is never
                // considered by killLogcatProcesses.
                ProcessInfo processInfo = new ProcessInfo();
                processInfo.user = processInfoItemArray.get(0);
                processInfo.pid = processInfoItemArray.get(1);
                processInfo.ppid = processInfoItemArray.get(2);
                processInfo.name = processInfoItemArray.get(8);
                processInfos.add(processInfo);
            }
        }
        return processInfos;
    }

    /**
     * Reader to read the response of Runtime.exec.
     */
    class StreamReader extends Thread {
        InputStream stream;

        /**
         * Receives each line read. It is null with the one-argument constructor, in which case
         * lines are read and dropped only to drain the stream.
         */
        List<String> output;

        StreamReader(InputStream stream, List<String> output) {
            this.stream = stream;
            this.output = output;
        }

        StreamReader(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Reads until end of stream, which comes when the child closes its side. An IOException
         * ends the loop after printing its trace.
         */
        public void run() {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (output != null) {
                        output.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One parsed ps row with raw string fields. pid becomes an int only when killLogcatProcesses
     * kills the process.
     */
    class ProcessInfo {
        private String pid;

        private String ppid;

        public String user;

        public String name;

        @Override
        public String toString() {
            return "ProcessInfo{" + "user='" + user + '\'' + ", pid='" + pid + '\'' + ", " + "ppid" +
                    "='" + ppid + '\'' + ", name='" + name + '\'' + '}';
        }
    }

    /**
     * 后台日志收集线程.
     */
    class LogCollectorThread extends Thread {
        LogCollectorThread() {
            super("LogCollectorThread");
            LOG.D(TAG, "LogCollectorThread is create");
        }

        @SuppressLint("WakelockTimeout")
        @Override
        public void run() {
            // The steps run in this order. The wake lock keeps the CPU up and the buffer is
            // cleared. Old logcat processes of the app's user are killed before a new one starts,
            // so only one logcat writes. After a one-second pause, maintenance starts the size
            // monitor and removes expired files, and then the lock is released. Any exception is
            // printed and ends the run.
            try {
                // 获取wake lock， 并打开acquire
                wakeLock.acquire();

                // 清空系统日志缓冲区
                clearLogCache();

                List<String> allProcesses = getAllProcesses();
                // 用ProcessInfo对象封装一个进程包括的信息，有ProcessId,processName等
                List<ProcessInfo> allProcessInfos =
                        parseProcessInfos(allProcesses);

                // 根据进程名Kill已存在的Logcat进程
                killLogcatProcesses(allProcessInfos);

                // Also sets currentLogName to the new file, which checkLogSize then watches.
                startLogcatCapture();

                Thread.sleep(1000);
                runLogMaintenance();

                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 运行日志维护作业.
     */
    public void runLogMaintenance() {

        // 设置定期监控
        startLogSizeMonitor();
        // 删除过期日志
        deleteExpiredLogs();
    }

    /**
     * 判断日志是否过期.
     *
     * @param fileName 此参数格式为：yyyy-MM-dd-HH时mm分ss秒
     * @return 是否过期
     */
    public boolean isExpiredLog(String fileName) {
        // A log is expired when its timestamp is earlier than now minus EXPIRE_DAYS at the same
        // time of day. Example: run at 10:00, the cutoff is two days back at 10:00, so a file
        // stamped 09:59:59 that day is expired and one stamped 10:00:01 is not. A name that fails
        // to parse returns false, so that file is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -EXPIRE_DAYS);
        Date expiredLine = calendar.getTime();
        boolean isExpired = false;
        try {
            // fileNameFormat is the same format newLogFilePath uses, so parsing matches the names
            // this service creates.
            SimpleDateFormat sdf = fileNameFormat;
            Date fileTime = sdf.parse(fileName);
            if (fileTime.before(expiredLine)) {
                isExpired = true;
            }
        } catch (ParseException e) {
            LOG.E(TAG, e.getMessage(), e);
        }
        return isExpired;
    }

    public void startLogcatCapture() {
        // Builds "logcat -v threadtime -f <path>" as one string. exec splits it on whitespace, so
        // the path must not contain spaces. The child is not waited for and keeps writing to that
        // file until a later collector thread kills it.
        StringBuilder commandStr = new StringBuilder();
        commandStr.append("logcat -v threadtime");

        // 添加日志输出位置
        commandStr.append(" -f ");
        commandStr.append(newLogFilePath());

        try {
            Runtime.getRuntime().exec(commandStr.toString());
            LOG.E(TAG, "执行的adb命令是：" + commandStr.toString());
        } catch (Exception e) {
            LOG.E(TAG, "CollectorThread == >" + e.getMessage(), e);
        }
    }

    /**
     * 生成一个新日志文件，名称格式为（yyyy-MM-dd-HH时mm分ss秒.log）.
     *
     * @return abs path of new File
     */
    public String newLogFilePath() {
        // Each call names a new file from the current time with fileNameFormat plus ".log" and
        // records it in currentLogName as a side effect. Only the name is chosen here; logcat
        // creates the file. Two calls within the same second give the same name.
        ensureLogDir();
        StringBuilder newLogFileName = new StringBuilder(0);
        Date now = new Date();
        String date = fileNameFormat.format(now);
        newLogFileName.append(date).append(".log");
        currentLogName = newLogFileName.toString();
        LOG.D(TAG, "Log stored in SDcard, the path is:" + logDir + File.separator
                + currentLogName);
        return logDir + File.separator + currentLogName;
    }


    @Override
    public void onCreate() {
        // Order matters here: initLogEnv sets logDir and wakeLock before the receiver, the daily
        // alarm and the first collector thread use them.
        super.onCreate();
        initLogEnv();
        registerActionReceiver();
        // 设置定期执行某些任务
        scheduleDailyLogSwitch();

        // 启动后台日志收集线程
        LogCollectorThread mCollectorThread = new LogCollectorThread();
        mCollectorThread.start();
    }


    public void onDestroy() {
        super.onDestroy();
        // receiver is null only if onCreate did not reach registerActionReceiver. Unregistering a
        // receiver that was never registered throws.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. A switch starts a new collector thread so the logcat
            // restart happens off that thread. The size check is a single file length lookup and
            // runs inline.
            String action = intent.getAction();
            if (ACTION_SWITCH_LOG_FILE.equals(action)) {
                LogCollectorThread mCollectorThread = new LogCollectorThread();
                mCollectorThread.start();
            } else if (ACTION_MONITOR_LOG_SIZE.equals(action)) {
                checkLogSize();
            }
        }
    }

    /**
     * Always returns NONE, which initLogEnv stores in logType.
     */
    public int getLogType() {
        return NONE;
    }

    private void reserved() {

    }
}
