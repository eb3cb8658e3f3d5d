/*
 * Holds reading-experience figures read from the JSON file at ReadActionStats.pendingFilePath.
 * init is the only thing that fills it; until then and on any failure, the fields keep their
 * defaults.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 服务端算好的阅读体验（下载到 ReadActionStats.pendingFilePath 的文件）
 */
public class AccountExperienceResp {

    public String userName = "";
    public long firstReadTime;
    public long secondNum;
    public int dayNum;
    public int readNum;
    public int readCompleteNum;
    public String beatRate = "";
    public JSONObject bookTypeStat;

    /**
     * 从下载的文件读；没有文件或读不出时各项为 0/空
     */
    public void init() {
        // With no path or an empty file, every field is left as it was.
        if (TextUtils.isEmpty(ReadActionStats.pendingFilePath)) {
            return;
        }
        String content = FILE.read(ReadActionStats.pendingFilePath);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // optLong and optInt give 0 and optString gives "" for missing keys. bookTypeStat is
            // null when absent. Content that is not a JSON object is logged and sets nothing.
            JSONObject json = new JSONObject(content);
            userName = json.optString(ReadActionStats.KEY_USER_NAME, "");
            firstReadTime = json.optLong(ReadActionStats.KEY_FIRST_READ_TIME);
            secondNum = json.optLong(ReadActionStats.KEY_SECOND_NUM);
            dayNum = json.optInt(ReadActionStats.KEY_DAY_NUM);
            readNum = json.optInt(ReadActionStats.KEY_READ_NUM);
            readCompleteNum = json.optInt(ReadActionStats.KEY_READ_COMPLETE_NUM);
            beatRate = json.optString(ReadActionStats.KEY_BEAT_RATE, "");
            bookTypeStat = json.optJSONObject(ReadActionStats.KEY_BOOK_TYPE_STAT);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
