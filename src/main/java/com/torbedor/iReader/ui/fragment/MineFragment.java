/*
 * Drives the personal "mine" page. It inflates and caches the page layout once, registers itself
 * as listener on every row and on the header, and forwards taps to MinePresenter. Its public show
 * and set methods fill in the header, account, VIP and voucher text and the message red dot. The
 * isResumed flag is set in onResume and cleared in onPause; taps and the account guide bubble
 * check it so nothing opens while the page is hidden. Theme changes rebuild the header background,
 * retheme the rows, and restart the header wave when a wave drawable is in use.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import com.dj.cihuai.R;
import com.dj.cihuai.model.MineDataResponse;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuidePopupManager;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.mine.AccountLineView;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment<MinePresenter> implements View.OnClickListener, ItemLineView.CheckedChangeListener, MineHeadView.MineHeadListener, OnThemeChangedListener {
    /**
     * True only between onResume and onPause; row taps, the avatar and login callbacks and the
     * account guide all check it before acting.
     */
    private boolean isResumed;

    private View rootView;
    private ScrollView scrollView;
    private MineHeadView headView;
    private ItemLineView messageItem;
    private AccountLineView accountLine;
    private ItemLineView vouchersItem;
    private ItemLineView vipItem;
    private ItemLineView myBooksItem;
    private ItemLineView settingItem;
    private ItemLineView likeItem;
    private ItemLineView nightModeItem;
    private ItemLineView helpItem;
    private ItemLineView satisfactionItem;
    /**
     * Created on first use in showAccountGuide and dismissed in onPause.
     */
    private GuidePopupManager guideBubble;

    public MineFragment() {
        // The presenter is attached in the constructor, so mPresenter exists before any lifecycle
        // callback runs.
        setPresenter(new MinePresenter(this));
    }

    /**
     * Called from onThemeChanged after the header background has been rebuilt, so each listed row
     * and the account line reapply theme colors.
     */
    private void updateItemsTheme() {
        nightModeItem.onThemeChanged(true);
        vouchersItem.onThemeChanged(true);
        messageItem.onThemeChanged(true);
        vipItem.onThemeChanged(true);
        myBooksItem.onThemeChanged(true);
        settingItem.onThemeChanged(true);
        likeItem.onThemeChanged(true);
        helpItem.onThemeChanged(true);
        accountLine.onThemeChanged(true);
    }

    /**
     * 为滚动内容和头部设置背景
     */
    private void updateBackground() {
        rootView.findViewById(R.id.scroll_content).setBackgroundDrawable(ThemeUtil.getContentBackground());
        // The theme's waveAnimate flag picks an animated WaveDrawable in the theme wave color;
        // otherwise the static header drawable is used. A new drawable is made on every call, so
        // the wave has to be started again afterwards.
        Drawable headDrawable = ThemeManager.getInstance().getBoolean(R.bool.waveAnimate) ?
                new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color)) :
                ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        // On API 19 and below the header is switched to a software layer before its drawable is
        // set.
        if (Build.VERSION.SDK_INT <= 19) {
            ViewCompat.setLayerType(headView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        headView.setBackgroundDrawable(headDrawable);
    }

    private void bindRechargeAction(String content) {
        // The account row shows the given text with a recharge button. A tap logs a mine/recharge
        // click event, opens recharge through the presenter, and then reports the click to the
        // auto-tracker.
        accountLine.setContent(content, "充值", new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "mine");
                map.put("cli_res_type", "recharge");
                PluginRely.clickEvent(map, true, null);
                mPresenter.openRecharge();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 动画运行
     */
    private void startHeadWave() {
        // Only a WaveDrawable background can animate; the static theme drawable is left alone.
        if (headView.getBackground() != null && headView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) headView.getBackground()).startWave();
        }
    }

    private void showAccountGuide() {
        // Runs only when GuideManager says guide11 should show for mode 1002.
        if (GuideManager.shouldShowGuideForMode("guide11", 1002)) {
            // Posting defers the work to a later turn of the row's message queue, so the position
            // and measured height are read then rather than immediately.
            accountLine.post(new Runnable() {
                @Override
                public void run() {
                    // The anchor takes the row's window x, and a y moved up by the status bar and
                    // down by half the row height. For example, y 500 with a 60 px status bar and
                    // a 120 px row gives 500 - 60 + 60 = 500.
                    int[] location = new int[2];
                    accountLine.getLocationInWindow(location);
                    // Y轴上偏到状态条
                    location[1] -= Util.getStatusBarHeight();
                    // Y轴向下微调
                    location[1] += accountLine.getMeasuredHeight() / 2;
                    if (!isResumed) {
                        // 页面不可见时不弹出引导，直接记为已展示
                        SPHelperTemp.getInstance().setBoolean("guide11", true);
                        return;
                    }
                    if (guideBubble == null) {
                        guideBubble = new GuidePopupManager();
                    }
                    guideBubble.showGuideAt(MineFragment.this.getActivity(), MineFragment.this.getView(), location, "guide11");
                }
            });
        }
    }

    @Override
    public void onLevelClick() {
        mPresenter.openServiceUrl();
    }

    /**
     * 聊天消息设置显示新消息状态
     */
    public void setMessageRedDot(boolean isShow) {
        messageItem.showRedDot(isShow);
    }

    /**
     * Logged-out layout: the header goes to its unlogin state, the account text is empty, the VIP
     * text is cleared, the default voucher hint is shown and the message red dot is hidden.
     */
    public void showLoggedOutState() {
        //headview ui
        headView.showUnloginState();
        bindRechargeAction("");
        vipItem.setDescription("");
        vouchersItem.setDescription(getString(R.string.mine_desc_vouchers));
        messageItem.showRedDot(false);
    }

    /**
     * Fills the page from a MineDataResponse, reading data.userInfo, data.account and data.vip.
     * For example, balance 30 with 2 vouchers shows as 30阅饼/2代金券, and the voucher hint is cleared.
     */
    public void showUserInfo(MineDataResponse data) {
        headView.setUserInfo(data.userInfo);
        bindRechargeAction(data.account.balance + "阅饼/" + data.account.voucherCount + "代金券");
        vipItem.setDescription(data.vip.description);
        vouchersItem.setDescription("");
    }

    public void setHeadBadge(int value) {
        headView.setTodayReadTime(value);
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    public void refreshHeadView() {
        // The avatar-frame refresh is posted to the fragment's handler rather than run inline.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                headView.refreshAvatarFrame();
            }
        });
    }

    /**
     * Resets the same rows as showLoggedOutState, but the header goes to its login state and the
     * message red dot is left unchanged.
     */
    public void showGuestState() {
        headView.showLoginState();
        bindRechargeAction("");
        vipItem.setDescription("");
        vouchersItem.setDescription(getString(R.string.mine_desc_vouchers));
    }

    public void setNightMode(boolean isOpen, boolean usePresetSkin) {
        nightModeItem.setSwitchState(isOpen, usePresetSkin);
    }

    public void resetHeadView() {
        headView.resetTimeText();
    }

    @Override
    public void onAvatarClick() {
        // Ignored while the page is not resumed, so the personal page cannot open from a hidden
        // fragment.
        if (!isResumed) {
            return;
        }
        mPresenter.openPersonalPage();
    }

    @Override
    public void login() {
        if (!isResumed) {
            return;
        }
        mPresenter.openLoginPage();
    }

    @Override
    public void onCheckedChanged(View v, boolean isChecked) {
        // Only the night-mode switch is handled here; check changes on other rows are ignored.
        if (v == nightModeItem) {
            mPresenter.setNightMode(isChecked);
        }
    }

    /**
     * 点击事件统一处理
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every exit path reports the click to the auto-tracker exactly once: the two early
        // returns call it themselves, and the branch chain falls through to the call at the end.
        if (!isResumed) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // A tap that Util.inQuickClick(200L) flags as a rapid repeat is dropped.
        if (Util.inQuickClick(200L)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == messageItem) {
            // 点击消息
            mPresenter.openMessageCenter();
            // The red dot is cleared locally right after the message center is opened.
            messageItem.clearRedDot();
        } else if (v == accountLine) {
            // 点击账户
            mPresenter.openMyProperty();
        } else if (v == vouchersItem) {
            // 点击代金券
            mPresenter.openMyGift();
        } else if (v == vipItem) {
            // 新人特权
            mPresenter.openMyVip();
        } else if (v == myBooksItem) {
            // 我的书籍
            mPresenter.openCloudPage();
        } else if (v == settingItem) {
            // 设置
            mPresenter.openSettings();
        } else if (v == likeItem) {
            // 偏好
            mPresenter.openPreferenceSettings();
        } else if (v == nightModeItem) {
            // 夜间模式
            mPresenter.toggleNightMode();
        } else if (v == helpItem) {
            // 反馈帮助
            mPresenter.openFeedback();
        } else if (v == satisfactionItem) {
            // 满意度调研
            mPresenter.openSatisfactionSurvey();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners wired only on the first call; later calls reuse the
        // cached rootView and its fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            scrollView = rootView.findViewById(cn.jy.ad.sdk.R.id.scrollView);
            messageItem = rootView.findViewById(R.id.me_list_item_msg);
            accountLine = rootView.findViewById(R.id.me_list_item_account);
            vouchersItem = rootView.findViewById(R.id.me_list_item_vouchers);
            vipItem = rootView.findViewById(R.id.me_list_item_vip);
            myBooksItem = rootView.findViewById(R.id.me_list_item_mybooks);
            settingItem = rootView.findViewById(R.id.me_list_item_setting);
            likeItem = rootView.findViewById(R.id.me_list_item_like);
            nightModeItem = rootView.findViewById(R.id.me_list_item__nightmode);
            helpItem = rootView.findViewById(R.id.me_list_item_help);
            headView = rootView.findViewById(R.id.me_head_view);
            satisfactionItem = rootView.findViewById(R.id.mine_satisfaction);

            messageItem.setItemListener(this);
            accountLine.setOnClickListener(this);
            vouchersItem.setItemListener(this);
            vipItem.setItemListener(this);
            myBooksItem.setItemListener(this);
            settingItem.setItemListener(this);
            likeItem.setItemListener(this);
            nightModeItem.setItemListener(this);
            helpItem.setItemListener(this);
            satisfactionItem.setItemListener(this);
            headView.setListener(this);
            ((ViewGroup) rootView.findViewById(R.id.scroll_content)).setClipToPadding(true);
        }
        // With a transparent status bar, the scroll view's top padding grows by the status bar
        // height.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(),
                    scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        }
        // The background is reapplied on every call, which also builds a new header drawable.
        updateBackground();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (headView != null) {
            // The header's play entries are hidden before the base teardown; headView is still
            // null if the view was never created.
            headView.hidePlayEntries();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared after the base onPause; any guide bubbles still on screen are dismissed.
        isResumed = false;
        if (guideBubble != null) {
            guideBubble.dismissAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wave starts before isResumed is set. The account guide check runs last, so its
        // posted task sees isResumed true unless the page pauses first.
        startHeadWave();
        isResumed = true;
        showAccountGuide();
    }

    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        super.onThemeChanged(isNightModeChange);
        // Header theme, background and rows are refreshed in that order. Because updateBackground
        // installs a fresh drawable, the wave is restarted only while the page is resumed.
        headView.refreshTheme();
        updateBackground();
        updateItemsTheme();

        if (isResumed) {
            startHeadWave();
        }
    }

}
