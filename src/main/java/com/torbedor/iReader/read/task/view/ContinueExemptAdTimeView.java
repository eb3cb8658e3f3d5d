/*
 * Builds its whole layout in code: a vertical white rounded card holding a close mark at the end,
 * a time line, a tips line and a full-width rounded orange button. The two buttons are public, so
 * the owner attaches their click handling. setTime and updateContent only change text.
 * updateContent reads the remaining reward count and an optional button label from a Bundle.
 */
package com.torbedor.iReader.read.task.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * “继续看视频得免广告时长”弹窗内容：剩余免广告时间、剩余次数提示、看视频与关闭按钮
 */
public class ContinueExemptAdTimeView extends LinearLayout {

    public final TextView btnWatchVideo;
    public final TextView btnClose;
    private final TextView mTimeView;
    private final TextView mTipsView;

    public ContinueExemptAdTimeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // All sizes are given in dp and turned into pixels for the screen density through dp().
        int pad = dp(20);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        setBackground(bg);

        btnClose = new TextView(context);
        btnClose.setText("×");
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        LayoutParams closeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END puts the close mark on the trailing side, which is the right in left-to-right
        // layouts.
        closeLp.gravity = Gravity.END;
        addView(btnClose, closeLp);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTimeView.setTextColor(0xFF222222);
        addView(mTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTipsView = new TextView(context);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTipsView.setTextColor(0xFF888888);
        LayoutParams tipsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLp.topMargin = dp(8);
        addView(mTipsView, tipsLp);

        btnWatchVideo = new TextView(context);
        btnWatchVideo.setText("看视频免广告");
        btnWatchVideo.setGravity(Gravity.CENTER);
        btnWatchVideo.setTextColor(Color.WHITE);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(0xFFFF6A2B);
        btnBg.setCornerRadius(dp(22));
        btnWatchVideo.setBackground(btnBg);
        // The button matches the card's width and has a fixed height of 44 dp.
        LayoutParams btnLp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        btnLp.topMargin = dp(16);
        addView(btnWatchVideo, btnLp);
    }

    private int dp(float v) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 20 dp is
        // 52.5 and becomes 53.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 免广告剩余时间
     */
    public void setTime(String timeStr) {
        mTimeView.setText(timeStr);
    }

    /**
     * 按视频策略更新提示与按钮文字
     */
    public void updateContent(Bundle videoPageTactic) {
        // videoPageTactic must not be null. A missing count reads as 0, which shows the used-up
        // tip.
        int remain = videoPageTactic.getInt("params_exempt_ad_time_remain_reward_count", 0);
        mTipsView.setText(remain > 0 ? ("今日还可领取" + remain + "次") : "今日次数已用完");
        String btnTxt = videoPageTactic.getString("params_first_button_text", "");
        // An empty or missing label keeps the current button text, so a label set by an earlier
        // call stays.
        if (!TextUtils.isEmpty(btnTxt)) {
            btnWatchVideo.setText(btnTxt);
        }
    }
}
