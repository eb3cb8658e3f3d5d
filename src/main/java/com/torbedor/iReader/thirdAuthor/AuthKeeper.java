/*
 * Persists per-platform authorization data in one SharedPreferences file. Each entry key is the
 * platform name, "_" and a fixed suffix, so platforms share the file without colliding. save
 * writes openId, token and expiry; load reads them back into a new AuthResult; clearTokens blanks
 * one platform; clear wipes every platform. Every write commits synchronously, so a load right
 * after a save sees the new values.
 */
package com.torbedor.iReader.thirdAuthor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 授权信息保存工具类
 */
class AuthKeeper {
    /**
     * Every method opens this same preferences file, so clear removes all platforms' data at once.
     */
    private final static String PREFS_NAME = "ThirdAuthorAndroidKeeper";
    private final static String KEY_UID_SUFFIX = "ThirdAuthorAndroidKeeperUid";
    private final static String KEY_OPENID_SUFFIX = "ThirdAuthorAndroidKeeperOpenId";
    private final static String KEY_ACCESS_TOKEN_SUFFIX = "ThirdAuthorAndroidKeeperAccessToken";
    private final static String KEY_EXPIRES_IN_SUFFIX = "ThirdAuthorAndroidKeeperExpiresIn";

    /**
     * ThirdAuthorAndroidKeeper.clear
     *
     * @param context Context
     */
    @SuppressLint("ApplySharedPref")
    protected static void clear(Context context) {
        // A null context makes clear a silent no-op; nothing is removed.
        if (context == null)
            return;

        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    /**
     * ThirdAuthorAndroidKeeper.clear
     *
     * @param context      Context
     * @param platformName String
     */
    @SuppressLint("ApplySharedPref")
    protected static void clearTokens(Context context, String platformName) {
        if (context == null)
            return;

        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Keys look like "qq_ThirdAuthorAndroidKeeperUid" when platformName is "qq".
        editor.putString(platformName + "_" + KEY_UID_SUFFIX, "");
        editor.putString(platformName + "_" + KEY_ACCESS_TOKEN_SUFFIX, "");
        // Blanking stores "" and 0 rather than removing keys, so a later load returns an
        // AuthResult that isValid rejects.
        editor.putLong(platformName + "_" + KEY_EXPIRES_IN_SUFFIX, 0);
        editor.putString(platformName + "_" + KEY_OPENID_SUFFIX, "");
        editor.commit();
    }

    /**
     * check authorization result
     *
     * @param authResult AuthResult
     * @return valid
     */
    protected final static boolean isValid(AuthResult authResult) {
        boolean result = false;
        // Only openId is checked; an empty or missing accessToken or an expiresIn of 0 still
        // counts as valid.
        if (authResult != null && authResult.openId != null && !authResult.openId.equals("")) {
            result = true;
        }
        return result;
    }

    /**
     * ThirdAuthorAndroidKeeper.load
     *
     * @param context      Context
     * @param platformName String
     * @return AuthResult 授权结果
     */
    protected static AuthResult load(Context context, String platformName) {
        if (context == null) return null;

        // The returned object is never null when the context is present; unknown platforms get ""
        // for strings and 0 for expiresIn.
        AuthResult authResult = new AuthResult(platformName);
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        // openId comes from the UID key, which is the key save writes openId to.
        authResult.openId = pref.getString(platformName + "_" + KEY_UID_SUFFIX, "");
        authResult.accessToken = pref.getString(platformName + "_" + KEY_ACCESS_TOKEN_SUFFIX, "");
        authResult.expiresIn = pref.getLong(platformName + "_" + KEY_EXPIRES_IN_SUFFIX, 0);

        return authResult;
    }

    /**
     * ThirdAuthorAndroidKeeper.save
     *
     * @param context  Context
     * @param platform String
     * @param result   AuthResult
     */
    @SuppressLint("ApplySharedPref")
    protected static void save(Context context, String platform, AuthResult result) {
        if (context == null) return;
        // A null context or result leaves the stored values unchanged.
        if (result == null) return;

        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(platform + "_" + KEY_UID_SUFFIX, result.openId);
        editor.putString(platform + "_" + KEY_ACCESS_TOKEN_SUFFIX, result.accessToken);
        editor.putLong(platform + "_" + KEY_EXPIRES_IN_SUFFIX, result.expiresIn);
        editor.commit();
    }
}
