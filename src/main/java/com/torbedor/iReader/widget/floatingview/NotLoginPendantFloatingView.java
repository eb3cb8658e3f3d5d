/*
 * Shows a floating pendant that routes a tap to the welfare page, sending the user through login
 * first if they are not signed in. One instance is created lazily and shared; it stays bound to
 * the activity it was first built with. attachToActivity moves the view into that activity's
 * content frame. When clicked, it opens the welfare page with the source most recently given to
 * setSource.
 */
package com.torbedor.iReader.widget.floatingview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * Later getInstance calls return the existing view and ignore their argument.
 */
public class NotLoginPendantFloatingView extends BaseFloatingLayout implements View.OnClickListener {

    private Activity activity;
    private static volatile NotLoginPendantFloatingView instance;
    private LinearLayout contentLayout;
    private String source = "";

    public NotLoginPendantFloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        // The base layout supplies the default params, so the pendant starts at the base class's
        // default size and position.
        setLayoutParams(getDefaultLayoutParams()); //设置默认的layoutParams
        // contentLayout has no orientation set, so it is horizontal: the bubble comes first and
        // the label follows it in the same row.
        contentLayout = new LinearLayout(activity);
        RelativeLayout bubbleLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(38));
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bubbleLayout.setLayoutParams(bubbleParams);
        ImageView bubbleImage = new ImageView(activity);
        bubbleImage.setBackgroundResource(R.drawable.icon_gold_bg);
        bubbleLayout.addView(bubbleImage);
        contentLayout.addView(bubbleLayout);

        RelativeLayout watchTextLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams iamgeTextParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(56), Util.dipToPixel2(20));
        iamgeTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iamgeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The 44 dp top margin lowers the 56x20 dp label so it sits below the 38 dp bubble's
        // bottom edge.
        iamgeTextParams.topMargin = Util.dipToPixel2(44);

        ImageView iconHaveRead = new ImageView(activity);
        iconHaveRead.setBackgroundResource(R.drawable.icon_not_login);
        watchTextLayout.setLayoutParams(iamgeTextParams);
        watchTextLayout.addView(iconHaveRead);
        contentLayout.addView(watchTextLayout);
    }

    public static NotLoginPendantFloatingView getInstance(final Activity activity) {
        if (instance == null) {
            synchronized (NotLoginPendantFloatingView.class) {
                if (instance == null) {
                    instance = new NotLoginPendantFloatingView(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the inherited isWelfareOpening flag so a new source starts from a reset state.
     */
    public void setSource(String source) {
        this.source = source;
        if (isWelfareOpening) {
            isWelfareOpening = false;
        }
    }

    @SuppressLint("Log 日志打印")
    public void attachToActivity() {
        // A view can have only one parent, and addView throws if it is still attached, so the view
        // is detached before being re-added.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        FrameLayout rootFl = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootFl != null) {
            rootFl.addView(this);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are still reported to analytics but do nothing else.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            //未登录跳转登录页面
            Bundle b = new Bundle();
            b.putString("loginTriggerPosition", "非登录挂件登录点");
            // The callback reads source when it runs, so it uses the value current after login
            // rather than the value at tap time.
            AccountHelper.startLogin(activity, b, new Runnable() {
                @Override
                public void run() {
                    openWelfare(activity, source, 0);
                }
            });
        } else {
            //已经登陆调用打开福利页面
            openWelfare(activity, source, 0);
        }
        // Click tracking runs after both branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
