/*
 * Holds one privilege record: status, half- and full-screen order URLs, expiry timestamp and date,
 * and VIP type. fromJson maps a server JSON object onto it and accepts alternative field names for
 * the URLs. The URL getters tag each URL with a page_source parameter the first time they are
 * read.
 */
package com.torbedor.iReader.privilege;

import android.text.TextUtils;

import org.json.JSONObject;

public class PrivilegeData {
    private int status;
    private String halfScreenUrl;
    private String fullScreenUrl;
    private long expireTime;
    private String expireDate;
    private String vipType;

    public PrivilegeData() {
    }

    public PrivilegeData(int status, String halfScreenOrderUrl, String fullScreenOrderUrl, long privilegeExpireTime, String privilegeExpireDate) {
        this.status = status;
        this.halfScreenUrl = halfScreenOrderUrl;
        this.fullScreenUrl = fullScreenOrderUrl;
        this.expireTime = privilegeExpireTime;
        this.expireDate = privilegeExpireDate;
    }

    /**
     * Mutates the field: the first call appends page_source once, and later calls find it present
     * and return it unchanged. "a.com" becomes "a.com?page_source=full_page", and "a.com?x=1"
     * becomes "a.com?x=1&page_source=full_page". Null or empty stays as is.
     */
    public String getFullScreenUrl() {
        if (!TextUtils.isEmpty(fullScreenUrl) && !fullScreenUrl.contains("page_source")) {
            if (fullScreenUrl.contains("?")) {
                fullScreenUrl += "&page_source=full_page";
            } else {
                fullScreenUrl += "?page_source=full_page";
            }
        }

        return fullScreenUrl;
    }

    public String getVipType() {
        return vipType;
    }

    public void setHalfScreenUrl(String mHalfScreenUrl) {
        this.halfScreenUrl = mHalfScreenUrl;
    }

    public void setExpireDate(String mPrivilegeExpireDate) {
        this.expireDate = mPrivilegeExpireDate;
    }

    public void setExpireTime(long mPrivilegeExpireTime) {
        this.expireTime = mPrivilegeExpireTime;
    }

    public void setFullScreenUrl(String mFullScreenOrderUrl) {
        this.fullScreenUrl = mFullScreenOrderUrl;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHalfScreenUrl() {

        // Same rule as getFullScreenUrl, with full_page swapped for half_page.
        if (!TextUtils.isEmpty(halfScreenUrl) && !halfScreenUrl.contains("page_source")) {
            if (halfScreenUrl.contains("?")) {
                halfScreenUrl += "&page_source=half_page";
            } else {
                halfScreenUrl += "?page_source=half_page";
            }
        }

        return halfScreenUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        return "PrivilegeData{" +
                "mStatus=" + status +
                ", mHalfScreenOrderUrl='" + halfScreenUrl + '\'' +
                ", mFullScreenOrderUrl='" + fullScreenUrl + '\'' +
                ", mPrivilegeExpireTime=" + expireTime +
                ", mPrivilegeExpireDate='" + expireDate + '\'' +
                ", vipType='" + vipType + '\'' +
                '}';
    }

    public static PrivilegeData fromJson(JSONObject source) {
        if (source == null) {
            return null;
        }

        PrivilegeData data = new PrivilegeData();
        // Status is filled from the vipType field; missing ints and longs become 0 and missing
        // strings become "".
        data.setStatus(source.optInt("vipType"));
        data.setExpireTime(source.optLong("vipExpire"));
        data.setExpireDate(source.optString("expireDate"));
        // url wins over fullScreen; with neither present the URL is the empty string, not null.
        if (source.has("url")) {
            data.setFullScreenUrl(source.optString("url"));
        } else {
            data.setFullScreenUrl(source.has("fullScreen") ? source.optString("fullScreen") : "");
        }

        String halfScreenUrl = "";
        // halfScreenUrl wins over halfScreen; with neither present, the empty string.
        if (source.has("halfScreenUrl")) {
            halfScreenUrl = source.optString("halfScreenUrl");
        } else if (source.has("halfScreen")) {
            halfScreenUrl = source.optString("halfScreen");
        }

        data.setHalfScreenUrl(halfScreenUrl);
        return data;
    }
}
