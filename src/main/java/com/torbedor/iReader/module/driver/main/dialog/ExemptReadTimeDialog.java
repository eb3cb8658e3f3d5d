/*
 * Read-page dialog that shows the remaining ad-free reading time, built on
 * ExemptReadTimeContentView. createContentView builds the view lazily from the current activity.
 * That has to happen before bindData, because loadArguments does nothing without the view and the
 * button listeners are never attached. The status line shows either the dialog title or a fixed
 * message, depending on the remaining time and the title wording. Dismissing drops the view, so
 * later calls do nothing until the view is built again. Shows and clicks are sent to
 * MineRely.sensorsTrack.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class ExemptReadTimeDialog extends ExemptAdDialogBase {
    public static final String singleAddTimeKey = "dialog_single_add_exempt_ad_time_key";
    public static final String BOOK_ID_KEY = "DIALOG_BOOK_ID_KEY";


    private String dialogTitle;
    private String bookId;
    private ExemptReadTimeContentView contentView;

    @Override
    void showReadTime(long remainTime, String remainTimeText) {
        if (contentView == null) {
            return;
        }
        contentView.setReadTime(remainTimeText);
        // The order matters here. With no time left the used-up message always wins. Otherwise a
        // title such as "已赠送无广告阅读福利" with 300 remaining is kept as the status, and any other title
        // gives way to the generic reading message.
        if (remainTime == 0) {
            setStatusText("无广告阅读时长已用完");
        } else if (!TextUtils.isEmpty(dialogTitle) && (dialogTitle.contains("已赠送") || dialogTitle.contains("领取"))) {
            setStatusText(dialogTitle);
        } else {
            setStatusText("无广告阅读中");
        }
    }

    @Override
    public void setTitleText(String text) {
        if (contentView != null) {
            contentView.setVideoButtonText(text);
        }
    }

    @Override
    String getTitleText() {
        if (contentView != null) {
            // Returns null once the view is dropped; onClick then tracks a null button name.
            return contentView.videoButton.getText().toString();
        }
        return null;
    }

    @Override
    public void onDialogDismiss() {
        super.onDialogDismiss();
        // Clearing the reference makes the click, text and tracking methods no-ops after
        // dismissal.
        if (contentView != null) {
            contentView = null;
        }
    }

    /**
     * 无广告时长来源弹窗标题设置
     */
    public void applyNoAdSource(Bundle intent) {
        String from = "";
        if (intent != null) {
            from = intent.getString("no_ad_time_from", "");
        }
        // Any other or missing source leaves dialogTitle as it was, and that earlier value is
        // still applied to the status line.
        if ("领取".equals(from)) {
            dialogTitle = "领取无广告阅读时长";
        } else if ("赠送".equals(from)) {
            dialogTitle = "已赠送无广告阅读福利";
        }
        setStatusText(dialogTitle);
    }

    @Override
    public void refreshReadTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        long remainTime = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        String noAdTimeFormat = AdUtil.getTimeFormatNoZero(remainTime);
    }

    @Override
    public void recordFirstShow() {
        // The base method stores only the first show time, but this popup_window event is sent on
        // every call, with the current dialogTitle as content.
        super.recordFirstShow();
        try {
            JSONObject pop_show = new JSONObject();
            pop_show.put("page", "阅读页");
            pop_show.put("position", "阅读页免广告弹窗");
            pop_show.put("content", dialogTitle);
            pop_show.put("block", "弹窗");
            MineRely.sensorsTrack("popup_window", pop_show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackClick(View view, String buttonName) {
        try {
            String content = "";
            if (contentView != null) {
                if (contentView.statusView != null) {
                    // The event records the status line as currently shown, trimmed, or an empty
                    // string when the view is gone.
                    content = contentView.statusView.getText().toString().trim();
                }
            }
            JSONObject clickObj = new JSONObject();
            clickObj.put("position", "阅读页免广告弹窗");
            clickObj.put("content", content);
            clickObj.put("button", buttonName);
            clickObj.put("page", "阅读页");
            clickObj.put("block", "弹窗");
            MineRely.sensorsTrack("click_window", clickObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getVideoPosition() {
        return "VIDEO_READ_PAGE";
    }

    @Override
    String getAdFreeButtonText() {
        if (contentView == null) {
            return "";
        }
        return contentView.vipButton.getText().toString();
    }

    @Override
    public void loadArguments(Bundle bundle) {
        if (contentView == null) {
            return;
        }

        // Missing keys default to empty strings and 0, so a bundle without the remaining-time key
        // shows the formatted value of 0.
        dialogTitle = bundle.getString("DIALOG_TITLE_KEY", "");
        singleAddTime = bundle.getString(singleAddTimeKey, "");
        bookId = bundle.getString(BOOK_ID_KEY, "");
        remainExemptAdTime = bundle.getLong(remainExemptAdTimeKey, 0);
        dialogType = bundle.getString("DIALOG_TYPE", "");

        contentView.statusView.setText(dialogTitle);
        contentView.videoButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
        contentView.vipButton.setOnClickListener(this);
        String noAdTimeFormat = AdUtil.getTimeFormatNoZero(remainExemptAdTime);
        contentView.setReadTime(noAdTimeFormat);
    }

    @Override
    boolean isCloseButton(View v) {
        return contentView != null && v == contentView.closeButton;
    }

    @Override
    boolean isTitleView(View v) {
        return contentView != null && v == contentView.videoButton;
    }

    @Override
    public View createContentView() {
        if (PluginRely.getCurrActivity() == null) {
            // Returns null when there is no current activity; nothing is cached, so a later call
            // can still build the view.
            return null;
        }
        if (contentView == null) {
            contentView = new ExemptReadTimeContentView(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    // The children are drawn first, so in night mode the nightPaint rectangle
                    // covers the whole view, buttons included.
                    super.dispatchDraw(canvas);
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExemptReadTimeDialog.this.nightPaint);
                    }
                }
            };
        }
        return contentView;
    }

    @Override
    boolean isAdFreeButton(View view) {
        return contentView != null && view == contentView.vipButton;
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that arrive after dismissal has cleared the view.
        if (contentView == null) return;
        super.onClick(view);
    }

    private void setStatusText(String statusText) {
        if (contentView != null && contentView.statusView != null) {
            contentView.statusView.setText(statusText);
        }
    }
}
