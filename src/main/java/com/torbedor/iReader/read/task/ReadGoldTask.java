/*
 * A mutable bean that ReadTaskManager.parseTask fills from one entry of the server's config array:
 * the increment id, welfare type, series watch time, an optional before-dawn bean and one
 * ConfigItem per reward tier.
 */
package com.torbedor.iReader.read.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类阅读任务（阅读、听书、短剧、暑期 ...）及其档位
 */
public class ReadGoldTask {

    /** 任务id，查询档位状态时使用 */
    private String inCrId;
    /** "old" 全屏福利页，其他为半屏 */
    private String welfareType = "";
    /** 服务端记录的短剧观看时长（秒） */
    private long seriesWatchTime;
    /**
     * parseTask sets this only when the entry has a before_dawn object, so it can stay null.
     */
    private BeforeDawnBean beforeDawn;
    /**
     * Starts as an empty list rather than null, so callers can iterate before any set. setConfigs
     * stores the given list itself, so later changes to that list show up here.
     */
    private List<ConfigItem> configs = new ArrayList<>();

    public String getInCrId() {
        return inCrId;
    }

    public void setInCrId(String inCrId) {
        this.inCrId = inCrId;
    }

    public String getWelfareType() {
        return welfareType;
    }

    public void setWelfareType(String welfareType) {
        this.welfareType = welfareType;
    }

    public long getSeriesWatchTime() {
        return seriesWatchTime;
    }

    public void setSeriesWatchTime(long seriesWatchTime) {
        this.seriesWatchTime = seriesWatchTime;
    }

    public BeforeDawnBean getBeforeDawn() {
        return beforeDawn;
    }

    public void setBeforeDawn(BeforeDawnBean beforeDawn) {
        this.beforeDawn = beforeDawn;
    }

    public List<ConfigItem> getConfigs() {
        return configs;
    }

    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs;
    }

    @Override
    public String toString() {
        return "ReadGoldTask{inCrId=" + inCrId + ", welfareType=" + welfareType + ", beforeDawn=" + beforeDawn
                + ", configs=" + configs + "}";
    }
}
