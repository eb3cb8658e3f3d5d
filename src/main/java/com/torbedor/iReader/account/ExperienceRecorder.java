/*
 * Appends one reading session to the JSON stats file at ReadActionStats.statsFilePath. Each call
 * reads the whole file, parses it, appends an item, updates the count, and writes the whole file
 * back. record is synchronized on the recorder instance, so only calls through the same instance
 * are serialized.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把一次阅读（打开到关闭）记到当前用户的统计文件里，等 ExperienceSyncManager 上传
 */
public class ExperienceRecorder extends BackupPathBase {

    public ExperienceRecorder(String userName) {
        setUserName(userName);
    }

    public synchronized void record(String path, String bookName, String fileType, String type, long openDate, long closeDate) {
        try {
            JSONObject root = null;
            // Content that fails to parse is replaced by a new root, so its earlier records are
            // not kept.
            String content = FILE.read(ReadActionStats.statsFilePath);
            if (!TextUtils.isEmpty(content)) {
                try {
                    root = new JSONObject(content);
                } catch (Exception e) {
                    root = null;
                }
            }
            if (root == null) {
                root = new JSONObject();
            }
            // A missing array is created and attached to the root before the append.
            JSONArray actions = root.optJSONArray(ReadActionStats.ROOT_KEY);
            if (actions == null) {
                actions = new JSONArray();
                root.put(ReadActionStats.ROOT_KEY, actions);
            }
            JSONObject item = new JSONObject();
            item.put(ReadActionStats.KEY_BOOK_ID, path);
            item.put(ReadActionStats.KEY_BOOK_NAME, bookName);
            item.put(ReadActionStats.KEY_FILE_TYPE, fileType);
            item.put(ReadActionStats.KEY_TYPE_NAME, type);
            item.put(ReadActionStats.KEY_OPEN_DATE, openDate);
            item.put(ReadActionStats.KEY_CLOSE_DATE, closeDate);
            // Each item is stamped with the order id stored at the time of recording.
            item.put(ReadActionStats.KEY_ORDER_ID, SPHelperTemp.getInstance().getString(ReadActionStats.KEY_EXP_SYN_DATE_ORDER_ID, ""));
            actions.put(item);
            // The count always equals the array length; after the third record it is 3.
            root.put(ReadActionStats.KEY_COUNT, actions.length());
            // The directory is created first, then the whole file is rewritten.
            FILE.createDirWithFile(ReadActionStats.statsFilePath);
            FILE.writePathContent(ReadActionStats.statsFilePath, root.toString());
        } catch (Exception e) {
            // Any failure is only logged. The session is then not recorded, and the caller sees no
            // exception.
            LOG.e(e);
        }
    }
}
