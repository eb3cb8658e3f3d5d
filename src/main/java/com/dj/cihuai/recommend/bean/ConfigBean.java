/*
 * Reading configuration bound by fastjson: a read count and lower and upper read-time limits.
 * launchNewUserInfo holds a nested ConfigBean of the same shape.
 */
package com.dj.cihuai.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigBean {
    @JSONField(name = "readTimes")
    public int readTimes;
    @JSONField(name = "readTimeLower")
    public int readTimeLower;
    @JSONField(name = "readTimeUpper")
    public int readTimeUpper;
    @JSONField(name = "launchNewUserInfo")
    public ConfigBean launchNewUserInfo;

    /**
     * Calls the nested bean's own toString, so the output nests until launchNewUserInfo is null.
     */
    @Override
    public String toString() {
        return "ConfigBean{" +
                "readTimes=" + readTimes +
                ", readTimeLower=" + readTimeLower +
                ", readTimeUpper=" + readTimeUpper +
                ", launchNewUserInfo=" + launchNewUserInfo +
                '}';
    }
}
