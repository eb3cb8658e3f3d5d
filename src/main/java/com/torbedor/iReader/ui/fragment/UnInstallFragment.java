/*
 * Builds a page offered when the user starts uninstalling, with three fixed offers (withdraw cash,
 * set preferences, clear cache) and buttons to stay or continue. onCreate makes the presenter,
 * onCreateView inflates and caches the layout, and onViewCreated registers page info, logs the
 * entry event and calls initView, which wires every view. Each click logs an analytics event
 * through trackClickEvent or trackWindowEvent, which first restore this page's info if another
 * page replaced the shared page type. Leaving the page always calls finish() before jumping to the
 * main page or to system uninstall settings.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.OnNoFastClickListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.UnInstallPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卸载挽留页
 */
public class UnInstallFragment extends BaseFragment<UnInstallPresenter> {
    /**
     * Compared against the shared page type in ensurePageInfo and assigned to mPageType in
     * onViewCreated, so both must use this same value.
     */
    private static final String PAGE_TYPE = "unloadfeedback";
    private static final String PAGE_NAME = "卸载挽留页";

    private View rootView;
    private FrameLayout bgTopLayout;
    protected TitleBar titleBar;
    private TextView titleView;
    private View cashItemView;
    private View preferItemView;
    private View cacheItemView;
    private TextView cancelView;
    private TextView continueView;
    /**
     * Clear-cache sheet content, built by initDialog; stays null until initView runs, and is read
     * only when the cache item is clicked.
     */
    private View dialogView;

    /**
     * Analytics page info is shared state that other pages can overwrite; setPageInfo is re-run
     * only when the stored type differs, so events logged here are tagged with this page.
     */
    private void ensurePageInfo() {
        if (!TextUtils.equals(SensorsDataHelper.getPageType(), PAGE_TYPE)) {
            setPageInfo();
        }
    }

