package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the message channel: one file per task ("task_&lt;id&gt;", a json with the
 * task's version, interval, flag and data) and the configs the server sends as task data.
 */
public class MsgChannelManager {

    private static final String TAG = "MsgChannelManager";
    private static final String DIR_NAME = "msgchannel";
    private static final String FILE_PREFIX = "task_";
    private static final String KEY_REFRESH_PULL = "push_refresh_pull";

    private static final MsgChannelManager sInstance = new MsgChannelManager();

    private MsgChannelManager() {
    }

    public static MsgChannelManager getInstance() {
        return sInstance;
    }

    private File getDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String taskFilePath(String taskId) {
        return new File(getDir(), FILE_PREFIX + taskId).getAbsolutePath();
    }

    public synchronized void saveTask(String taskId, String content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(taskFilePath(taskId));
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.E(TAG, "saveTask " + taskId + ": " + e);
        } finally {
            FILE.close(out);
        }
    }

    /**
     * @return the task file's content, or null when there is none
     */
    public synchronized String readTask(String taskId) {
        String path = taskFilePath(taskId);
        if (!FILE.isExist(path)) {
            return null;
        }
        return FILE.read(path);
    }

    public synchronized void removeTask(String taskId) {
        FILE.delete(taskFilePath(taskId));
    }

    /**
     * A task file that cannot be read is dropped; the task is then fetched again as missing.
     */
    public synchronized void discardTask(String taskId) {
        LOG.I(TAG, "discard task " + taskId);
        FILE.delete(taskFilePath(taskId));
    }

    public synchronized List<File> listCacheFiles() {
        List<File> list = new ArrayList<>();
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(FILE_PREFIX)) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Fetches the task anew: its local copy is dropped, so the next pull asks for it with
     * version 0.
     */
    public void setChannel(String taskId) {
        removeTask(taskId);
    }

    /**
     * Puts the task on the refresh list: the next pull asks the server for it first.
     */
    public synchronized void reportTask(String taskId) {
        try {
            String content = SPHelperTemp.getInstance().getString(KEY_REFRESH_PULL, "");
            JSONObject root = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
            JSONArray refresh = root.optJSONArray("refresh");
            if (refresh == null) {
                refresh = new JSONArray();
                root.put("refresh", refresh);
            }
            for (int i = 0; i < refresh.length(); i++) {
                JSONObject item = refresh.optJSONObject(i);
                if (item != null && taskId.equals(item.optString("id"))) {
                    return;
                }
            }
            JSONObject item = new JSONObject();
            item.put("id", taskId);
            item.put("ver", "0");
            refresh.put(item);
            SPHelperTemp.getInstance().setString(KEY_REFRESH_PULL, root.toString());
        } catch (Exception e) {
            LOG.E(TAG, "reportTask " + taskId + ": " + e);
        }
    }

    /**
     * @return the data the server sent for the task (a config), or null
     */
    public String getConfig(String taskId) {
        String content = readTask(taskId);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content).optString(MsgAlarmScheduler.KEY_DATA, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the value named so in the config data of any task, or ""
     */
    public String getConfigValue(String name) {
        for (File file : listCacheFiles()) {
            String taskId = file.getName().substring(FILE_PREFIX.length());
            String data = getConfig(taskId);
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(data);
                if (json.has(name)) {
                    return json.optString(name, "");
                }
            } catch (Exception ignore) {
            }
        }
        return "";
    }
}
