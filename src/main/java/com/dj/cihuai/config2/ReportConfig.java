/*
 * Plain mutable holder of report settings: a per-upload size cap, report, crash and trace URL
 * lists, encryption and internal-exception flags, a report interval, and log size and retention
 * limits, with a toString that prints them all.
 */
package com.dj.cihuai.config2;

import java.util.List;

public class ReportConfig {

    //同一时刻上报的最大数据包大小
    public long onceReportMaxSizeBytes;
    // 上报的地址
    public List<String> reportUrlList;
    // 崩溃上报地址
    public List<String> exceptionUrl;
    public List<String> traceReportUrl;
    /**
     * Encryption and uploading internal exceptions both default to on; every other field starts at
     * zero or null until it is assigned.
     */
    public boolean isEncrypt = true;
    //是否上报日志自身的异常
    public boolean isUploadInternalException = true;
    //允许上报的间隔
    public long mReportInterval;

    //最大日志大小 (MB)
    public int maxSizeMB;
    //最大保留日志的天数
    public int keepDays;
    @Override
    public String toString() {
        // Printed keys do not all match field names: reportInterval stands for mReportInterval,
        // and maxSizeMBToday always prints 0 because no field backs it.
        return "SlardarHandlerConfig{" +
                "onceReportMaxSizeBytes=" + onceReportMaxSizeBytes +
                ", reportUrlList=" + reportUrlList +
                ", exceptionUrl=" + exceptionUrl +
                ", traceReportUrl=" + traceReportUrl +
                ", isEncrypt=" + isEncrypt +
                ", isUploadInternalExcetpion=" + isUploadInternalException +
                ", reportInterval=" + mReportInterval +
                ", maxSizeMB=" + maxSizeMB +
                ", keepDays=" + keepDays +
                ", maxSizeMBToday=" + 0 +
                '}';
    }
}
