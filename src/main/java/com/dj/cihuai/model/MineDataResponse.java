/*
 * Model of the mine tab's server answer, built either empty by the no-argument constructor or from
 * JSON text. The JSON constructor checks the answer code first. It then fills the user info,
 * account, three page entries and reading time from the body, so every part stays a non-null
 * object that callers can read directly.
 */
package com.dj.cihuai.model;

import com.dj.cihuai.userinfo.DialogVisibilityHelper;
import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mine tab's data: the user, the account balance, VIP, reading time and the entry pages. An
 * empty response has every part, with empty values.
 */
public class MineDataResponse {

    public static class Account {
        public int balance;
        public int voucherCount;
    }

    /** An entry that opens a page. */
    public static class Entry {
        public String url = "";
        public String description = "";

        public String getUrl() {
            return url;
        }
    }

    public static class ReadTime {
        public long todayTime;
        public long totalTime;
    }

    public DialogVisibilityHelper userInfo = new DialogVisibilityHelper();
    public Account account = new Account();
    public Entry vip = new Entry();
    public Entry recharge = new Entry();
    public Entry giftCenter = new Entry();
    public ReadTime readTime = new ReadTime();

    public MineDataResponse() {
    }

    /** Reads the server's answer {code, msg, body}; a code other than 0 throws JSONCodeException. */
    public MineDataResponse(String json) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(json);
        // getInt and getJSONObject throw JSONException when code or body is missing, while every
        // field inside body is optional.
        int code = root.getInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg"));
        }
        JSONObject body = root.getJSONObject("body");
        userInfo = new DialogVisibilityHelper(body.optJSONObject("userInfo"));
        JSONObject acc = body.optJSONObject("account");
        // A missing account or readTime object keeps the zeroed defaults from the field
        // initializers.
        if (acc != null) {
            account.balance = acc.optInt("balance");
            account.voucherCount = acc.optInt("voucherCount");
        }
        // Each entry is replaced by a fresh one, so a missing object gives an empty url and
        // description rather than null.
        vip = entry(body.optJSONObject("vip"));
        recharge = entry(body.optJSONObject("recharge"));
        giftCenter = entry(body.optJSONObject("giftCenter"));
        JSONObject time = body.optJSONObject("readTime");
        if (time != null) {
            readTime.todayTime = time.optLong("todayTime");
            readTime.totalTime = time.optLong("totalTime");
        }
    }

    private static Entry entry(JSONObject json) {
        Entry entry = new Entry();
        if (json != null) {
            // optString returns an empty string for an absent key, keeping the non-null defaults.
            entry.url = json.optString("url");
            entry.description = json.optString("description");
        }
        return entry;
    }
}
