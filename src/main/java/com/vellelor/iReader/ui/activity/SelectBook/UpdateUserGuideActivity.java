/*
 * Shows a two-page upgrade guide built entirely in code. onCreate puts two inflated page layouts
 * into a SelBookPagerAdapter and stacks a ViewPager, a skip label at the top right and, when
 * needed, a status bar cover in one FrameLayout set as content. The activity is the click listener
 * for both the skip label and the second page's start button, and either click finishes it with a
 * slide-out exit animation. Page scrolling fades the skip label and decides whether it stays
 * clickable. The back key is ignored.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：升级用户引导页面<br>
 */
public class UpdateUserGuideActivity extends ActivityBase implements View.OnClickListener {

    private FrameLayout rootLayout;

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish: no enter animation, with push_right_out as the exit
        // animation.
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected void setCurrAcvitity() {
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Shared by the skip label and the start button, so any click closes the guide before the
        // click is reported.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Begin and end trace markers bracket the whole onCreate body.
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        TextView tv_skip = new TextView(this);
        tv_skip.setBackgroundResource(R.drawable.bg_update_user_guide_skip);
        tv_skip.setTextColor(getResources().getColor(R.color.colorTextDark));
        tv_skip.setGravity(Gravity.CENTER);
        tv_skip.setTextSize(12);
        tv_skip.setText("跳过");
        // Padding is 9dp horizontal and 5dp vertical, each converted to pixels against the
        // application instance.
        tv_skip.setPadding(Util.dipToPixel2(IreaderApplication.getInstance(), 9), Util.dipToPixel2(IreaderApplication.getInstance(), 5),
                Util.dipToPixel2(IreaderApplication.getInstance(), 9), Util.dipToPixel2(IreaderApplication.getInstance(), 5));
        tv_skip.setOnClickListener(this);
        ViewPager viewPager = new ViewPager(this);

        //记录界面的viewPage view对象
        List<View> pageViewList = new ArrayList<View>();

        //创建2个页面,并加入到pageViewList
        View v1 = View.inflate(APP.getAppContext(), R.layout.select_book_viewpager_first, null);
        View v2 = View.inflate(APP.getAppContext(), R.layout.select_book_viewpager_second, null);
        // The start button on the last page finishes the guide through onClick.
        v2.findViewById(R.id.btn_start).setOnClickListener(this);
        pageViewList.add(v1);
        pageViewList.add(v2);

        final SelBookPagerAdapter adapter = new SelBookPagerAdapter(pageViewList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The offset runs from 0 toward 1 while moving from one page to the next, and the
                // label's alpha is one minus it: halfway gives 0.5. Offset 0 is skipped, so the
                // last value stays once a page settles. Dragging back from the last page raises
                // the alpha again.
                if (arg1 > 0) {
                    tv_skip.setAlpha(1 - arg1);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                // With two pages the last index is 1: there the nearly invisible skip label stops
                // reacting to clicks, and leaving that page reattaches the listener.
                if (arg0 == adapter.getCount() - 1) {
                    tv_skip.setOnClickListener(null);
                } else {
                    tv_skip.setOnClickListener(UpdateUserGuideActivity.this);
                }
            }
        });
        rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Children draw in the order added: pager, then skip label, then the optional status bar
        // cover on top.
        rootLayout.addView(viewPager, params2);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.RIGHT | Gravity.TOP;
        // The top margin is 38dp when the status bar type is 2 or higher and 18dp otherwise; the
        // right margin is 15dp.
        if (StatusBarUtil.mCurrentStatusBarType >= 2) {
            params3.topMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 38);
        } else {
            params3.topMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 18);
        }
        params3.rightMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 15);
        rootLayout.addView(tv_skip, params3);
        if (StatusBarUtil.needDrawStatusBarCover()) {
            // The cover is as tall as the status bar, fills the width and sits at the top of the
            // frame with its background set to the cover color.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());
            View v = new View(this);
            v.setBackgroundColor(StatusBarUtil.getStatusBarCoverColor());
            rootLayout.addView(v, params);
        }

        this.rootLayout.setBackgroundColor(getResources().getColor(com.kwad.sdk.R.color.white));

        // The frame becomes the content only after every child and the background are in place.
        setContentView(rootLayout);
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in begin and end trace markers for
        // this activity.
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
