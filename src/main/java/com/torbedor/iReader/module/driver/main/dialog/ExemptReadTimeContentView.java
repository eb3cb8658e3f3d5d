package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

/**
 * Content of the reading-page ad-exempt dialog: a white rounded card with the status line, the
 * remaining ad-free time, the video button and the VIP button, then a close icon below the card.
 * The child views are public so ExemptReadTimeDialog can set text and attach listeners.
 */
public class ExemptReadTimeContentView extends LinearLayout {

    public TextView statusView;
    public TextView readTimeView;
    public TextView videoButton;
    public TextView vipButton;
    public ImageView closeButton;

    public ExemptReadTimeContentView(Context context) {
        this(context, null);
    }

    public ExemptReadTimeContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExemptReadTimeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp_8 = Util.dipToPixel2(8);
        int dp_12 = Util.dipToPixel2(12);
        int dp_18 = Util.dipToPixel2(18);
        int dp_20 = Util.dipToPixel2(20);
        int dp_24 = Util.dipToPixel2(24);
        int dp_30 = Util.dipToPixel2(30);
        int dp_36 = Util.dipToPixel2(36);
        int contentWidth = Util.dipToPixel2(290);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(Util.getShapeRoundBg(0, 0, dp_12, Color.WHITE));
        contentLayout.setLayoutParams(new LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setPadding(dp_20, dp_24, dp_20, dp_24);
        addView(contentLayout);

        //状态
        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        statusView.setTextColor(0xFF222222);
        statusView.getPaint().setFakeBoldText(true);
        statusView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams statusParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.bottomMargin = dp_12;
        contentLayout.addView(statusView, statusParams);

        //剩余无广告时长
        readTimeView = new TextView(context);
        readTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        readTimeView.setTextColor(0xBF333333);
        readTimeView.setGravity(Gravity.CENTER);
        readTimeView.setMaxLines(1);
        contentLayout.addView(readTimeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //看视频加时长
        videoButton = new TextView(context);
        videoButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        videoButton.setTextColor(0xFF222222);
        videoButton.setGravity(Gravity.CENTER);
        videoButton.setBackground(Util.getShapeRoundBg(0, 0, dp_18, 0xFFFFD76E));
        LinearLayout.LayoutParams videoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_36);
        videoParams.topMargin = dp_24;
        contentLayout.addView(videoButton, videoParams);

        //会员免广告
        vipButton = new TextView(context);
        vipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        vipButton.setTextColor(0xFF222222);
        vipButton.setGravity(Gravity.CENTER);
        vipButton.setText("开通会员免广告");
        vipButton.setBackground(Util.getShapeRoundBg(Util.dipToPixel2(1), 0xFFDDDDDD, dp_18, Color.WHITE));
        LinearLayout.LayoutParams vipParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_36);
        vipParams.topMargin = dp_8;
        contentLayout.addView(vipButton, vipParams);

        //关闭按钮
        closeButton = new ImageView(context);
        LinearLayout.LayoutParams closeParams = new LayoutParams(dp_30, dp_30);
        closeParams.topMargin = dp_30;
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        addView(closeButton, closeParams);
    }

    public void setReadTime(String remainTimeText) {
        readTimeView.setText("剩余无广告阅读时长 " + remainTimeText);
    }

    public void setVideoButtonText(String text) {
        videoButton.setText(text);
    }
}
