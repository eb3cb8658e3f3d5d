/*
 * Adds a same-day repeat rule to a red envelope task. Validity depends on a confirmation time
 * stored through SPHelper under getKeyStr(getType()): no stored time, or one from an earlier day,
 * means valid. Within the same day, interval multiplied by getTimeUnit() must have passed.
 */
package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

@SuppressWarnings("all")
public class DailyRedEnvelopesTask extends RedEnvelopesTask {

    //再次展示前需间隔的时长，单位由 getTimeUnit() 决定
    private int interval;
    private String subKey;
    /**
     * Set when the object is constructed, so isCreatedToday compares against the day this object
     * was created.
     */
    private long createTime = Util.getServerTimeOrPhoneTime();//默认创建时间

    public int getInterval() {
        return interval;
    }

    public String getSubKey() {
        return subKey;
    }

    /**
     * A completed task always reports false. Otherwise this is true only when createTime falls on
     * the same day as the current server or phone time.
     */
    public boolean isCreatedToday() {
        if (isCompleted){
            return false;
        }
        return DATE.isSameDayOfMillis(createTime, Util.getServerTimeOrPhoneTime());
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }


    @Override
    public boolean isValid(){
        //今天没有确认过，或距上次确认已超过间隔时长，才算有效
        long lastConfirmTime = SPHelper.getInstance().getLong(getKeyStr(getType()), 0);
        // A stored value of 0 or below counts as never confirmed; this includes the default
        // returned when no key exists.
        if (lastConfirmTime <= 0 ) {
            return true;
        }
        if (!(DATE.isSameDayOfMillis(lastConfirmTime, Util.getServerTimeOrPhoneTime()))) {
            return true;
        }
        // Example: if getTimeUnit() returned 60,000 and interval were 30, a confirmation at 10:00
        // would make the task valid again from 10:30 that day.
        return (lastConfirmTime + interval * getTimeUnit()) <= Util.getServerTimeOrPhoneTime();
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }
}
