/*
 * Keeps the pending download task keys as one comma-joined string in SharedPreferences through
 * SPHelper. load splits that string back into a list, and clear stores the empty string. Both
 * methods lock on the class.
 */
package com.dj.cihuai;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 待处理的下载任务（按任务 key 记录，存在 SharedPreferences）
 */
public class PendingTaskStore {
    static final String KEY_PENDING_TASKS = "pending_download_tasks";
    private static final String SEPARATOR = ",";

    /** 清空待处理列表 */
    public static synchronized void clear() {
        SPHelper.getInstance().setString(KEY_PENDING_TASKS, "");
    }

    static synchronized List<String> load() {
        List<String> ids = new ArrayList<>();
        String stored = SPHelper.getInstance().getString(KEY_PENDING_TASKS, "");
        if (stored == null || stored.length() == 0) {
            return ids;
        }
        // Empty pieces are skipped, so "a,,b" and "a,b," both yield [a, b].
        for (String id : stored.split(SEPARATOR)) {
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static class PendingTaskIds {

        /** 待处理任务的 key，按加入顺序 */
        public static List<String> getIds() {
            return load();
        }
    }
}
