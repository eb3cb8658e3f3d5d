/*
 * Feedback dialog about notification permission, with left and right buttons and a close icon. Its
 * view is built in the constructor and attached in onCreate. show and dismiss go through
 * OpenPushFeedBackDialogHook, which calls back superShow or superDismiss. Clicks go to the
 * listener and, once setEventParams has been called, to analytics. Tapping the right button arms
 * isGotoSetPush, so that when the window next regains focus the dialog dismisses itself and
 * reports whether notifications are now enabled.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 通知授权反馈弹窗
 */
public class OpenPushFeedBackDialog extends Dialog implements View.OnClickListener {

    private View mRootView;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView mCloseButton;
    private NightShadowLinearLayout mLayout;
    /**
     * Called without a null check on dismiss and on button taps, so it must be set before the
     * dialog is shown.
     */
    private OpenPushDialogClickListener mListener;
    /**
     * Set by the right button, read when focus returns, and cleared in the dismiss listener.
     */
    private boolean isGotoSetPush;

    public OpenPushFeedBackDialog(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        init(context);
    }

    private void init(Context context) {
        mRootView = View.inflate(context, R.layout.dialog_open_push_feedback, null);
        mLayout = mRootView.findViewById(R.id.open_push_layout);
        // Corner radius is 10 dp converted to pixels for the current density.
        mLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 15);
        leftButton = mRootView.findViewById(R.id.Id_left_btn);
        rightButton = mRootView.findViewById(R.id.Id_right_btn);
        mCloseButton = mRootView.findViewById(R.id.open_push_close);
        // Consuming the back key, together with the outside-touch setting below, leaves the close
        // icon and the focus-return path as the only dismissals inside this class.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the global flag raised in superShow, so other code sees no global dialog
                // once this one closes.
                GlobalFieldRely.isShowingGlobalDialog = false;
                isGotoSetPush = false;
                mListener.onDismiss();
            }
        });
    }

    public interface OpenPushDialogClickListener {
        void onRightClick();

        void onLeftClick();

        void onDismiss();
    }

    public void setOpenPushDialogClickListener(OpenPushDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * Reached from the hook's finally block. It shows the window, raises the global flag, sets the
     * close icon for day or night mode, and then reports exposure.
     */
    final void superShow() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(mCloseButton);
        } else {
            mCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_common_dialog_close));
        }
        onExpose();
    }


    @Override
    public void show() {
        // Passing through the hook lets it adjust the reading page's mid-insert ad state before
        // superShow runs.
        OpenPushFeedBackDialogHook.proxyShow(this);
    }

    final void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        OpenPushFeedBackDialogHook.proxyDismiss(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show, so the content view and click listeners are
        // attached then, not in the constructor.
        setContentView(mRootView);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }


    private boolean eventEnable;
    private String event_page;

    /**
     * Without this call, both the exposure event and the click events return at once.
     */
    public void setEventParams(String event_page) {
        this.eventEnable = true;
        this.event_page = event_page;
    }

    /**
     * Exceptions from building the JSON are caught and printed, so a tracking failure does not
     * stop the dialog from showing.
     */
    public void onExpose() {
        if (!eventEnable) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", event_page);
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "反馈页");
            jsonObject.put("content", "通知授权-反馈");
            MineRely.sensorsTrack("popup_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickEvent(String button) {
        onClickEvent(button, false);
    }

    public void onClickEvent(String button, boolean success) {
        if (!eventEnable) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", event_page);
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "反馈页");
            jsonObject.put("content", "通知授权-反馈");
            jsonObject.put("button", button);
            // A result field is added only for the "立即开启" label: success becomes "success",
            // anything else "fail".
            if ("立即开启".equals(button)) {
                if (success) {
                    jsonObject.put("result", "success");
                } else {
                    jsonObject.put("result", "fail");
                }
            }
            MineRely.sensorsTrack("click_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each check compares against a different view, so one tap matches at most one branch.
        // Only the close icon dismisses here; the left button leaves dismissal to the listener.
        if (v == mCloseButton) {
            onClickEvent("关闭");
            dismiss();
        }

        if (v == leftButton) {
            onClickEvent("我再看看");
            mListener.onLeftClick();
        }
        if (v == rightButton) {
            // No click event is sent now; it is reported with its result once focus returns.
            isGotoSetPush = true;
            mListener.onRightClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dismiss is posted to the root view so it runs after this callback returns. The click
        // event is logged first, with the current notification permission as its result.
        if (hasFocus && isGotoSetPush) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            onClickEvent("立即开启", NotificationRemindManager.isNotificationEnabled(getContext()));
        }
    }
}
