/*
 * Builds the upload body from the stats file at ReadActionStats.statsFilePath. It wraps the
 * recorded actions array with the user name and the stored order id.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待上传的阅读体验：当前用户统计文件里记下的阅读记录
 */
public class ExperienceInfo extends BackupPathBase {

    public ExperienceInfo(String userName) {
        setUserName(userName);
    }

    /**
     * 没有记录时返回空串
     */
    public String toJson() {
        try {
            // A missing file, a missing or empty array, or any parse error all give "", so ""
            // means nothing to upload.
            String content = FILE.read(ReadActionStats.statsFilePath);
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            JSONArray actions = new JSONObject(content).optJSONArray(ReadActionStats.ROOT_KEY);
            if (actions == null || actions.length() == 0) {
                return "";
            }
            JSONObject json = new JSONObject();
            json.put(ReadActionStats.KEY_USER_NAME, userName);
            // The order id comes from SPHelperTemp and is "" when unset.
            json.put(ReadActionStats.KEY_ORDER_ID, SPHelperTemp.getInstance().getString(ReadActionStats.KEY_EXP_SYN_DATE_ORDER_ID, ""));
            json.put(ReadActionStats.KEY_UPLOAD_ITEMS, actions);
            return json.toString();
        } catch (Exception e) {
            LOG.e(e);
            return "";
        }
    }
}
