/*
 * Holds a timed reward-multiplier event parsed from JSON, with fastjson mapping each snake_case
 * key onto its public field, and gives it value equality, hashing and a readable string form.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

public class BeforeDawnBean {
    /**
     * 加速倍数
     */
    @JSONField(name = "reward_multiple")
    public float rewardMultiple;
    /**
     * 活动开始时间
     */
    @JSONField(name = "start_time")
    public String startTime;
    /**
     * 活动结束时间
     */
    @JSONField(name = "end_time")
    public String endTime;
    /**
     * 剩余秒数
     */
    @JSONField(name = "remain_seconds")
    public long remainSeconds;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a plain
        // BeforeDawnBean even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        BeforeDawnBean that = (BeforeDawnBean) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as unlike -0.0f, which keeps equals
        // consistent with the boxed float that hashCode feeds to Objects.hash.
        return Float.compare(that.rewardMultiple, rewardMultiple) == 0 && remainSeconds == that.remainSeconds && Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rewardMultiple, startTime, endTime, remainSeconds);
    }

    @Override
    public String toString() {
        return "BeforeDawnBean{" +
                "rewardMultiple=" + rewardMultiple +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", remainSeconds=" + remainSeconds +
                '}';
    }
}
