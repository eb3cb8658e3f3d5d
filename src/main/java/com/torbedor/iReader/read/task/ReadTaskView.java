/*
 * The receiving side for reading-task updates: a reading screen implements these methods to
 * receive read time, coin totals, gold and new-user popups, the welfare link, risk book ids and
 * float configuration, and NewUserGiftCallback adds new-user gift data.
 */
package com.torbedor.iReader.read.task;

import java.util.Set;

/**
 * 阅读任务相关视图接口
 */
public interface ReadTaskView
{

    /**
     * 更新本书总阅读 时长
     */
    void updateBookReadTotalTime(long totalTimeSeconds);

    /**
     * 更新总的金币数量
     */
    void updateTotalCoin(int totalCoin);

    /**
     * 阅读任务更新
     */
    void updateGoldNum(int addGoldNum);

    /**
     * 更新任务弹窗
     */
    void showTaskPopup(ReadGoldTask newReadGoldTask);

    /**
     * 新手相关：打开新手任务弹窗。
     */
    void showNewUserPopup(ConfigItem configItem);

    /**
     * 更新新用户金币弹窗配置
     */
    void updateNewUserGoldDialogConfig(NewUserGoldDialogConfig newUserGoldDialogConfig);

    /**
     * 更新:“马上领现金”的跳转H5链接
     *
     * @param url url
     */
    void updateHalfWelfareUrl(String url);

    void refresh();

    void updateRiskBookIds(Set<String> riskBookIds);

    void updateFloatConfig(FloatConfig floatConfig);

}