    private void initTitleBar() {
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        // Back navigation goes through onBackClick, which also jumps to the main page instead of
        // just popping.
        titleBar.setNavigationOnClickListener(this::onBackClick);
        titleBar.setTitle("");
        if (getContext() != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * Order matters: initView binds index 0, 1 and 2 to the cash, prefer and cache views, so
     * reordering or removing an entry changes which card shows what.
     */
    private List<UnInstallItem> buildItems() {
        List<UnInstallItem> result = new ArrayList<>();
        result.add(new UnInstallItem(
                R.drawable.ic_money,
                "你还有大额现金可提现",
                "卸载App，将无法到账",
                "去提现",
                new OnNoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        trackClickEvent("click_unloadfeedback_content", "问题处理", "去提现");
                        // The cover stack is cleared and this page finished before jumping, so the
                        // main-page jump runs after this page has been dismissed; the same order
                        // is used by the preference item.
                        getCoverFragmentManager().clearTop();
                        finish();
                        PluginRely.jumpToMainPage(getActivity(), 2);
                    }
                }
        ));
        result.add(new UnInstallItem(
                R.drawable.ic_prefer,
                "没有我感兴趣的内容",
                "设置偏好频道，让得间更懂你",
                "去设置",
                new OnNoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        trackClickEvent("click_unloadfeedback_content", "问题处理", "去设置");
                        getCoverFragmentManager().clearTop();
                        finish();
                        // The flag is sent in the bundle so the target tab can react to arriving
                        // from here; it is only set on this path.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("param_need_show_prefer", true);
                        PluginRely.jumpToMainPage(getActivity(), bundle, 4);
                    }
                }
        ));
        result.add(new UnInstallItem(
                R.drawable.ic_clear_cache,
                "手机内存不足，运行慢",
                "清理手机内存，运行更快",
                "去清理",
                new OnNoFastClickListener() {

                    // Logs the sheet's display; passes an empty content, which trackWindowEvent
                    // omits from the payload.
                    private void trackCacheWindow() {
                        trackWindowEvent("pop_window", "清理缓存", "");
                    }

                    @Override
                    public void onNoFastClick(View v) {
                        trackClickEvent("click_unloadfeedback_content", "问题处理", "去清理");
                        // Unlike the other items, this one stays on the page and shows a bottom
                        // sheet; the show listener logs each display, and the same dialogView is
                        // reused on every click.
                        BottomSheetDialogUtils.instance()
                                .buildOnShowListener(() -> trackCacheWindow())
                                .showBottomDialog(dialogView, getContext(), null);
                    }
                }
        ));

        return result;
    }

    /**
     * Called from initView before the items are bound, so dialogView is set before the cache
     * button can be clicked; each initView call inflates a new sheet view.
     */
    private void initDialog() {
        dialogView = View.inflate(getContext(), R.layout.dialog_clear_cache, null);
        TextView titleView = dialogView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        TextView submitView = dialogView.findViewById(R.id.tv_submit);
        TextView cancelView = dialogView.findViewById(R.id.tv_cancel);
        titleView.getPaint().setFakeBoldText(true);
        submitView.getPaint().setFakeBoldText(true);
        cancelView.getPaint().setFakeBoldText(true);

        submitView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                trackWindowEvent("click_window", "清理缓存", "确定");
                // Dismissal is guarded by the showing check so a repeated tap does not dismiss a
                // sheet that is already gone.
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
                // Uses the presenter created in onCreate; the sheet is dismissed first so the
                // clearing runs with the sheet closed.
                mPresenter.clearCache();
            }
        });
        cancelView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                trackWindowEvent("click_window", "清理缓存", "取消");
                if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                    BottomSheetDialogUtils.instance().dismissDialog();
                }
            }
        });
    }

    /**
     * A null item hides its card instead of binding it; buildItems never yields null, but the
     * guard keeps the fixed three-slot binding safe if an entry becomes optional.
     */
    private void bindItem(UnInstallItem item, View itemView) {
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        RoundImageView iconView = itemView.findViewById(cn.jy.ad.sdk.R.id.iv_icon);
        TextView titleView = itemView.findViewById(R.id.item_title);
        TextView descView = itemView.findViewById(R.id.item_desc);
        TextView btnView = itemView.findViewById(R.id.item_btn);

        // 21 dp is converted to pixels for the icon's rounded corners.
        iconView.setCornerRadius(Util.dipToPixel2(21));
        iconView.setImageResource(item.iconRes);

        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(item.title);
        descView.setText(item.desc);
        btnView.setText(item.buttonText);
        btnView.setOnClickListener(item.clickListener);
    }

    private void initView() {
        // Top background uses a shared drawable from the loader, wrapped so it follows the same
        // immersive setting as the title bar.
        MainTabDrawable topDrawable = new MainTabDrawable(0,
                VolleyLoader.getInstance().get(getContext(), R.drawable.bg_book_library_tool_bar_527));
        topDrawable.setImmersive(getIsImmersive());
        bgTopLayout.setBackgroundDrawable(topDrawable);
        initTitleBar();

        titleView.getPaint().setFakeBoldText(true);

        initDialog();

        List<UnInstallItem> items = buildItems();
        // Fixed indexes; buildItems must return at least three entries or get throws.
        bindItem(items.get(0), cashItemView);
        bindItem(items.get(1), preferItemView);
        bindItem(items.get(2), cacheItemView);

        cancelView.getPaint().setFakeBoldText(true);
        continueView.getPaint().setFakeBoldText(true);

        // "Not now" returns to the main page on the legacy first tab after closing this page.
        cancelView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                trackClickEvent("click_unloadfeedback_content", "暂不卸载", "暂不卸载");
                finish();
                PluginRely.jumpToMainPage(getActivity(), MainTabConfig.LEGACY_TAB_TYPE_ONE);
            }
        });
        // Continue hands off to the system uninstall screen for this app's own package, using the
        // application context because this page is finished just before.
        continueView.setOnClickListener(new OnNoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                trackClickEvent("click_unloadfeedback_content", "继续卸载", "继续卸载");
                finish();
                APK.uninstallInSetting(APP.getAppContext(), APP.getAppContext().getPackageName());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initDialog wires the clear-cache button that calls it.
        mPresenter = new UnInstallPresenter(this);
        setPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept across view recreation, so lookups run only once; initView
        // still runs again from onViewCreated on each recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_uninstall, container, false);
            bgTopLayout = rootView.findViewById(R.id.bg_top);
            titleBar = rootView.findViewById(R.id.title_bar);
            titleView = rootView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
            cashItemView = rootView.findViewById(R.id.item_cash);
            preferItemView = rootView.findViewById(R.id.item_prefer);
            cacheItemView = rootView.findViewById(R.id.item_cache);
            cancelView = rootView.findViewById(R.id.tv_cancel);
            continueView = rootView.findViewById(R.id.tv_continue);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page type and name are set before setPageInfo so the entry event logged next is
        // attributed to this page.
        mPageType = PAGE_TYPE;
        mPage = "卸载挽留页";
        setPageInfo();
        SensorsDataHelper.trackEvent2("enter_unloadfeedback_page", new JSONObject());
        initView();
    }

    /**
     * Marked for automatic click tracking; the manual trackViewOnClick call reports the click
     * after navigation starts.
     */
    @SensorsDataInstrumented
    private void onBackClick(View view) {
        finish();
        PluginRely.jumpToMainPage(getActivity(), 1);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Example: trackWindowEvent("pop_window", "清理缓存", "") sends only window_name, because
     * TextUtils.isEmpty skips content when it is empty or null.
     */
    public void trackWindowEvent(String event_name, String window_name, String content) {
        ensurePageInfo();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", window_name);
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            SensorsDataHelper.trackEvent2(event_name, jsonObject);
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so it propagates out of the click handler
            // instead of being silently dropped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike trackWindowEvent, content is always put, even when empty.
     */
    public void trackClickEvent(String event_name, String position, String content) {
        ensurePageInfo();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("content", content);
            SensorsDataHelper.trackEvent2(event_name, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Immutable holder for one card's icon, texts and button listener, filled by buildItems and
     * read by bindItem.
     */
    private static class UnInstallItem {
        private final int iconRes;
        private final String title;
        private final String desc;
        private final String buttonText;
        private final OnNoFastClickListener clickListener;

        private UnInstallItem(int iconRes, String title, String desc, String buttonText, OnNoFastClickListener clickListener) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
            this.buttonText = buttonText;
            this.clickListener = clickListener;
        }
    }

}
