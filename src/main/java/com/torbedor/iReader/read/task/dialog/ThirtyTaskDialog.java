/*
 * Close-book dialog for the 30-day task, shown with a cash amount or with the app name. bindData
 * stores the task data, formats the amount, and picks which views are visible. Tapping the content
 * opens the red packet: a logged-in user goes straight to the welfare tab and a local broadcast is
 * sent. A logged-out user logs in first, and accountChanged, set by the account callback, decides
 * between jumping and a failure toast. show and dismiss go through DialogDrawAdHook, which ends in
 * original$show or original$dismiss. onCreate registers the account callback, and the dismiss
 * listener unregisters it.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.recommend.presenter.RecommendManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 30日任务关书弹窗
 */
public class ThirtyTaskDialog extends BaseTaskDialog implements View.OnClickListener, IAccountChangeCallback {

    /**
     * Null until bindData; the tracking methods skip when null, but the logged-out red packet path
     * reads it directly, so bindData with data must come before that click.
     */
    private ThirtyTaskData taskData;
    /**
     * Only ever set to true here, so once an account change is seen it stays true for this dialog
     * instance.
     */
    private boolean accountChanged;
    /**
     * Created in onCreate; if bindData runs before that, the format call throws, and the catch
     * falls back to String.valueOf.
     */
    private DecimalFormat decimalFormat;

    public ThirtyTaskDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * With cash, the amount views show and the plain title and content hide; without cash, the
     * reverse.
     */
    private void updateViewVisibility(boolean hasCash) {
        if (hasCash) {
            Util.showViews(getMTitle1(), getMCashCount(), getMCashUnit(), getMCashTag());
            Util.invisibleView(getMTitle2(), getMContentTv2());
        } else {
            Util.invisibleView(getMTitle1(), getMCashCount(), getMCashUnit(), getMCashTag());
            Util.showViews(getMTitle2(), getMContentTv2());
        }
    }

    /**
     * 开红包入口，未登录时先登录
     */
    private void handleOpenRedPacket() {
        if (PluginRely.isLoginSuccess()) { //有账号，直接跳转福利Tab
            jumpToWelfareAndUpdatePage();
        } else { // 没有账号弹出登录弹窗，登录后账号未变更则跳转
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "30日任务关书弹窗");
            // The single-amount key is added only when there is an amount, while the monthly
            // amount is always passed to login.
            if (taskData.hasAmount()) {
                bundle.putFloat("newUser_red_envelope_coin", taskData.amount);
            }
            bundle.putFloat("newUser_red_envelope_month_coin", taskData.monthAmount);
            MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                @Override
                public void run() {
                    // Runs after login; onAfterAccountChange may have set accountChanged by then,
                    // and if so the dialog closes with a toast instead of jumping.
                    if (!accountChanged) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");
                        }
                        jumpToWelfareAndUpdatePage();
                    } else {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");
                        }
                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }
                }
            }, null);
        }

    }

    /**
     * 跳转福利Tab，并通知福利页弹窗
     */
    private void jumpToWelfareAndUpdatePage() {
        // A failing dismiss is logged so navigation to the welfare tab still happens.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore");
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"));

        // 发送广播，用于福利界面上直接弹窗
        Intent intent = new Intent();
        // The same parameter string goes in both the tab jump bundle and this broadcast, so the
        // welfare page can pop its dialog either way.
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }


    /**
     * Reached from DialogDrawAdHook.onShowHook's finally block; the global flag and the "has
     * shown" preference are set only after super.show.
     */
    final void original$show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true); //记录弹窗展示过
    }

    public void bindData(ThirtyTaskData taskData) {
        this.taskData = taskData;
        // The field is assigned before the null check, so bindData(null) clears earlier data but
        // leaves the views as they were.
        if (null == taskData) return;

        if (taskData.hasAmount()) {
            try {
                // The "0.#" pattern keeps at most one decimal: 3.0 shows "3" and 0.5 shows "0.5".
                getMCashCount().setText(decimalFormat.format(taskData.amount));
            } catch (Exception e) {
                getMCashCount().setText(String.valueOf(taskData.amount));
            }
        }
        updateViewVisibility(taskData.hasAmount());

        if (getValueAnimator1() != null) {
            getValueAnimator1().start();
        }
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        // Case is ignored: "abc" to "ABC" is not a change, but an empty old account always counts
        // as changed.
        if (TextUtils.isEmpty(oldAccount) || !oldAccount.equalsIgnoreCase(newAccount)) {
            accountChanged = true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A quick repeat click is only tracked; it neither closes the dialog nor opens the red
        // packet.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Clicks on any other view are only tracked.
        if (v == getMCloseIv()) {
            dismiss();
            onClickEvent("关闭");
        } else if (v == getMContentLayoutThirty()) {
            handleOpenRedPacket();
            onClickEvent("打开红包");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onClickEvent(@NonNull String button) {
        if (taskData == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "30日任务首日关书弹窗");
            jsonObject.put("button", button);
            // position_id is 1 for the cash variant and 2 otherwise; onExposeEvent uses the same
            // mapping.
            jsonObject.put("position_id", taskData.hasAmount() ? 1 : 2);
            SensorsDataHelper.trackEvent2("click_window", jsonObject);

            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "点击事件：" + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMContentView());
        getMTitle2().setText(PluginRely.getAppName());
        getMCloseIv().setOnClickListener(this);
        getMContentLayoutThirty().setOnClickListener(this);
        // Formatting is only ready after onCreate, which bindData's fallback relies on.
        decimalFormat = new DecimalFormat("0.#");
        // Each dismissal clears the global dialog flag, unregisters the account callback and marks
        // the 30-day guide complete.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskDialog.this);

                // 弹窗关闭，标记30日任务引导完成
                RecommendManager.INSTANCE.onCompleteThirtyTaskGuide();
            }
        });
        // Paired with the removal in the dismiss listener, so the callback stays registered only
        // while the dialog has not been dismissed.
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void onExposeEvent() {
        if (taskData == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "30日任务首日关书弹窗");
            jsonObject.put("position_id", taskData.hasAmount() ? 1 : 2);
            SensorsDataHelper.trackEvent2("popup_Window", jsonObject);

            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "曝光事件：" + jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called only from DialogDrawAdHook.onDismissHook's finally block; it is what actually closes
     * the dialog.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Every internal dismiss call, such as the close button, the login failure and the jump,
        // also goes through the hook before closing.
        DialogDrawAdHook.onDismissHook(this);
    }

    @Override
    public void show() {
        // The hook handles the mid-draw ad first, then always reaches original$show.
        DialogDrawAdHook.onShowHook(this);
    }
}
