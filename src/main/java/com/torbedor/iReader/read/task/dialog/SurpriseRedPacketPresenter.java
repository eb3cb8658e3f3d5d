/*
 * Holds the latest surprise red packet response and turns it into the content of a
 * SurpriseRedPacketDialog2. fetchSurpriseData stores a successful response in a static field on
 * the UI thread. tryShowDialog later reads that field and shows the dialog when the server flag
 * allows it. updateDialog scans up to seven reward items to find a pending claim or the last day
 * with rewardStatus 3. It then binds each day and picks the cash or coin layout.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;

import com.dj.cihuai.task.TaskResponse;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

/**
 * 惊喜红包弹窗的展示控制
 * */
public class SurpriseRedPacketPresenter {

    private static final String TAG = "SurpriseRedPacketPresenter";

    /**
     * Null until the first successful fetch; a failed fetch leaves the previous value in place.
     */
    private static TaskResponse surpriseData;

    public static void fetchSurpriseData() {
        new SurpriseRedPacketFetcher().fetch(new SurpriseRedPacketFetcher.FetchCallback() {
            @Override
            public void onSuccess(final TaskResponse result) {
                // Runnable执行代码始终放到主线程
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is written only from the UI thread, and tryShowDialog reads
                        // it.
                        SurpriseRedPacketPresenter.surpriseData = result;
                    }
                });
            }

            @Override
            public void onFail(String error) {
                // On failure nothing is stored, so tryShowDialog keeps using any earlier data or
                // returns false.
                LOG.E("SurpriseRedPacket", "请求失败: " + error);
            }
        });
    }

    /**
     * 尝试展示惊喜红包弹窗
     */
    public static boolean tryShowDialog(final Activity activity) {
        // Both the response and its body must be present; otherwise no dialog and false is
        // returned.
        if (surpriseData != null && surpriseData.body != null) {
            // 检查是否可以展示弹窗
            if (SurpriseRedPacketManager.checkServerFlag(surpriseData.body.taskClientShow)) {
                LOG.D("SurpriseRedPacket", "可以展示惊喜弹窗");
                // The show is recorded before the dialog is built, so it counts even if building
                // the dialog throws.
                SurpriseRedPacketManager.recordShow();
                SurpriseRedPacketDialog2 dialog = new SurpriseRedPacketDialog2(activity);
                updateDialog(dialog, surpriseData);
                dialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * 绑定单个日期项的数据
     *
     * @param dialog 弹窗实例
     * @param dayIndex 天数索引（0-6）
     * @param item 奖励项数据
     */
    private static void bindDayItem(SurpriseRedPacketDialog2 dialog, int dayIndex,
                                    TaskResponse.RewardItem item, boolean hasPending, int highestTagDay) {
        // A day with doneStatus 1 and rewardStatus 1 is claimable today, so it gets the
        // highlighted label instead of the "day N" label.
        if (item.doneStatus == 1 && item.rewardStatus == 1) {
            // 当天待领取
            dialog.highlightDay(dayIndex, "待领取");
            dialog.setDayAmount(dayIndex, item.rewardType);
            dialog.showHighestTag(dayIndex);
        } else {
            // 根据签到状态和领取状态设置显示
            dialog.setDayLabel(dayIndex, "第" + (dayIndex + 1) + "天");
            dialog.setDayAmount(dayIndex, item.rewardType);
            dialog.showHighestTag(dayIndex);
            // Only when nothing is pending does the last rewardStatus 3 day get needAddOne; e.g.
            // statuses [3,3,2,...] give highestTagDay 1, so only index 1 passes true.
            boolean needAddOne = !hasPending && dayIndex == highestTagDay;
            dialog.setDayStatusWithPending(dayIndex, item.rewardStatus, item.doneStatus, needAddOne);
        }
    }

    /**
     * 更新惊喜红包弹窗内容（封装所有更新逻辑）
     *
     * @param dialog 弹窗实例
     * @param data   惊喜红包数据
     */
    public static void updateDialog(SurpriseRedPacketDialog2 dialog, TaskResponse data) {
        // Any missing input leaves the dialog unchanged.
        if (dialog == null || data == null || data.body == null || data.body.rewardList == null) {
            LOG.D("SurpriseRedPacketPresenter", "数据为空，无法更新弹窗");
            return;
        }

        LOG.D("SurpriseRedPacketPresenter", "开始更新弹窗数据");

        // Caps at seven days: 10 items bind days 0-6, 3 items bind days 0-2 only.
        final int count = Math.min(data.body.rewardList.size(), 7); // 最多处理7个
        boolean bHasPending = false;
        // Null items are skipped here, and the loop stops at the first claimable day.
        for (int i = 0; i < count; i++) {
            TaskResponse.RewardItem item = data.body.rewardList.get(i);
            if (item != null
                    && item.doneStatus == 1
                    && item.rewardStatus == 1) {
                bHasPending = true;
                break;
            }
        }

        // 没有待领取时，从后往前找到最后一个rewardStatus为3的奖励
        int highestTagDay = -1;
        // highestTagDay stays -1 when something is pending or no day has rewardStatus 3, so
        // needAddOne is false for every day.
        if (!bHasPending) {
            for (int i = count - 1; i >= 0; i--) {
                TaskResponse.RewardItem item = data.body.rewardList.get(i);
                if (item != null && item.rewardStatus == 3) {
                    highestTagDay = i;
                    break;
                }
            }
        }

        boolean hasCashReward = false;
        // 处理前7天的数据
        for (int i = 0; i < count; i++) {
            TaskResponse.RewardItem item = data.body.rewardList.get(i);
            // A null item leaves that day's views as the dialog already had them.
            if (item == null) continue;

            bindDayItem(dialog, i, item, bHasPending, highestTagDay);

            // 处理大惊喜标记（第7天）
            if (i == 6) {
                // The big surprise tag appears only when the list has at least seven items.
                dialog.setBigSurpriseTagVisible(i, true);
            }

            // One day with rewardType 1 is enough to switch the whole dialog to the cash layout.
            if (item.rewardType == 1) {
                hasCashReward = true;
            }
        }

        // 如果有待领取奖励，更新按钮文案
        if (bHasPending) {
            // Without a pending claim, the button keeps whatever text the dialog already had.
            dialog.setClaimText("立即领今日红包");
        }

        if (hasCashReward) {
            dialog.showCashReward();
        } else {
            dialog.showCoinReward();
        }
    }
}
