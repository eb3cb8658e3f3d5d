package com.torbedor.iReader.task.gold2.bean;

/**
 * 金币任务的一档奖励配置
 */
public class Config {

    private int id;
    private int coinNum;
    private int ratio;
    private int type;
    private int group;

    public void setId(int id) {
        this.id = id;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public String toString() {
        return "Config{id=" + id + ", coinNum=" + coinNum + ", ratio=" + ratio + ", type=" + type + ", group=" + group + "}";
    }
}
