/*
 * Shows a reward-success popup with the cash amount, optional prestige and a configurable action
 * button, and the button can send the user to a page chosen by GoldHelper.giftWinConfig. Views are
 * inflated and filled in the constructor and attached in onCreate. Public show and dismiss go
 * through WithdrawDialogHookProxy, which calls back showInternal and dismissInternal. showInternal
 * sets GlobalFieldRely.isShowingGlobalDialog and the dismiss listener clears it. The back key is
 * swallowed and outside touches do not cancel, so the dialog closes from its two buttons or from
 * code that calls dismiss.
 */
package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawSuccessDialog extends Dialog implements View.OnClickListener {

    private TextView cashText;
    private TextView prestigeText;
    private ImageView closeButton;
    /**
     * Printed by string concatenation, so 5.0 shows as "+5.0元现金" and 0.3 as "+0.3元现金".
     */
    private double money;
    /**
     * The prestige line is shown only when this is above zero; zero or a negative value hides it.
     */
    private int prestige;
    private TextView confirmButton;
    private Activity activity;
    private TextView descText;
    /**
     * 1 opens the bookstore tab, 2 the bookshelf tab, 3 a plugin page and 100 jumpUrl; any other
     * value, including 0 when no config exists, opens nothing.
     */
    private int jumpType;
    private String jumpUrl;
    /**
     * Built in the constructor and set as content only in onCreate.
     */
    private View contentView;

    public WithdrawSuccessDialog(@NonNull Activity activity, double money, int prestige) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.money = money;
        this.prestige = prestige;
        this.activity = activity;

        initViews(activity);

    }

    private void initViews(Activity activity) {
        contentView = View.inflate(activity, R.layout.dialog_withdraw_success, null);
        cashText = contentView.findViewById(R.id.tv_reward_cash);
        prestigeText = contentView.findViewById(R.id.tv_reward_prestige);
        descText = contentView.findViewById(R.id.tv_desc);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        closeButton = contentView.findViewById(R.id.btn_close);
        // Any exception while filling the texts is swallowed, so the listeners below are still
        // set.
        try {
            cashText.setText("+" + money + "元现金");
            if (prestige > 0) {
                prestigeText.setText("+" + prestige + "声望");
                prestigeText.setVisibility(View.VISIBLE);
            } else {
                prestigeText.setVisibility(View.GONE);
            }

            // Without a config the layout's own texts stay, jumpType stays 0 and jumpUrl stays
            // null.
            if (GoldHelper.giftWinConfig != null) {
                descText.setText(GoldHelper.giftWinConfig.desc);
                confirmButton.setText(GoldHelper.giftWinConfig.buttonText);
                jumpType = GoldHelper.giftWinConfig.jumpType;
                jumpUrl = GoldHelper.giftWinConfig.jumpUrl;
            }
        } catch (Exception e) {

        }
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restores hidden navigation on the reading page. It then drops the activity
                // reference and clears the global dialog flag set by showInternal.
                if (PluginRely.isReadingPage() && WithdrawSuccessDialog.this.activity != null) {
                    SystemBarUtil.closeNavigationBar(WithdrawSuccessDialog.this.activity);
                }
                WithdrawSuccessDialog.this.activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // 拦截返回键，弹窗不随返回键关闭
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for both the down and up events of BACK consumes the key; other
                // keys pass on to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    private void trackClick(String button) {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "window");
            object.put("position", "新用户礼包领取成功读书引导弹窗");
            object.put("button", button);
            MineRely.sensorsTrack("click_window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackPopupShow() {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "window");
            object.put("position", "新用户礼包领取成功读书引导弹窗");
            MineRely.sensorsTrack("popup_Window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * super.show bypasses the overridden show, which would loop back through the hook.
     */
    final void showInternal() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackPopupShow();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A too-fast repeat click is still reported to analytics but otherwise ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == closeButton) {
            trackClick("关闭");
            dismiss();
        } else if (v == confirmButton) {
            trackClick("读书领金币");
            // Navigation runs only while the current activity is non-null and not finishing, but
            // it uses the activity passed to the constructor.
            Activity currActivity = PluginRely.getCurrActivity();
            if (currActivity != null && !currActivity.isFinishing()) {
                if (jumpType == 1) {
                    BookshelfNavigator.openMainTab(activity, "bookstore");
                } else if (jumpType == 2) {
                    BookshelfNavigator.openMainTab(activity, "bookshelf");
                } else if (jumpType == 3) {
                    DynamicPluginLauncher.openPluginPage(activity,
                            "plugin://pluginwebdiff_bookstore/ShelfAlbumFragment", null);
                } else if (jumpType == 100) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("newActivity", true);
                        PluginRely.startActivityOrFragment(activity, jumpUrl, bundle);
                    }
                }
            }
            // The dialog closes after confirm whether or not a jump happened, for example when
            // jumpType is 100 with an empty jumpUrl.
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PluginRely.getEnableNight()) {
            // closeButton already exists here because initViews ran in the constructor.
            Util.setNightModeImageResource(closeButton);
        }
        setContentView(contentView);
    }

    final void dismissInternal() {
        // Reached from the hook's finally block; the dismiss listener set in initViews runs after
        // this.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Routing through the hook lets it clear the reading-page flag before the real dismiss.
        WithdrawDialogHookProxy.onSuccessDialogDismiss(this);
    }

    @Override
    public void show() {
        WithdrawDialogHookProxy.onSuccessDialogShow(this);
    }
}
