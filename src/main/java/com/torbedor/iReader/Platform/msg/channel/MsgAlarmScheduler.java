/*
 * Holds the task id and JSON key constants shared by the message-task code, builds the query
 * string that asks the server for a fixed set of task ids, and schedules the broadcast alarm that
 * triggers task checks. An instance wraps the application context, an AlarmManager and one
 * broadcast PendingIntent for MSG_ACTION, so registerReceiver and cancelAlarm both act on that
 * same intent. The init task uses the static helpers: buildTaskUrlParams when no local task files
 * exist, and getMissingTaskIds to add ids whose files are absent.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MsgAlarmScheduler {


    public static final int TASK_0 = 0;

    public static final int TASK_1 = 1;

    public final static int TASK_2 = 2;

    public final static int TASK_3 = 3;

    public static final int TASK_4 = 4;

    public static final int TASK_5 = 5;
    public static final int TASK_6 = 6;

    public static final int TASK_7 = 7;
    public static final int TASK_8 = 8;

    public static final int TASK_9 = 9;
    public static final int TASK_10 = 10;
    public static final int TASK_11 = 11;
    public static final int TASK_12 = 12;

    public static final int TASK_13 = 13;

    public static final int TASK_14 = 14;
    public static final int TASK_18 = 18;
    public static final int TASK_19 = 19;
    public static final int TASK_20 = 20;
    public static final int TASK_21 = 21;
    /**
     * 插件更新
     */
    public static final int TASK_26 = 26;

    public static final int TASK_27 = 27;
    public static final int TASK_999 = 999;

    /**
     * 数据返回
     */
    public static final String KEY_DATA = "data";

    /**
     * 任务ID
     */
    public static final String KEY_TASK = "task";

    /**
     * 描述版本
     */
    public static final String KEY_VERSION = "version";

    /**
     * 时间频率
     */
    public static final String KEY_INTERVAL = "interval";

    /**
     * 上次处理时间
     */
    public static final String KEY_PRE_TIME = "preTime";

    /**
     * 当前状态
     */
    public static final String KEY_FLAG = "flag";

    /**
     * 路由：0 直接使用 data，1 请求 data 中的地址
     */
    public static final String KEY_ROUTE = "route";


    public static final String KEY_MAA_SWITCH = "maaSwitch";

    public static final String KEY_THIRD_AD_SWITCH = "thirdAdSwitch";

    public static final String KEY_EVEN_END_MAA_SWITCH = "evenEndMaaSwith";

    /**
     * 设置第三方广告超时时间
     */
    public static final String KEY_THIRD_AD_TIMEOUT = "thirdAdTimeOut";
    /**
     * 第三方广告展示时间
     */
    public static final String KEY_THIRD_AD_SHOW_TIME = "7.7thirdAdShowTime";

    public static final String KEY_SHELF_MSG_SWITCH = "shelfMsgSwitch";

    /**
     * 风险检测是否打开
     */
    public static final String KEY_CALL_LIBRARY_RISK_SWITCH = "callLibraryRiskSwitch";

    // 5 分钟，毫秒
    public static final int REPEAT_INTERVAL_MS = 300000;
    /**
     * Used as the one-second delay before the first fallback repeating alarm fires.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    public static final String MSG_ACTION = "com.torbedor.iReader.msg";

    final Context context;

    final TaskStore cache;
    final Map<Integer, Integer> taskVersions;
    final AlarmManager alarmManager;
    final PendingIntent alarmIntent;
    final ChannelListener listener;
    final ArrayList<Integer> taskIds;
    String flag;
    /**
     * Filled once by the static block with ids 0, 1, 9 and 27. The init task checks membership
     * through isAlarmTask and always requests these ids while AlarmChannel is not enabled.
     */
    private static ArrayList<Integer> alarmTaskIds = new ArrayList<>();

    static {
        alarmTaskIds.add(TASK_0);
        alarmTaskIds.add(TASK_1);
        alarmTaskIds.add(TASK_9);
        alarmTaskIds.add(TASK_27);
    }

    public MsgAlarmScheduler(Context context, ChannelListener listener, String flag) {
        // Stores the application context so the scheduler does not keep the caller's own context
        // alive.
        this.context = context.getApplicationContext();
        this.cache = new TaskStore();
        this.taskVersions = new ArrayMap<>();
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // The intent uses a fixed action and request code 0, so every instance resolves to the
        // same PendingIntent. cancelAlarm therefore cancels an alarm set by any instance.
        // FLAG_UPDATE_CURRENT reuses an existing intent, and newer Android versions require an
        // explicit mutability flag.
        this.alarmIntent =
                PendingIntent.getBroadcast(this.context, 0, new Intent(MSG_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.listener = listener;
        this.flag = flag;
        this.taskIds = new ArrayList<>();
        taskIds.add(TASK_6);
    }

    private static int[] allTaskIds() {
        // Ten ids are listed, and this order is the order they appear in the query string. TASK_26
        // must stay in the list for plugin data to be attached.
        return new int[]{TASK_0, TASK_1, TASK_6, TASK_8, TASK_9, TASK_11, TASK_13, TASK_26, TASK_20, TASK_27};
    }

    public static boolean isAlarmTask(int taskId) {
        return alarmTaskIds.contains(taskId);
    }

    /**
     * 获取当前用户的 task
     */
    protected static String buildTaskUrlParams() {
        // Every id is sent with version 0, which gives
        // "tasks=0,1,6,8,9,11,13,26,20,27&versions=0,0,0,0,0,0,0,0,0,0".
        int[] taskIds = allTaskIds();
        int size = taskIds == null ? 0 : taskIds.length;

        StringBuilder ids = new StringBuilder();
        StringBuilder versions = new StringBuilder();
        boolean hasPlugin = false;

        ids.append("tasks=");
        versions.append("&versions=");
        for (int i = 0; i < size; i++) {
            if (taskIds[i] == TASK_26) {
                hasPlugin=true;
            }
            ids.append(taskIds[i] + ",");
            versions.append("0,");
        }
        //查询插件更新信息
        JSONObject jsonObject=null;
        // The default plugin JSON is fetched only when task 26 is among the ids. A null result
        // means no &data part is added.
        if(hasPlugin){
            jsonObject = PluginManager.getDefaultPluginJson();
        }
        if (size > 0) {
            // Each id and version was appended with a trailing comma, so the last character is
            // removed. The size check guards this, because with no ids nothing follows the
            // prefixes.
            ids.deleteCharAt(ids.length() - 1);
            versions.deleteCharAt(versions.length() - 1);
            if(jsonObject!=null){
                return ids.toString() + versions.toString()+"&data="+jsonObject.toString();
            }else{
                return ids.toString() + versions.toString();
            }

        }
        return "";
    }

    /**
     * Returns the ids from allTaskIds whose task file does not exist. It returns null rather than
     * an empty array when none are missing, so callers must check for null.
     */
    protected static Integer[] getMissingTaskIds() {
        int[] taskIds = allTaskIds();
        int size = taskIds == null ? 0 : taskIds.length;
        ArrayList<Integer> missIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String filePath = MsgChannelManager.getInstance().taskFilePath(String.valueOf(taskIds[i]));
            if (!FILE.isExist(filePath)) {
                missIds.add(taskIds[i]);
            }
        }
        if (missIds.isEmpty()) {
            return null;
        }
        Integer[] temp = missIds.toArray(new Integer[missIds.size()]);
        return temp;
    }

    public void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }

    public void resetFlag() {
        flag = "N";
    }

    /**
     * 注册定时闹钟
     *
     * @param delayMillis 延迟毫秒数
     */
    public void registerReceiver(long delayMillis) {
        // setExact is only called from API 19 onward. If it throws, the code falls back to a
        // repeating alarm that starts in one second, repeats every five minutes, and ignores
        // delayMillis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // RTC uses wall-clock time and does not wake the device, so the broadcast may
                // arrive later if the device is asleep.
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, alarmIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                // 失败时退回重复闹钟
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + MILLIS_PER_SECOND, REPEAT_INTERVAL_MS, alarmIntent);
            }
        } else {
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + MILLIS_PER_SECOND, REPEAT_INTERVAL_MS, alarmIntent);
        }
    }
}
