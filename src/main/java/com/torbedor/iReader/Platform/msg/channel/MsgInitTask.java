/*
 * The startup task asks the server which message tasks need fresh data and hands the answers to
 * AlarmChannel. execute builds the request body in order of priority. The refresh list stored in
 * preferences comes first. If there is none and no cache files exist, the fixed id list is used.
 * Otherwise the body holds the ids whose local files are due plus ids that have no file, with
 * plugin versions attached when task 26 is present. The body goes to URL_INIT_MSG_TASK along with
 * the old-user marker. The listener then enables AlarmChannel, turns each returned item into a
 * MsgTask via parseTask, and records the server clock offset from the Date header.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DyncPluginManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HTTP;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description messageTask 初始任务
 */
public class MsgInitTask extends MsgTask {

    /**
     * Assigned inside execute's try block. getUrlByteArray is reached only when the body bytes
     * were encoded, and that happens after this field is set.
     */
    private HttpChannel channel;
    private String oldUserId;

    public MsgInitTask(int taskId, String oldUsr) {
        super(taskId);
        // Sent unchanged as the oldUsr parameter. String concatenation turns a null value into the
        // text "null".
        this.oldUserId = oldUsr;
        // 初始任务默认是开启的
        enabled = true;
    }

    // 检查任务是否需要请求
    private String[] checkDueTask(String content, String fileName) {
        // Returns {taskId, version} when the task should be requested, and null otherwise. getInt,
        // getString and getLong throw when task, version, interval or flag is missing. Any such
        // failure, bad JSON or null content makes the task file get discarded.
        String[] data = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            int taskId = jsonObject.getInt(MsgAlarmScheduler.KEY_TASK);
            String version = jsonObject.getString(MsgAlarmScheduler.KEY_VERSION);
            long interval = jsonObject.getLong(MsgAlarmScheduler.KEY_INTERVAL);
            // A missing preTime defaults to now. The elapsed time is then about zero, so the time
            // test alone cannot mark the task due.
            long preTime = jsonObject.optLong(MsgAlarmScheduler.KEY_PRE_TIME,System.currentTimeMillis());
            String flag = jsonObject.getString(MsgAlarmScheduler.KEY_FLAG);

            long curTime = System.currentTimeMillis();
            /**
             * 时间超过 interval 且任务本地文件标记是Y
             * 或者闹钟任务且通道尚未启用
             * **/
            if (interval > 0 && curTime - preTime > interval * 1000
                    && flag.equalsIgnoreCase("y")
                || MsgAlarmScheduler.isAlarmTask(taskId) && !AlarmChannel.getInstance().isEnabled()) {
                data = new String[]{String.valueOf(taskId), version};
            }
        } catch (Exception e) {
            MsgChannelManager.getInstance().discardTask(fileName);
        }
        return data;
    }

    /**
     * 检测 refresh 列表中的 task
     * 生成参数
     */
    private String buildRefreshParams() {
        // The default "" makes the JSONObject constructor throw. That exception is caught and
        // leaves params empty, so a missing refresh list falls through to the normal path.
        String fileContent = SPHelperTemp.getInstance().getString("push_refresh_pull", "");
        String params = "";
        try {
            JSONObject root = new JSONObject(fileContent);
            JSONArray refresh = root.optJSONArray("refresh");
            int length = refresh == null ? 0 : refresh.length();
            StringBuilder id = new StringBuilder();
            StringBuilder ver = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = refresh.getJSONObject(i);
                // Entries lacking id or ver are sent as "0".
                String key = jsonObject.optString("id", "0");
                String value = jsonObject.optString("ver", "0");

                id.append(key + ",");
                ver.append(value + ",");
            }
            if (id.length() != 0 && ver.length() != 0) {
                id.deleteCharAt(id.length() - 1);
                ver.deleteCharAt(ver.length() - 1);
                // The refresh path passes null content, so no plugin data is attached to it.
                params = buildQueryString(id.toString(), ver.toString(), null);
            }
        } catch (Exception ignore) {
        }
        return params;
    }

    /**
     * 构造任务请求参数
     */
    private String buildTaskParams() {
        List<File> list = MsgChannelManager.getInstance().listCacheFiles();
        int size = list == null ? 0 : list.size();
        LOG.I("LOG", "FileList:" + size);
        // 优先使用 refresh 列表中的任务
        String params = buildRefreshParams();
        if (!STR.isEmpty(params)) {
            LOG.I("LOG", "force:" + params);
            return params;
        }
        // 本地没有任务文件时
        // 请求时，version标记为0即可
        if (size == 0) {
            LOG.I("LOG", "initTaskIds");
            return MsgAlarmScheduler.buildTaskUrlParams();
        }

        StringBuilder idBuilder = new StringBuilder();
        StringBuilder versionBuilder = new StringBuilder();
        // 检测本地任务文件，需要请求的任务加入请求列表
        for (int i = 0; i < size; i++) {
            File file = list.get(i);
            // Cache file names are expected as "<prefix>_<taskId>", and the part after the first
            // underscore is used as the task id. Names without an underscore are skipped.
            String[] fileName = file.getName().split("_");
            if (fileName == null || fileName.length < 2) {
                continue;
            }
            String fileContent = MsgChannelManager.getInstance().readTask(fileName[1]);
            String[] data = checkDueTask(fileContent, fileName[1]);
            // 超期任务则追加到请求列表
            if (data != null && data.length > 1) {
                idBuilder.append(data[0]);
                idBuilder.append(",");
                // An empty stored version is sent as "0", so both lists keep the same number of
                // entries.
                versionBuilder.append(STR.isEmpty(data[1]) ? "0" : data[1]);
                versionBuilder.append(",");
            }
        }

        // 补足本地缺失的任务
        Integer[] missTaskIds = MsgAlarmScheduler.getMissingTaskIds();
        int len = missTaskIds == null ? 0 : missTaskIds.length;
        for (int i = 0; i < len; i++) {
            idBuilder.append(missTaskIds[i]);
            idBuilder.append(",");
            versionBuilder.append("0");
            versionBuilder.append(",");
        }

        int idLength = idBuilder.length();
        int versionLength = versionBuilder.length();

        // When nothing is due and nothing is missing, the result is "", and execute then returns
        // without sending a request.
        if (idLength == 0 || versionLength == 0) {
            return "";
        }

        idBuilder.deleteCharAt(idLength - 1);
        versionBuilder.deleteCharAt(versionLength - 1);
        String content = null;
        try {
            // Plugin versions are attached only when the joined id text contains "26".
            if (idBuilder.indexOf(String.valueOf(MsgAlarmScheduler.TASK_26)) >= 0) {
                // Starts from the built-in default versions, then overlays the installed versions,
                // keeping the higher one. For example, default 1.0 and installed 1.2 gives 1.2,
                // while installed 0.9 keeps 1.0. Plugins handled by DyncPluginManager are removed
                // at the end.
                HashMap<String, Double> allPlugins = new HashMap<>();
                // 获取已安装插件
                ConcurrentHashMap<String, Plug_Manifest> insides =
                        PluginManager.getInstalledPlugin();
                // 拿到内部默认插件
                HashMap<String, Double> defaultIds = PluginManager.getDefaultPlugin();
                // 将默认插件放入 map
                if (defaultIds != null) {
                    allPlugins.putAll(defaultIds);
                }
                //替换安装后被更新的插件
                if (insides != null) {
                    for (String id : insides.keySet()) {
                        Double version = insides.get(id).getVersion();
                        if (allPlugins.containsKey(id)) {
                            double v = allPlugins.get(id);
                            //只替换高版本
                            if (v < version) {
                                allPlugins.put(id, version);
                            }
                        } else {
                            allPlugins.put(id, version);
                        }
                    }
                }
                //移除动态化插件
                HashMap<String, Double> dyncList = DyncPluginManager.getInstance().getPluginVersions();
                if (dyncList != null) {
                    for (String id : dyncList.keySet()) {
                        if (allPlugins.containsKey(id)) {
                            allPlugins.remove(id);
                        }
                    }
                }
                // Produces {"26":[{"id":...,"version":...},...]}. An entry whose put fails is
                // still added to the array.
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                for (String key : allPlugins.keySet()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", key);
                        object.put("version", allPlugins.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                jsonObject.put(String.valueOf(MsgAlarmScheduler.TASK_26),array);
                content = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // content stays null when task 26 is absent or building the plugin JSON threw. In that
        // case only tasks and versions are sent.
        return buildQueryString(idBuilder.toString(), versionBuilder.toString(), content);
    }

    // 构造 老用户，新用户参数
    private String buildOldUserParam() {
        return "&oldUsr=" + oldUserId;
    }

    /**
     * 构造 最终解析参数
     *
     * @param tasks    请求 taskIds  0,1,2 当前用户拥有的 task
     * @param versions task对应的 version
     */
    private String buildQueryString(String tasks, String versions, String content) {
        // An empty task or version list yields "", which callers treat as having nothing to send.
        if (STR.isEmpty(tasks) || STR.isEmpty(versions)) {
            return "";
        }
        StringBuilder queryString = new StringBuilder();
        queryString.append("tasks=" + tasks);
        queryString.append("&versions=" + versions);
        if (!TextUtils.isEmpty(content)) {
            queryString.append("&data=" + content);
        }
        return queryString.toString();
    }

    private MsgTask parseTask(JSONObject itemObj) {
        MsgTask msgTask = null;
        if (itemObj == null) {
            return msgTask;
        }

        try {
            int taskId = itemObj.optInt(MsgAlarmScheduler.KEY_TASK, 0);
            long interval = itemObj.optInt(MsgAlarmScheduler.KEY_INTERVAL, 0);
            String version = itemObj.optString(MsgAlarmScheduler.KEY_VERSION, "");
            String flag = itemObj.optString(MsgAlarmScheduler.KEY_FLAG, "N");
            // Only "Y" in any letter case enables the task. A missing flag defaults to "N", which
            // means disabled.
            boolean enabled = flag.equalsIgnoreCase("Y");
            long preTime = itemObj.optLong(MsgAlarmScheduler.KEY_PRE_TIME, 0);
            String data = itemObj.optString(MsgAlarmScheduler.KEY_DATA, "");
            int route = itemObj.optInt(MsgAlarmScheduler.KEY_ROUTE, 0);

            // 本地版本与返回版本一致时直接使用本地数据
            String fileContent = MsgChannelManager.getInstance().readTask(String.valueOf(taskId));
            // When the local file has the same version (ignoring case), the local data is reused:
            // the file is removed, AlarmChannel.onMessage gets both the local and the returned
            // data, and null is returned so no new task is sent.
            if (!STR.isEmptyNull(fileContent)) {
                JSONObject object = new JSONObject(fileContent);
                String fileVersion = object.optString(MsgAlarmScheduler.KEY_VERSION, "");
                String fileData = object.optString(MsgAlarmScheduler.KEY_DATA, "");
                if (fileVersion.equalsIgnoreCase(version)) {
                    MsgChannelManager.getInstance().removeTask(String.valueOf(taskId));
                    AlarmChannel.getInstance().onMessage(taskId, version, MsgChannelManager.getInstance().taskFilePath(String.valueOf(taskId)), fileData, data);
                    return msgTask;
                }
            }
            msgTask = new MsgTask(taskId);
            // route goes into the state slot. Route 1 makes MsgTask.execute download the URL held
            // in data, while route 0 uses data directly.
            msgTask.restore(preTime, interval, enabled, version, data, route);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgTask;
    }

    @Override
    public void execute() {
        byte[] bytes = null;
        try {
            String taskParams = buildTaskParams();
            if (STR.isEmpty(taskParams)) {
                return;
            }
            String oldUserInfo = buildOldUserParam();
            String params = taskParams + oldUserInfo;

            channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventId, Object obj) {
                    // 6: 返回数据
                    if (eventId == 6) {
                        try {
                            // The channel is enabled as soon as any data arrives, even if parsing
                            // then fails. Later due checks then stop forcing the alarm ids.
                            AlarmChannel.getInstance().setEnabled(true);

                            byte[] bytes = (byte[]) obj;
                            String response = new String(bytes, "UTF-8");
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            int length = dataArray == null ? 0 : dataArray.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = dataArray.getJSONObject(index);
                                MsgTask task = parseTask(item);
                                if (task != null) {
                                    AlarmChannel.getInstance().send(task);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // 10: 响应头，用于校正服务器时间
                    } else if (eventId == 10) {
                        Map<String, String> header = (Map<String, String>) obj;
                        if (header == null || header.isEmpty()) {
                            return;
                        }
                        String date = header.get("date");
                        if (STR.isEmpty(date)) {
                            return;
                        }
                        try {
                            // Parses the HTTP Date header and stores server time minus local time.
                            // For example, a server time of 10:00:05 against a local time of
                            // 10:00:00 stores 5000. The value is also persisted under
                            // "ServerDateLen".
                            long service=new Date(date).getTime();
                            HTTP.mRespServerDateLen =service-System.currentTimeMillis() ;
                            SPHelperTemp.getInstance().setLong("ServerDateLen", HTTP.mRespServerDateLen);
                            LOG.I("LOG", "time:" + service);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                    // 0: 请求失败
                    } else if (eventId == 0) {
                        AlarmChannel.getInstance().isEnabled();
                    }
                }
            });
            bytes = params.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This covers a failure anywhere in the try block, including params that could not be
        // encoded.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // 拼接请求地址参数
        StringBuilder urlBuilder = new StringBuilder(URL.URL_INIT_MSG_TASK);
        String packageName = APP.getAppContext().getPackageName();
        // A null package name still adds an empty package parameter, so appended parameters can
        // follow the "?".
        if (packageName != null) {
            urlBuilder.append("?package=" + packageName);
        }else{
            urlBuilder.append("?package=");
        }
        String httpRequestUrl= URL.appendURLParam(urlBuilder.toString());
        channel.getUrlByteArray(httpRequestUrl, bytes);
    }
}
