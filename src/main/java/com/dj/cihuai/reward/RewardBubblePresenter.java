/*
 * Forwards reward-bubble actions to its RewardBubbleFragment and checks getView() for null first,
 * so calls made without a view do nothing or return 0. Most actions also log under the tag
 * RewardBubblePresenter.
 */
package com.dj.cihuai.reward;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.read.TtsNew.fragment.RewardBubbleFragment;
import com.torbedor.iReader.tools.ADLog;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class RewardBubblePresenter extends FragmentPresenter<RewardBubbleFragment> {

    public static final int REQUEST_CODE = 1001;

    public RewardBubblePresenter(RewardBubbleFragment view) {
        super(view);
    }

    private void log(String msg) {
        ADLog.I("RewardBubblePresenter", msg);
    }

    public void close() {
        if (getView() != null) {
            getView().finish();
        }
    }

    /**
     * 设置广告到视图，并把水位设为0.3
     */
    public void setAdToView(boolean isQuestionAnswered) {
        if (getView() != null) {
            log("设置广告到视图: " + isQuestionAnswered);
            // The water level is always set to 0.3; isQuestionAnswered only appears in the log.
            getView().setBubbleProgress(0.3f);
        }
    }

    /**
     * 获取水位的具体数值
     *
     * @return 水位值
     */
    public int getBubbleValue() {
        if (getView() != null) {
            return getView().getBubbleValue();
        }
        // 0 stands for no view, not a real reading.
        return 0;
    }

    public void showDescription(Context context, ViewGroup parent) {
        log("显示说明对话框");
    }

    /**
     * 完成任务
     */
    public void completeTask(int rewardCoins) {
        if (getView() != null) {
            // The coin amount is passed to the view as its bubble stage value.
            getView().setBubbleStage(rewardCoins);
            log("完成任务: " + rewardCoins);
        }
    }

    public void setWaterLevel(float progress) {
        if (getView() != null) {
            getView().setBubbleProgress(progress);
            log("设置水位: " + progress);
        }
    }

    @Override
    public void onResume() {
        if (getView() != null) {
            log("页面恢复");
        }
    }
}
