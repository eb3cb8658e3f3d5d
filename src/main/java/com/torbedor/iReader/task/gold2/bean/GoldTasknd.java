package com.torbedor.iReader.task.gold2.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 金币任务（服务端配置的一类任务）
 */
public class GoldTasknd {

    /** 任务分组（incrId） */
    private int groupId;
    private int type;
    /** 每日总次数 */
    private int totalCount;
    /** 剩余次数 */
    private int remainCount;
    /** 客户端展示次数，-1 不限 */
    private int cliShowNum = -1;
    /** 1 有效 */
    private int status = 1;
    private final List<Config> configs = new ArrayList<>();
    /** 本次抽中的奖励 */
    private Config award;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getCliShowNum() {
        return cliShowNum;
    }

    public void setCliShowNum(int cliShowNum) {
        this.cliShowNum = cliShowNum;
    }

    public int getStatus() {
        return status;
    }

    public void addConfig(Config config) {
        configs.add(config);
    }

    /**
     * 还有剩余次数的任务有效
     */
    public boolean isValid() {
        return remainCount > 0;
    }

    /**
     * 按各档位的 ratio 作为权重抽取本次奖励
     */
    public void createAward() {
        int sum = 0;
        for (Config c : configs) {
            sum += Math.max(c.getRatio(), 0);
        }
        award = null;
        if (sum <= 0) {
            return;
        }
        int r = new Random().nextInt(sum);
        for (Config c : configs) {
            r -= Math.max(c.getRatio(), 0);
            if (r < 0) {
                award = c;
                return;
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{groupId=" + groupId + ", type=" + type + ", totalCount=" + totalCount
                + ", remainCount=" + remainCount + ", cliShowNum=" + cliShowNum + ", status=" + status + ", award=" + award
                + ", configs=" + configs + "}";
    }
}
