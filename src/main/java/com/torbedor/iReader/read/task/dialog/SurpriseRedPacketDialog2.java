/*
 * Builds and drives a seven-day red packet popup. The constructor inflates the layout and looks up
 * every view, so callers can fill in reward texts, per-day states, labels and amounts before the
 * dialog is shown. The public show and dismiss do not act directly; they pass the dialog to
 * BookLibUIVersionController. The package-level showDialog and dismissInternal perform the real
 * show and dismiss on the base Dialog. showDialog raises GlobalFieldRely.isShowingGlobalDialog and
 * logs a popup event, and the dismiss listener installed in onCreate clears that flag. The close
 * button records the close and dismisses; the claim button opens the welfare task page when an
 * Activity is known, then dismisses.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.Util;

public class SurpriseRedPacketDialog2 extends Dialog {

    /**
     * Sent as scrollToViewTaskType in the task page URL that openTaskPage builds.
     */
    private static final int TASK_TYPE_RED_PACKET = 1026;

    /**
     * Set only when the constructor receives an Activity and null otherwise; when it is null, the
     * claim button closes the dialog without opening the task page.
     */
    private Activity activity;

    private ConstraintLayout contentLayout;
    private TextView amountNumberText;
    private TextView amountUnitText;
    private TextView cashTipText;
    private ImageView highestTagIcon;
    private TextView bottomTipText;
    /**
     * One card per day: index 0 holds card_day1 and index 6 holds card_day7. Every per-day setter
     * ignores indexes outside 0-6 and slots whose view was not found in the layout.
     */
    private View[] dayCards = new View[7];
    private View rootView;
    private ImageView closeButton;
    private Button claimButton;

    /**
     * Views are inflated here rather than in onCreate, so the setters below work on a dialog that
     * has not been shown yet. bindListeners must run after initViews because it needs the close
     * and claim buttons.
     */
    public SurpriseRedPacketDialog2(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initViews();
        bindListeners();
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view tree built in the constructor. onCreate runs on the first show, so
        // content set before showing is already in place.
        setContentView(rootView);

        setCanceledOnTouchOutside(false);
        // With both calls, neither the back key nor taps outside close the popup; the close and
        // claim buttons are the exits offered here.
        setCancelable(false);

        // Any dismissal clears the global flag raised by showDialog. Registering the listener here
        // replaces any dismiss listener set before the first show.
        setOnDismissListener(di -> {
            GlobalFieldRely.isShowingGlobalDialog = false;
        });
    }

    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.book_libary_dialog_surprise_red_packet, null);

        View bgDarkCover = rootView.findViewById(R.id.bg_dark_cover);
        contentLayout = rootView.findViewById(R.id.dialog_content);
        closeButton = rootView.findViewById(R.id.iv_close);
        claimButton = rootView.findViewById(R.id.btn_claim_today);

        amountNumberText = rootView.findViewById(R.id.tv_amount_number);
        highestTagIcon = rootView.findViewById(R.id.tv_highest_tag_title);
        amountUnitText = rootView.findViewById(R.id.tv_amount_unit);
        cashTipText = rootView.findViewById(R.id.tv_cash_tip_text);
        bottomTipText = rootView.findViewById(R.id.tv_bottom_tip);

        dayCards[0] = rootView.findViewById(R.id.card_day1);
        dayCards[1] = rootView.findViewById(R.id.card_day2);
        dayCards[2] = rootView.findViewById(R.id.card_day3);
        dayCards[3] = rootView.findViewById(R.id.card_day4);
        dayCards[4] = rootView.findViewById(R.id.card_day5);
        dayCards[5] = rootView.findViewById(R.id.card_day6);
        dayCards[6] = rootView.findViewById(R.id.card_day7);
        // The dark cover and the close icon follow the night mode setting read once at
        // construction, so switching mode while the dialog exists does not update them.
        bgDarkCover.setVisibility(PluginRely.getEnableNight() ? View.VISIBLE : View.GONE);
        Util.setNightModeImageResource(closeButton, PluginRely.getEnableNight());
    }

    private void bindListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseClick(v));
        }

        if (claimButton != null) {
            claimButton.setOnClickListener(v -> onClaimClick(v));
        }
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        // A click that comes too soon after the previous one is only reported to analytics and
        // otherwise ignored; trackViewOnClick runs on both paths.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        SensorsDataHelper.trackRedPacketClientClick("关闭惊喜红包客户端弹窗");
        // The close is recorded before dismiss, which goes through the controller rather than
        // closing the window directly.
        SurpriseRedPacketManager.recordClose();
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onClaimClick(View v) {
        // The click is reported with the button's current label, which setClaimText may have
        // changed. This happens before the quick-click check, so repeat clicks are logged here
        // too.
        SensorsDataHelper.trackRedPacketClientClick(claimButton.getText().toString());
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (activity != null) {
            // The page opens before the dialog closes, with source set to "welfare".
            openTaskPage(activity, "welfare");
        }

        // Closes even when no Activity is known and no page was opened.
        closeDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    final void showDialog() {
        // Calls the base show directly, because calling the overridden show would hand control
        // back to the controller.
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackRecommendClick();
    }

    final void dismissInternal() {
        // Bypasses the overridden dismiss so the window actually closes; the dismiss listener from
        // onCreate then clears the global flag.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Does not close the window itself. In this class, only dismissInternal calls the base
        // dismiss.
        BookLibUIVersionController.onBeforeDismissDialog(this);
    }

    @Override
    public void show() {
        // Does not show the window itself; the base show is reached through showDialog.
        BookLibUIVersionController.onBeforeShowDialog(this);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void openTaskPage(Activity activity, String source) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", false);
        // For source "welfare", this appends
        // ?source=welfare&scrollToViewTaskType=1026&isDoTask=true to URL_SURPRISE_RED_PACKET.
        String url = URL.URL_SURPRISE_RED_PACKET + "?source=" + source + "&scrollToViewTaskType=" + TASK_TYPE_RED_PACKET + "&isDoTask=true";
        DynamicPluginLauncher.openUrl(false, activity, url, bundle, 12296, true);
    }

    // 设置某一天的状态
    // dayIndex: 0-6, 表示第几天
    public void setDayStatus(int dayIndex, int status, int type) {
        // Same as setDayStatusWithPending with no pending highlight.
        setDayStatusWithPending(dayIndex, status, type, false);
    }

    // 显示现金奖励
    public void showCashReward() {
        if (amountNumberText != null) {
            amountNumberText.setText("7");
        }
        if (amountUnitText != null) {
            amountUnitText.setText("元");
        }

        if (cashTipText != null) {
            cashTipText.setText("现金可微信提现");
        }

        if (bottomTipText != null) {
            bottomTipText.setText("必得大额现金 领取中断支持补领");
        }

        // Anchors the header's tag to the start of the unit text and clears its end constraint, so
        // switching from the coin layout does not leave both sides pinned.
        if (contentLayout != null && highestTagIcon != null && amountUnitText != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.connect(highestTagIcon.getId(), ConstraintSet.START, amountUnitText.getId(), ConstraintSet.START);
            constraintSet.clear(highestTagIcon.getId(), ConstraintSet.END);
            constraintSet.applyTo(contentLayout);
        }
    }

    // 显示金币奖励
    public void showCoinReward() {
        if (amountNumberText != null) {
            amountNumberText.setText("7");
        }
        if (amountUnitText != null) {
            amountUnitText.setText("万金币");
        }

        // 设置顶部提示为"金币可兑换现金提现"
        if (cashTipText != null) {
            cashTipText.setText("金币可兑换现金提现");
        }

        if (bottomTipText != null) {
            bottomTipText.setText("必得大额红包 领取中断支持补领");
        }

        // "最高"标签与单位末端对齐
        // 使用ConstraintSet动态调整位置
        if (contentLayout != null && highestTagIcon != null && amountUnitText != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.connect(highestTagIcon.getId(), ConstraintSet.END,
                    amountUnitText.getId(), ConstraintSet.END);
            // Clearing START undoes what showCashReward set, so the cash and coin layouts can be
            // applied in either order.
            constraintSet.clear(highestTagIcon.getId(), ConstraintSet.START);
            constraintSet.applyTo(contentLayout);
        }
    }

    // 设置某一天的状态，isPendingClaim为true时以"待补领"高亮显示
    public void setDayStatusWithPending(int dayIndex, int status, int type, boolean isPendingClaim) {
        // An index outside 0-6, or a card missing from the layout, makes the call a no-op.
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];

        ImageView ivReplace = dayCard.findViewById(R.id.iv_replace);
        ImageView ivAlreadyReceived = dayCard.findViewById(R.id.iv_already_received);
        ImageView ivReissued = dayCard.findViewById(R.id.iv_reissued);
        View statusMask = dayCard.findViewById(R.id.v_status_mask);

        // All overlays are hidden first, so a repeated call for the same day never keeps icons
        // from an earlier state. Any status other than 2 or 3 leaves the card with no overlay.
        setViewVisibility(ivReplace, View.GONE);
        setViewVisibility(ivAlreadyReceived, View.GONE);
        setViewVisibility(ivReissued, View.GONE);
        setViewVisibility(statusMask, View.GONE);

        if (status == 2) {
            // 显示遮罩和"已领取"或"已补领"
            setViewVisibility(statusMask, View.VISIBLE);
            // Type 5 picks the reissued icon; every other type shows the received icon.
            if (type == 5) {
                setViewVisibility(ivReissued, View.VISIBLE);
            } else {
                setViewVisibility(ivAlreadyReceived, View.VISIBLE);
            }
        } else if (status == 3) {
            // 显示遮罩和"补领"
            setViewVisibility(ivReplace, View.VISIBLE);
            setViewVisibility(statusMask, View.VISIBLE);
            
            // 隐藏补领标签和遮罩
            if (isPendingClaim) {
                // The overlay just shown is hidden again and the card is highlighted instead.
                // Later calls to this method hide only the overlays; they do not reset the
                // highlight colors or stop the animation.
                setViewVisibility(ivReplace, View.GONE);
                setViewVisibility(statusMask, View.GONE);
                // 改为高亮显示"待补领"
                highlightDay(dayIndex, "待补领");
            }
        }
    }

    // 高亮显示某一天（缩放动画并变红）
    public void highlightDay(int dayIndex, String label) {
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];

        // 设置标签文本
        TextView tvDayLabel = dayCard.findViewById(R.id.tv_day_label);
        if (tvDayLabel != null) {
            tvDayLabel.setText(label);
        }

        TextView tvHighestTag = dayCard.findViewById(R.id.tv_highest_tag);
        TextView tvAmount = dayCard.findViewById(R.id.tv_amount);
        TextView tvAmountUnit = dayCard.findViewById(R.id.tv_amount_unit);
        View topSection = dayCard.findViewById(R.id.top_section);
        View vMiddleGreen = dayCard.findViewById(R.id.v_middle_green);
        View bottomSection = dayCard.findViewById(R.id.bottom_section);

        // One resolved color is used for the three texts and the middle strip, while the top and
        // bottom sections switch to red drawables.
        int redColor = ContextCompat.getColor(getContext(), R.color.text_red);

        // 更改颜色为红色
        if (tvHighestTag != null) {
            tvHighestTag.setTextColor(redColor);
        }
        if (tvAmount != null) {
            tvAmount.setTextColor(redColor);
        }
        if (tvAmountUnit != null) {
            tvAmountUnit.setTextColor(redColor);
        }

        // 修改圆角背景的颜色
        if (topSection != null) {
            topSection.setBackgroundResource(R.drawable.bg_reward_card_top_red);
        }
        if (vMiddleGreen != null) {
            vMiddleGreen.setBackgroundColor(redColor);
        }
        if (bottomSection != null) {
            bottomSection.setBackgroundResource(R.drawable.bg_reward_card_bottom_white_stroke_red);
        }

        // 添加缩放动画
        if (dayCard != null) {
            // 创建缩放动画：从0.95到1.0，然后循环回放
            android.view.animation.ScaleAnimation scaleAnimation = new android.view.animation.ScaleAnimation(
                    0.95f, 1.0f,
                    0.95f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            );
            // Each direction takes 200 ms and the repeat mode is REVERSE, so one shrink-and-grow
            // pulse lasts 400 ms. The repeat count is INFINITE and nothing in this class cancels
            // the animation, so it keeps running.
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatCount(android.view.animation.Animation.INFINITE);
            scaleAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
            dayCard.startAnimation(scaleAnimation);
        }
    }

    // 设置某一天的标签文本
    public void setDayLabel(int dayIndex, String labelText) {
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];
        TextView tvDayLabel = dayCard.findViewById(R.id.tv_day_label);
        if (tvDayLabel != null) {
            tvDayLabel.setText(labelText);
        }
    }

    // 设置是否显示"大惊喜"标签
    // dayIndex: 0-6, 表示第几天
    public void setBigSurpriseTagVisible(int dayIndex, boolean visible) {
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];
        ImageView ivBigSurpriseTag = dayCard.findViewById(R.id.iv_big_surprise_tag);
        if (ivBigSurpriseTag != null) {
            ivBigSurpriseTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 显示最高标签
    public void showHighestTag(int dayIndex) {
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];
        TextView tvHighestTag = dayCard.findViewById(R.id.tv_highest_tag);
        if (tvHighestTag != null) {
            // Sets the text as well as the visibility, so the tag always reads 最高 regardless of
            // what the layout holds.
            tvHighestTag.setText("最高");
            tvHighestTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 shows "1" with "元", and type 2 shows "1万" with "金币". Any other type, or a card
     * lacking either text view, keeps the layout's text.
     */
    public void setDayAmount(int dayIndex, int type) {
        if (dayIndex < 0 || dayIndex >= dayCards.length || dayCards[dayIndex] == null) {
            return;
        }

        View dayCard = dayCards[dayIndex];

        TextView tvAmount = dayCard.findViewById(R.id.tv_amount);
        TextView tvAmountUnit = dayCard.findViewById(R.id.tv_amount_unit);

        if (tvAmount != null && tvAmountUnit != null) {

            if (type == 1) {
                tvAmount.setText("1");
                tvAmountUnit.setText("元");
            } else if (type == 2) {
                tvAmount.setText("1万");
                tvAmountUnit.setText("金币");
            }
        }
    }

    /**
     * This label is also the text onClaimClick reports to analytics.
     */
    public void setClaimText(String claim) {
        if (claimButton != null) {
            claimButton.setText(claim);
        }
    }

    /**
     * 弹窗展示时打点
     * 页面名称：书城
     * 页签名称：推荐
     */
    public void trackRecommendClick() {
        // Page info is set before the popup event so that the event carries 书城 and 推荐; showDialog
        // calls this method on every show.
        SensorsDataHelper.setPageInfo("书城", "推荐");
        SensorsDataHelper.trackRedPacketClientPopup();
    }

}
