/*
 * Holds the current user's identity, session and binding details in public fields. parseProfile
 * fills the display and binding fields from profile JSON, clear wipes session data in memory and
 * in SPHelper storage and deletes the stored user info file, and copyFrom carries binding details
 * over from another profile.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class UserProfile {

    public boolean valid = true;

    public String openUid = "";
    public String phone = "";
    public String bindWechat = "";
    public String bindQQ = "";

    public String userId = "";
    public String accessToken = "";
    public String nickname = "";
    public String avatar = "";
    public String sessionKey = "";
    public String sessionId = "";
    public int userType = 1;

    /**
     * These values match the JSON field names UserInfoFetcher reads from a profile body, so
     * parseProfile uses the same names.
     */
    public static final String nickKey = "nick";
    public static final String avatarKey = "avatar";
    public static final String bindPhoneKey = "bindPhone";
    public static final String bindWechatKey = "bindWechat";
    public static final String bindQQKey = "bindQQ";

    /**
     * Mutates and returns the given profile; if the JSON cannot be parsed the error is logged and
     * the profile comes back unchanged. Absent keys set their fields to empty strings.
     */
    public static UserProfile parseProfile(String jsonString, UserProfile profile) {
        try {
            JSONObject json = new JSONObject(jsonString);

            String avatar = json.optString(avatarKey);
            profile.avatar = Util.convertAvatar(avatar);
            profile.nickname = json.optString(nickKey);
            profile.phone = json.optString(bindPhoneKey);
            profile.bindQQ = json.optString(bindQQKey);
            profile.bindWechat = json.optString(bindWechatKey);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return profile;
    }

    public boolean hasOpenUid() {
        return !TextUtils.isEmpty(openUid);
    }

    /**
     * Requires userId, accessToken and sessionKey to be non-empty; sessionId is not checked.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(sessionKey);
    }

    /**
     * openUid, userId, bindWechat, bindQQ and userType keep their values; only the listed fields
     * and stored strings are reset.
     */
    public void clear() {
        accessToken = "";
        sessionKey = "";
        nickname = "";
        avatar = "";
        sessionId = "";
        phone = "";
        SPHelper.getInstance().setString("UserName", "");
        SPHelper.getInstance().setString("Password", "");
        SPHelper.getInstance().setString("UserType", "");
        SPHelper.getInstance().setString("Nickname", "");
        SPHelper.getInstance().setString("UserAvatar", "");
        SPHelper.getInstance().setString("UserPhone", "");
        SPHelper.getInstance().setString("UserZy", "");
        FILE.delete(Account.getInstance().getUserInfoPath());
    }

    /**
     * Copies only openUid and the three binding fields; a null argument changes nothing.
     */
    public void copyFrom(UserProfile another) {
        if (another != null) {
            openUid = another.openUid;
            phone = another.phone;
            bindWechat = another.bindWechat;
            bindQQ = another.bindQQ;
        }

    }

}
