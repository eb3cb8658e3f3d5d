/*
 * Decides when to show a dialog asking the user to turn on notifications, based on the server
 * config read by init and a per-scene interval stored in SharedPreferences. Tapping open stores
 * the listener and sends the user to the notification settings; the next tryShowDialog call then
 * reports whether notifications are now on instead of showing anything.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * 申请打开系统通知的弹窗：按下发配置决定是否弹、间隔几天弹一次。
 * 用户去设置页后回来，下一次调用时把是否已打开通知告诉调用方。
 */
public final class NotificationApplyManager {

    public static final NotificationApplyManager INSTANCE = new NotificationApplyManager();

    private static final String KEY_LAST_SHOW_TIME = "notification_apply_last_show";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private boolean enabled;
    private int intervalDays = 1;
    private boolean pendingResult;
    private PluginRely.IPluginOnNotificationApplyDialogListener pendingListener;

    private NotificationApplyManager() {
    }

    /**
     * 读下发配置 notificationApply：{open, intervalDay}
     */
    public void init(JSONObject body, boolean splitPlatformCfg) {
        // Ignored unless splitPlatformCfg is true and a body exists; a missing notificationApply
        // block disables the dialog but keeps the previous interval.
        if (!splitPlatformCfg || body == null) {
            return;
        }
        JSONObject cfg = body.optJSONObject("notificationApply");
        if (cfg == null) {
            enabled = false;
            return;
        }
        enabled = cfg.optBoolean("open", false);
        // Clamped to at least one day, so 0 or negative values become 1.
        intervalDays = Math.max(1, cfg.optInt("intervalDay", 1));
    }

    /**
     * @param scene 弹窗场景（0 首页）
     */
    public void tryShowDialog(int scene, final Activity activity, final PluginRely.IPluginOnNotificationApplyDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A pending result takes priority and uses up the call: the stored listener receives the
        // current notification state and is then cleared.
        if (pendingResult) {
            pendingResult = false;
            if (pendingListener != null) {
                pendingListener.onConfirmResult(NotificationRemindManager.isNotificationEnabled(activity));
                pendingListener = null;
            }
            return;
        }
        if (!enabled || NotificationRemindManager.isNotificationEnabled(activity)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The scene is appended to the key, so each scene tracks its own last-show time; a default
        // of 0 means the dialog was never shown and passes the interval check.
        long last = SPHelper.getInstance().getLong(KEY_LAST_SHOW_TIME + scene, 0);
        // The product is computed in long arithmetic; with intervalDay 3, the gap must reach
        // 259,200,000 ms.
        if (now - last < intervalDays * DAY_MILLIS) {
            return;
        }
        // Recorded before the dialog shows, so a cancelled dialog still waits out the full
        // interval.
        SPHelper.getInstance().setLong(KEY_LAST_SHOW_TIME + scene, now);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.notification_apply_msg)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.notification_apply_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingResult = true;
                        pendingListener = listener;
                        MineRely.gotoNotificationSet(activity);
                    }
                })
                .show();
    }
}
