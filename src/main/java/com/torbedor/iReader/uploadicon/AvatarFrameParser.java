/*
 * Builds the per-user cache key for avatar frame data and turns a JSON object string into an
 * AvatarFrameInfo.
 */
package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * 解析头像挂件相关数据
 */
public class AvatarFrameParser {
    //缓存标志前缀
    static final String CACHE_KEY_PREFIX = "avatarFrameInfo";

    static String buildCacheKey() {
        // Joins the prefix, the account user name and the package name's hash, so each user of
        // each package gets its own key.
        return CACHE_KEY_PREFIX + Account.getInstance().getUserName() + APP.getPackageName().hashCode();
    }

    /**
     * parse into AvatarFrameInfo
     */
    static AvatarFrameInfo parseAvatarFrame(String json) {
        AvatarFrameInfo avatarFrameInfo = null;
        try {
            JSONObject jo = new JSONObject(json);
            avatarFrameInfo = new AvatarFrameInfo();
            avatarFrameInfo.deadline = jo.optLong("deadline");
            avatarFrameInfo.avatarId = jo.optString("avatarId");
            avatarFrameInfo.isFree = jo.optInt("isFree", 0) == 1;
            avatarFrameInfo.avatarIcon = jo.optString("avatarIcon");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when json is not a valid JSON object; missing fields become 0, empty strings or
        // false, and isFree is true only for the value 1.
        return avatarFrameInfo;
    }

}
