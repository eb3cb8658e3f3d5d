/*
 * Builds in code a centered vertical panel: a white rounded card holding a title, a one-line
 * ad-free time text, a fixed-size picture and a "续时长" button, with a round close button placed
 * below the card. Sizes are given in dp through Util.dipToPixel2 and text sizes in sp. The title,
 * time text, continue button and close button are public so that the owning dialog can set texts
 * and click listeners. No listeners are attached here.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

public class NoPageContentView extends LinearLayout {

    private LinearLayout contentLayout;
    public TextView titleView;
    public TextView adFreeView;
    public ImageView closeButton;
    public TextView continueButton;
    /**
     * Both shorter constructors chain to the three-argument one, so buildLayout runs exactly once
     * whichever one is used.
     */
    public NoPageContentView(Context context) {
        this(context,null);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        //创建内容view
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp_12 = Util.dipToPixel2(12);
        int dp_18 = Util.dipToPixel2(18);
        int dp_20 = Util.dipToPixel2(20);
        int dp_24 = Util.dipToPixel2(24);
        int dp_30 = Util.dipToPixel2(30);
        int dp_36 = Util.dipToPixel2(36);
        int actionBtnMinWidth = Util.dipToPixel2(190);
        int adContentWidth = Util.dipToPixel2(290);
        int adContentHeight = Util.dipToPixel2(217);
        // These are sp values passed to setTextSize with COMPLEX_UNIT_SP, not pixels.
        int titleTextSize = 16;
        int contentTextSize = 14;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(Util.getShapeRoundBg(0, 0, dp_12, Color.WHITE));
        // The card is 290dp wide, the same width as the picture, and its height wraps the content.
        LinearLayout.LayoutParams contentParams = new LayoutParams(adContentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setPadding(dp_20, dp_24, dp_20, dp_24);
        addView(contentLayout);
        // Stored before the children are added, because each later addView goes through this
        // field.
        this.contentLayout = contentLayout;

        //title
        TextView titleView = new TextView(context);
        titleView.setText("观看成功");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleView.setTextColor(0xFF222222);
        titleView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dp_12;
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        this.contentLayout.addView(titleView);
        this.titleView = titleView;

        //广告免费时长
        TextView adFreeView = new TextView(context);
        adFreeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        // A dark grey with alpha 0xBF, about 75% opacity, so the time text is lighter than the
        // title.
        adFreeView.setTextColor(0xBF333333);
        LinearLayout.LayoutParams contentTextParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentTextParams.bottomMargin = dp_12;
        adFreeView.setLayoutParams(contentTextParams);
        adFreeView.setGravity(Gravity.CENTER);
        // Long time text stays on one line and is cut with an ellipsis at the end.
        adFreeView.setMaxLines(1);
        adFreeView.setEllipsize(TextUtils.TruncateAt.END);
        this.contentLayout.addView(adFreeView);
        this.adFreeView = adFreeView;
        //广告内容图
        ImageView adContentView = new ImageView(context);
        adContentView.setImageResource(R.drawable.no_page_ad_dialog_content_bg);
        LinearLayout.LayoutParams adContentParams = new LayoutParams(adContentWidth, adContentHeight);
        adContentView.setLayoutParams(adContentParams);
        this.contentLayout.addView(adContentView);

        //续时长按钮
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        button.setTextColor(0xFF222222);
        // The minimum width keeps the button 190dp wide even for a short label such as the default
        // "续时长". Its height is fixed at 36dp.
        button.setMinWidth(actionBtnMinWidth);

        LinearLayout.LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp_36);
        buttonParams.topMargin = dp_24;
        button.setLayoutParams(buttonParams);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(true);
        button.setText("续时长");
        // dp_18 is half of the 36dp button height given in buttonParams.
        button.setBackground(Util.getShapeRoundBg(0, 0, dp_18, 0xFFFFD76E));
        this.contentLayout.addView(button);
        this.continueButton = button;

        //关闭按钮
        ImageView closeButton = new ImageView(context);
        LinearLayout.LayoutParams closeButtonParams = new LayoutParams(dp_30, dp_30);
        closeButtonParams.topMargin = dp_30;
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        // Added to the outer layout rather than the card, so it sits 30dp below the card, centered
        // by this view's horizontal gravity.
        addView(closeButton);
        this.closeButton = closeButton;
    }
}
