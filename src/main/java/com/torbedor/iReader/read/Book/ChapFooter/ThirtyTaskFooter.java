/*
 * Builds and drives a chapter-end entry that leads to the thirty-day task page. getView inflates
 * the layout once and keeps it until release. setData stores the amounts, url and flags that
 * refreshText, applyNightMode, trackEvent and the login bundle all read, so new values show only
 * after refresh. A click passes quick-click and network checks and logs click_Item, then either
 * opens the task page or starts login with a callback that opens it. isDataChanged lets callers
 * decide whether fresh ThirtyTaskData needs to go through setData.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * @Description: 30日任务入口
 */
public class ThirtyTaskFooter {
    private FrameLayout container;
    private Activity activity;
    private ViewGroup contentView;
    private TextView titleView;
    private int taskType;
    private boolean isNewUser;
    /**
     * isReceived wins over isNewUser in the title text and also selects the dimmer alpha in
     * applyNightMode.
     */
    private boolean isReceived;
    private float amount;
    private float monthAmount;
    private String url;
    private int itemId;
    /**
     * Created lazily on the first new-user title and reused after that.
     */
    private DecimalFormat formatter;

    private void createView(Activity activity) {
        container = new FrameLayout(activity);
        View.inflate(activity, R.layout.layout_thirty_task_chapterend, container);
        contentView = (ViewGroup) container.findViewById(R.id.Id_thirty_task_layout);
        titleView = (TextView) container.findViewById(R.id.Id_thirty_task_title);

        // Runs only after contentView and titleView are looked up, because applyNightMode uses
        // contentView without a null check.
        refresh();

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every exit path, including the early returns, ends with trackViewOnClick.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.net_error_tips);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Logged before the login check, so a click is counted whether or not the user is
                // signed in.
                trackClickItem();
                if (PluginRely.isLoginSuccess()) {
                    jumpToTaskPage();
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("loginTriggerPosition", "30日任务章尾");
                    // The new-user coin amount is added only for a new user, while the month
                    // amount is always added.
                    if (isNewUser) {
                        mBundle.putFloat("newUser_red_envelope_coin", amount);
                    }
                    mBundle.putFloat("newUser_red_envelope_month_coin", monthAmount);
                    // The Runnable calls jumpToTaskPage, the same step taken directly when the
                    // user is already logged in.
                    MineRely.login(APP.getCurrActivity(), mBundle, new Runnable() {
                        @Override
                        public void run() {
                            jumpToTaskPage();
                        }
                    }, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void jumpToTaskPage() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("newActivity", true);
        mBundle.putString("event_parameter_page", "福利");
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(url)) {//没有链接默认跳转福利页面
            builder.append(URL.URL_WELFARE_DEFAULT);
        } else {
            builder.append(url);
        }
        // The suffix is always joined with "&", so a url like "X?a=1" becomes "X?a=1&" plus the
        // welfare param plus "&page_origin=reader". The default url gets the same suffix.
        builder.append("&").append(MainTabConfig.getWelfareParam()).append("&page_origin=reader");
        DynamicPluginLauncher.openUrl(true, activity, builder.toString(), mBundle, 12296, true);
    }

    private void trackClickItem() {
        trackEvent("click_Item");
    }

    private void refreshText() {
        // Does nothing before createView. Once the view exists it is forced visible, and that
        // visibility is also what lets trackEvent fire.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // Picks one of three texts: received, new user with an amount, or a generic greeting
            // for everyone else.
            if (isReceived) {
                builder.append("新人红包已领取");
            } else {
                if (isNewUser) {
                    if (formatter == null) {
                        // The pattern "0.#" drops a zero fraction and keeps at most one decimal,
                        // so 1.0f prints "1" and 2.5f prints "2.5".
                        formatter = new DecimalFormat("0.#");
                    }
                    try {
                        builder.append("新用户");
                        builder.append(formatter.format(amount));
                        builder.append("元红包待领取");
                    } catch (Exception e) {
                        builder.append("新用户");
                        builder.append(amount);
                        builder.append("元红包待领取");
                    }
                } else {
                    builder.append("恭喜发财，大吉大利");
                }
            }
            titleView.setText(builder.toString());
        }
    }

    private void trackEvent(String eventName) {
        // Events are sent only while the view exists and is visible, so a get_Item from
        // setItemData before getView is dropped.
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            try {
                JSONObject object = new JSONObject();
                object.put("block", "Item");
                object.put("position", "30日任务章尾首日提现");
                // position_id is 1 for a new user and 2 otherwise, and content reflects
                // isReceived.
                object.put("position_id", isNewUser ? 1 : 2);//1-有红包，2-无红包
                object.put("content", isReceived ? "已领取" : "未领取");
                object.put("item_id", itemId);
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_event", "触发布点：" + eventName + "--》" + object.toString());
                }
                MineRely.sensorsTrack(eventName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refresh() {
        refreshText();
        applyNightMode(PluginRely.getEnableNight());
    }

    /**
     * Only container and activity are cleared, so the next getView builds a fresh view. Until then
     * contentView and titleView still point at the old one.
     */
    public void release() {
        container = null;
        activity = null;
    }

    /**
     * itemId is stored before trackEvent so that the get_Item event carries the new id; the task
     * data request follows the event.
     */
    public void setItemData(int itemId, int taskType) {
        this.itemId = itemId;
        this.taskType = taskType;
        trackEvent("get_Item");
        ReadTaskManager.getInstance().requestTaskData();
    }

    /**
     * Only stores the values; refresh must be called to update the title and alpha.
     */
    public void setData(float amount, float monthAmount, String url, boolean isNewUser, boolean isReceived) {
        this.amount = amount;
        this.monthAmount = monthAmount;
        this.url = url;
        this.isNewUser = isNewUser;
        this.isReceived = isReceived;
    }

    /**
     * Night mode uses alpha 0.20 if received and 0.55 if not; day mode uses 0.50 if received and 1
     * if not.
     */
    public void applyNightMode(boolean isNightModel) {
        if (isNightModel) {
            contentView.setAlpha(isReceived ? 0.20f : 0.55f);
        } else {
            contentView.setAlpha(isReceived ? 0.50f : 1f);
        }
    }

    /**
     * The activity is stored on every call, so jumpToTaskPage uses the most recent one, while the
     * view itself is created only once.
     */
    public View getView(Activity activity) {
        this.activity = activity;
        if (container == null) {
            createView(activity);
        }
        return container;
    }

    /**
     * Returns false for a null task. Amounts use exact float equality, and a null task url never
     * counts as a change, so a stored "X" against a null task url shows no difference.
     */
    public boolean isDataChanged(ThirtyTaskData task) {
        if (task != null) {
            if (task.amount != amount) {
                return true;
            }
            if (task.monthAmount != monthAmount) {
                return true;
            }
            if (task.isNewUser() != isNewUser) {
                return true;
            }
            if (task.url != null && !task.url.equals(url)) {
                return true;
            }
            if (task.isReceived() != isReceived) {
                return true;
            }
        }
        return false;
    }
}
