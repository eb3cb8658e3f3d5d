/*
 * Carries a new-user gold dialog's JSON triggerTime; hasTriggerTime counts only positive values as
 * set.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

public class NewUserGoldDialogConfig
{

    @JSONField(name = "triggerTime")
    public long triggerTime; // 弹窗触发时间

    /**
     * 是否存在触发时间
     */
    public boolean hasTriggerTime()
    {
        return triggerTime > 0;
    }
}
