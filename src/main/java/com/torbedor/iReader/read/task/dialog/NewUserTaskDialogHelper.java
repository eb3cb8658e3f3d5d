/*
 * Decides whether the new-user red-packet gift dialog may appear, shows it, and reports its error
 * cases. A single instance keeps the dialog it last created, which is how isDialogShowing avoids a
 * second copy. tryShowDialog runs canShowDialog first and builds a fresh dialog only when that
 * check passes. The dismiss listener clears the global dialog flag, which the first check tests.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.commonbusiness.techtrace.CustomErrorTechTrace;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

public class NewUserTaskDialogHelper {

    public static final String LOG_TAG = "NewUserTaskDialogHelper";

    public static final String NEW_USER_TASK_TYPE = "new_user_task";// 弹窗打点统计专用

    /**
     * Replaced by each successful tryShowDialog; null until the first one.
     */
    private NewUsrGiftDialog newUserDialog;

    private NewUserTaskDialogHelper() {
    }

    public static NewUserTaskDialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, which gives lazy, thread-safe
     * creation.
     */
    private static class InstanceHolder {
        private static final NewUserTaskDialogHelper INSTANCE = new NewUserTaskDialogHelper();
    }

    /**
     * The checks run in a fixed order and the first one that fails returns false, so a global
     * dialog blocks the show even when data is null.
     */
    public boolean canShowDialog(FragmentActivity activity, NewUsrGiftData data) {
        LOG.D(LOG_TAG, "checkNewUserTaskDialogValid data：" + data);
        if (GlobalFieldRely.isShowingGlobalDialog) {
            LOG.D(LOG_TAG, "存在其他弹窗 不弹出");
            return false;
        }
        if (isDialogShowing()) {
            LOG.D(LOG_TAG, "正在弹出");
            return false;
        }
        if (data == null || !data.isShow()) {
            LOG.D(LOG_TAG, "接口数据 不弹出");
            return false;
        }
        // An unset key reads as 1, so a user with no stored status counts as not having received
        // the gift yet.
        int receiveStatus = SPHelperTemp.getInstance().getInt("sp_key_new_usr_gift_receive_status", 1);// 1：未领取
        if (receiveStatus != 1) {
            LOG.D(LOG_TAG, "已经领取过弹窗奖励，不再显示新人红包弹窗：" + receiveStatus);
            return false;
        }
        // An unset timestamp reads as 0, which is never the same day as the current time, so the
        // first show is allowed. This method only reads the timestamp and never writes it.
        boolean result = !DATE.isSameDayOfMillis(SPHelperTemp.getInstance().getLong("sp_key_show_new_usr_gift_dialog_timestamp", 0L), PluginRely.getServerTimeOrPhoneTime());
        if (!result) {
            LOG.D(LOG_TAG, "今日已经显示过弹窗，不再显示新人红包弹窗");
            return false;
        }
        // The activity is checked last, so a null activity still passes through the data and
        // preference checks first.
        if (activity == null || activity.isFinishing()) {
            LOG.D(LOG_TAG, "activity == null || activity.isFinishing(),不弹窗");
            return false;
        }
        return true;
    }

    public boolean isDialogShowing() {
        return newUserDialog != null && newUserDialog.isShowing();
    }

    public boolean tryShowDialog(FragmentActivity activity, NewUsrGiftData data) {
        if (canShowDialog(activity, data)) {
            // A new dialog is built on every show, and the old reference is dropped.
            newUserDialog = new NewUsrGiftDialog(activity);
            newUserDialog.bindData(data);
            newUserDialog.setSource("bookstore");
            newUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only the reset of the global flag happens here; this class never sets it to
                    // true.
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            });
            newUserDialog.show();
            return true;
        }
        return false;
    }

    //==================以下函数用于统计某些弹窗的异常情况===========================
    public static void reportError(String taskType, String msg) {
        // An empty or null msg gives code 0, and any other msg gives -1. For example,
        // reportError("sign", "timeout") reports code -1.
        int code = 0;
        if (TextUtils.isEmpty(msg)) {
            code = 0;
        } else {
            code = -1;
        }
        CustomErrorTechTrace techTrace = new CustomErrorTechTrace(NEW_USER_TASK_TYPE, taskType, msg, code);
        techTrace.report(false);
    }
}
