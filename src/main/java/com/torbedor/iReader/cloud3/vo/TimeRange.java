/*
 * Time interval with a count; it holds fields only and does not check that startTime is not after
 * endTime.
 */
package com.torbedor.iReader.cloud3.vo;

/**
 * <p>
 * 时间区间
 * </p>
 */
public class TimeRange {
    public long startTime;
    public long endTime;
    public int count;
}
