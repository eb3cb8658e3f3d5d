/*
 * Shows a one-time alert that asks the user to open the system date settings. It is gated by the
 * static canShowTip flag and a persisted "never remind" preference. tryShow resolves a fragment,
 * falling back to the top fragment of the current ActivityBase. It proceeds only when the main tab
 * fragment is the sole fragment on the cover stack, then posts showDialog to the UI thread.
 * showDialog runs further global-dialog checks, builds the dialog and wires the checkbox, buttons
 * and dismiss listener to the shared flags and the preference. Click and exposure events are
 * reported through Util.
 */
package com.torbedor.iReader.globalDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dj.cihuai.R;
import com.dj.cihuai.dialog.DialogStateManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

/**
 * 修改手机时间提示弹窗
 */
public class PhoneTimeTipDialog {
    /**
     * 是否弹窗展示状态
     */
    public static boolean isDialogShowing = false;
    /**
     * 是否能够弹窗的flag
     */
    public static boolean canShowTip = false;
    // 不再提醒 seq key
    public static final String KEY_NEVER_TIP = "phone_time_tip_never";

    /**
     * 尝试是否展示弹窗，内部左持续的判断，如返回flag是否为true，勾选不在提示，当前页面是否在首页等。
     *
     * @param fragment 可选参数，如果传null，则会在内部尝试去获取当前页面的fragment
     */
    public static void tryShow(BaseFragment fragment) {
        // canShowTip must be set to true by other code, and showDialog clears it after a
        // successful display, so each time it is set the dialog shows at most once.
        if (!canShowTip) {
            return;
        }
        // The key is written by the checkbox listener in showDialog; with the default of false the
        // tip keeps appearing until the user ticks the box.
        if (SPHelperTemp.getInstance().getBoolean(KEY_NEVER_TIP, false)) {
            return;
        }
        //没有传对应的fragment，那就取当前Activity的top Fragment
        if (fragment == null) {
            // With no fragment given, the cover stack is taken from whatever activity is current;
            // a current activity that is not an ActivityBase leaves fragment null and ends the
            // attempt.
            final Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
            }
            if (fragment == null) {
                return;
            }
        }
        // The manager comes from the fragment itself, so a caller-supplied fragment decides which
        // stack is checked.
        CoverFragmentManager coverFragmentManager = fragment.getCoverFragmentManager();
        if (coverFragmentManager == null) {
            return;
        }
        //不是首页
        if (coverFragmentManager.getTopFragment() instanceof MainTabFragment == false) {
            return;
        } else {
            if (coverFragmentManager.getFragmentCount() > 1) {
                return;
            }
        }
        // Posting to the UI thread lets tryShow be called off the main thread, since showDialog
        // inflates views.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    /**
     * Builds a click event with fixed page and block fields; cli_res_type tells the action apart:
     * "prompt_no", "set_time" or "cancel".
     */
    private static void trackClick(String cli_res_type) {
        EventMapData data = new EventMapData();
        data.page_type = "window";
        data.cli_res_type = cli_res_type;
        data.block_type = "window";
        data.block_name = "\u4fee\u6539\u65f6\u95f4\u5f39\u7a97";
        Util.clickEvent(data);
    }

    /**
     * 展示弹窗
     */
    public static void showDialog() {
        // Returning here leaves canShowTip true, so a later tryShow can try again.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return;
        }
        // The guide and other-dialog checks apply only when the current tab type is zero; on other
        // tabs only the global flag blocks the dialog.
        if (MainTabConfig.isCurrentTabTypeZero()) {
            //引导页，或其他弹窗正在展示，则暂不展示
            if (DialogStateManager.getInstance().isGuideShowing() || DialogStateManager.getInstance().isOtherDialogShowing()) {
                return;
            }
        }
        final Activity activity = APP.getCurrActivity();
        // If there is no current ActivityBase, nothing is shown and neither flag changes.
        if (activity != null && activity instanceof ActivityBase) {
            final AlertDialogController alertDialogController = ((ActivityBase) activity).getAlertDialogController();
            ViewGroup customView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_phone_time_tip, null);
            Util.applyAlertDialogCenterMargin(customView);
            CheckBox checkBox = customView.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle writes the current state, so unticking turns the tip back on;
                    // the "prompt_no" event fires on both ticking and unticking.
                    SPHelperTemp.getInstance().setBoolean(KEY_NEVER_TIP, isChecked);
                    trackClick("prompt_no");
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            final IDefaultFooterListener footerListener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int id, Object objMsg) {
                    // 11：去设置时间，12：取消
                    switch (id) {
                        case 11:
                            // Opens the system date and time settings from the current activity;
                            // ids other than 11 and 12 do nothing.
                            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                            activity.startActivity(intent);
                            trackClick("set_time");
                            break;
                        case 12:
                            trackClick("cancel");
                            break;
                    }
                }
            };
            //监听dialog的消失
            alertDialogController.setDismissListener(new IDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, Object target) {
                    // The dialog closing is the only path here that sets isDialogShowing back to
                    // false.
                    isDialogShowing = false;
                }
            });
            // Both listeners are attached before showDialog so they are in place when the dialog
            // appears.
            alertDialogController.setListenerResult(footerListener);
            alertDialogController.showDialog(activity, customView, activity.getString(R.string.ask_tital), activity.getString(R.string.btn_cancel), activity.getString(R.string.phone_time_modify), true, false);
            // Flags are updated only after showDialog returns; an exception there would leave
            // canShowTip true.
            isDialogShowing = true;
            //展示后就要保证flag为false
            canShowTip = false;
            trackExpose();
        }
    }


    /**
     * Uses the same fields as trackClick but with type "expose", sent through Util.showEvent once
     * per display.
     */
    private static void trackExpose() {
        EventMapData data = new EventMapData();
        data.page_type = "window";
        data.cli_res_type = "expose";
        data.block_type = "window";
        data.block_name = "\u4fee\u6539\u65f6\u95f4\u5f39\u7a97";
        Util.showEvent(data);
    }
}
