/*
 * Holds the settings for a coin reward shown at paragraph ends and decides whether it can still be
 * claimed. canReceive refuses when taskId is null or empty, or when arriveMaxCount is exactly 1,
 * and logs the reason with the toString dump. Any other arriveMaxCount, such as 0 or 2, allows the
 * claim.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

public class ParagraphEndCoinTask
{
    public int firstShowChapterId;
    public int firstShowSegmentId; // 首弹segmentID
    public int spaceSegment; // 间隔段落
    public int coinNum; // 领取金币数
    public int arriveMaxCount;
    public String taskId;
    public String eventId;

    /**
     * 任务是否可以领取
     * 1. 任务id是否为空
     * 2. 领取次数是否达到上限
     */
    public boolean canReceive()
    {
        // TextUtils.isEmpty also covers a null taskId, the default for an unset field.
        if (TextUtils.isEmpty(taskId))
        {
            LOG.APM_D("coin_paragraph_data", "taskId is empty");
            return false;
        }
        // 领取次数达到上限
        if (arriveMaxCount == 1)
        {
            LOG.APM_D("coin_paragraph_data", "领取次数达到上限：" + this.toString());
            return false;
        }


        return true;
    }

    @Override
    public String toString()
    {
        return "ParagraphEndCoinTask{" +
                "firstShowChapterId=" + firstShowChapterId +
                ", firsShowSegmentId=" + firstShowSegmentId +
                ", spaceSegment=" + spaceSegment +
                ", coinNum=" + coinNum +
                ", taskId='" + taskId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", isArriveMaxCount=" + arriveMaxCount +
                '}';
    }
}
