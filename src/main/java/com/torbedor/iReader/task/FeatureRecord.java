/*
 * An abstract base holding the day a record belongs to, fixed at construction and returned by
 * getDate.
 */
package com.torbedor.iReader.task;

import java.util.Date;

/**
 * @desc 按天记录的阅读数据基类
 */
public abstract class FeatureRecord {

    private Date date;

    public FeatureRecord(Date day) {
        date = day;
    }

    /**
     * 记录所属的日期
     */
    public Date getDate() {
        return date;
    }
}
