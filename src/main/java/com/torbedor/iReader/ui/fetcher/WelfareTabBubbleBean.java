package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * The text bubble over the welfare tab, as the app server sends it.
 */
public class WelfareTabBubbleBean {

    /** 气泡文案 */
    public String desc;
    /** 气泡类型 */
    public int type;
    /** 有效期截止时间（毫秒），0 为不限 */
    public long endTime;

    /** 有文案且未过期 */
    public boolean isValid() {
        return !TextUtils.isEmpty(desc) && (endTime <= 0 || PluginRely.getServerTimeOrPhoneTime() < endTime);
    }

    @Override
    public String toString() {
        return "WelfareTabBubbleBean{desc='" + desc + "', type=" + type + ", endTime=" + endTime + "}";
    }
}
