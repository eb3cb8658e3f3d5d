package com.torbedor.iReader.widget.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

/**
 * 系列短剧奖励悬浮窗: the coin pendant over the video feed of the play page. SerialFloatingManager
 * adds at most one per feed container; a tap opens the welfare page for that feed.
 */
public class SeriesRewardFloatingView extends BaseFloatingLayout implements View.OnClickListener {

    private final Activity activity;

    public SeriesRewardFloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setLayoutParams(getDefaultLayoutParams());
        ImageView background = new ImageView(activity);
        background.setBackgroundResource(R.drawable.icon_gold_bg);
        int size = Util.dipToPixel2(56);
        addView(background, new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        SerialFloatingManager.INSTANCE.traceRewardFloatingView("click_mod_pendant");
        openWelfare(activity, SerialFloatingManager.INSTANCE.getFeedTabSource(activity), 0);
    }
}
