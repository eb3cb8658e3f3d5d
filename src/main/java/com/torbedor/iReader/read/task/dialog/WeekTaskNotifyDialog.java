/*
 * Top-of-screen notification dialog for a weekly task. Its content comes from the "ext" object of
 * a task JSON passed to bindTask. Showing it sets GlobalFieldRely.isShowingGlobalDialog and
 * reports an exposure, and dismissing it clears the flag. A tap on the body either opens a page or
 * switches a main tab, depending on ext.jumpType. A tap on the body or the close view dismisses it
 * and reports a click. hasReachedShowLimit reads show counts from CommonDBAdapter under a per-task
 * key, but this class never records a show event itself.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.NotifyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.NotifyDialog;

import org.json.JSONObject;

/**
 * 周任务通知弹窗
 */
public class WeekTaskNotifyDialog extends NotifyDialog implements View.OnClickListener {
    /**
     * Joined with a task id to form the event key, e.g. id 7 gives
     * "week_task_notify_dialog_show_7".
     */
    public static final String SHOW_KEY_PREFIX = "week_task_notify_dialog_show_";
    /**
     * List position of the task, used in the analytics position label.
     */
    private int position;
    private JSONObject taskData;
    private NotifyDialogView dialogView;

    public WeekTaskNotifyDialog(@NonNull Activity activity) {
        super(activity);
        // The view is built in the constructor, so dialogView exists before bindTask writes into
        // it.
        initView(activity);
    }

    private void jumpToTab(String url) {
        // A negative index means the url names no tab, and nothing happens.
        int index = MineRely.parseTabIndex(url);
        if (index >= 0 && PluginRely.getCurrActivity() != null) {
            // 返回首页
            PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), index);
        }
    }

    private void openActivity(String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), jumpUrl, bundle);
    }

    public static boolean hasReachedShowLimit(int id) {
        // For customer id "124002", the rule is at most 2 shows within the last 300000 ms (5
        // minutes). For example, shows 1 and 3 minutes ago give a count of 2, so the limit is
        // reached. Every other customer gets at most one show per week.
        if ("124002".equals(Device.CUSTOMER_ID)) {
            // 指定渠道：5分钟内最多显示2次
            if (CommonDBAdapter.getInstance().queryEventNumAfterTime(SHOW_KEY_PREFIX + id, Util.getServerTimeOrPhoneTime() - 300000L) >= 2) {
                return true;
            }
        } else {
            // 1/周 频率限制
            if (CommonDBAdapter.getInstance().queryEventNumThisWeek(SHOW_KEY_PREFIX + id) >= 1) {
                return true;
            }
        }
        return false;
    }

    private void initView(Context context) {
        NotifyDialogView dialogView = new NotifyDialogView(context);
        // Both the close view and the whole body send their clicks to this dialog's onClick.
        dialogView.bindClose(true, this);
        dialogView.setOnClickListener(this);
        setContentView(dialogView);
        this.dialogView = dialogView;
        // Display duration of 6 * 1000 ms, which is 6 seconds.
        setDuration(6 * 1000L);
        // Places the dialog just below the status bar, with a 10 dp gap.
        setOffset(PluginRely.getStatusBarHeight() + Util.dipToPixel(context, 10));
    }

    public void reportItemExposure() {
        if (taskData == null) {
            return;
        }
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        // 上报神策埋点
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            // The label joins showName and position, e.g. "weekly" and 3 give "weekly_3".
            String position = taskData.optString("showName") + "_" + this.position;
            jsonObject.put("position", position);
            jsonObject.put("position_number", this.position);
            jsonObject.put("content", ext.optString("title"));
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 绑定数据有返回结果，true绑定成功，false，不弹出
     */
    public boolean bindTask(int position, JSONObject taskData) {
        // Refuses to bind while any other global dialog is up, so the caller should not show this
        // one.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }
        if (taskData == null) {
            return false;
        }
        // position and taskData are stored before ext is checked. After a failed bind the task
        // stays set, and the report methods then return early because ext is missing.
        this.position = position;
        this.taskData = taskData;
        JSONObject ext = this.taskData.optJSONObject("ext");
        if (ext == null) {
            return false;
        }
        dialogView.bindTitle(ext.optString("title"));
        dialogView.bindDesc(ext.optString("desc"));
        dialogView.bindBtn(ext.optString("btn"), null);
        return true;
    }

    public void reportItemClick(String button) {
        if (taskData == null) {
            return;
        }
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        // 上报神策埋点
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            String position = taskData.optString("showName") + "_" + this.position;
            jsonObject.put("position", position);
            jsonObject.put("position_number", this.position);
            jsonObject.put("content", ext.optString("title"));
            jsonObject.put("button", button);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat tap is only tracked, with no jump and no dismiss.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == dialogView) {
            JSONObject ext = taskData.optJSONObject("ext");
            if (ext == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int jumpType = ext.optInt("jumpType");
            // jumpType 1 opens the url as a new page, 2 switches to a main tab, and any other
            // value just dismisses.
            switch (jumpType) {
                case 1:
                    openActivity(ext.optString("jumpUrl"));
                    break;
                case 2:
                    jumpToTab(ext.optString("jumpUrl"));
                    break;
                default:
                    break;
            }
            // Dismissal comes before the report; the report still reads taskData, which dismissal
            // leaves untouched here.
            dismiss();
            reportItemClick("跳转按钮");
        } else if (v == dialogView.getCloseView()) {
            dismiss();
            reportItemClick("点击关闭");
        }
        // Every path through onClick, including the early returns, ends with this tracking call.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Clears the flag that show set, so other global dialogs may appear again.
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    @Override
    public void onDragToDismiss(float dis) {
        super.onDragToDismiss(dis);
        // A swipe-away is reported as its own click type, separate from the close button.
        reportItemClick("滑动关闭");
    }

    @Override
    public void show() {
        // The flag is set only after super.show returns, and the exposure is reported once per
        // show.
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        // 上报曝光
        reportItemExposure();
    }
}
