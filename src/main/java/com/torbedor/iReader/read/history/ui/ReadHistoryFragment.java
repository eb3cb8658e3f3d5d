/*
 * Shows the reading history as a sticky-grouped list with a horizontal tag filter, a search box,
 * and a multi-select manager mode for deleting records. The presenter built in the constructor is
 * passed to the adapter, the tag and search listeners and the manager bars. They call back into
 * it, and new data comes back through updateList. Manager mode builds a top and a bottom bar and
 * stores them in topManagerView and bottomManagerView. isManagerShown, back handling and selection
 * counting all depend on those two fields, which hideManagerBars clears only when each slide-out
 * ends. A history-change broadcast marks the presenter for refresh and reloads at once only while
 * the page is visible and resumed.
 */
package com.torbedor.iReader.read.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.dj.cihuai.anim.ShelfAnimator;
import com.dj.cihuai.readhistory.ui.ReadHistoryPresenter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayTracker;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.view.EmptyStateView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.MgrBottomReadHistoryView;
import com.torbedor.iReader.widget.MgrTopReadHistoryView;
import com.torbedor.iReader.widget.floatingview.TimeThumbDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * 阅读记录页碎片
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> {

    /**
     * Duration in milliseconds shared by the manager bar slides, the manager layout collapse and
     * the delay before the empty-state button acts, so those steps finish together.
     */
    public static final long ANIMATION_DURATION = 200L;

    private RecyclerView recyclerView;
    private ReadHistoryAdapter adapter;
    private ReadHistoryTagAdapter tagAdapter;
    private RecyclerView tagRecyclerView;
    private LinearLayout managerLayout;
    private TextView managerTextView;
    private MgrTopReadHistoryView topManagerView;
    private MgrBottomReadHistoryView bottomManagerView;
    /**
     * Kept as a field because updateList replaces its sticky positions each time the list changes.
     */
    private StickyItemDecoration stickyDecoration;
    /**
     * Read from the arguments in onCreateView and used only to pick the layout; the adapter and
     * tracking read the presenter's own previousPage instead.
     */
    private String previousPage;

    private EmptyUI emptyUI;
    private EditText   searchEdit;
    /**
     * Set only by showSearchInput, so hideSoftInput does nothing until the search box has been
     * opened once.
     */
    private InputMethodManager inputMethodManager;
    private View searchClearButton;
    private View searchLayout;
    private View  searchTv;
    private ViewGroup rootLayout;
    private ViewGroup headerLayout;
    private LinearLayout contentLayout;

    /**
     * Created lazily the first time the short-drama tab has no records, then reused on later empty
     * results.
     */
    private EmptyStateView emptyStateView;

    public ReadHistoryFragment() {
        // The presenter is attached at construction, so it already exists when onCreateView and
        // initView call into it.
        setPresenter(new ReadHistoryPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the short-play SDK through ShortPlayUtil in onCreate, before any view or
        // empty-state button can start a short-play jump.
        ShortPlayUtil.INSTANCE.initDouyinSdk();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports a page show event each time the view is created, then picks the layout from the
        // previous_page argument. That argument defaults to 阅读记录_我的, and only the value 阅读记录_书架
        // selects the bookshelf variant. The layout is inflated with a null parent, so layout
        // params from the root tag are not applied by a container.
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "reading_log");
        map.put("page_name", "阅读记录页");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        previousPage = getArguments().getString("previous_page", "阅读记录_我的");
        return inflater.inflate("阅读记录_书架".equals(previousPage) ? R.layout.fragment_read_history_from_bookshelf : R.layout.fragment_read_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only from this point, so all findViewById work is deferred to initView.
        initView();
    }

    private void initView() {
        rootLayout = (ViewGroup) findViewById(R.id.rl_root);
        // The root takes the same color as the manager bars, either the title-bar grey or
        // transparent, chosen by the presenter's title bar style.
        rootLayout.setBackgroundColor(getManagerBackgroundColor());
        headerLayout = (ViewGroup) findViewById(R.id.fl_header);
        headerLayout.setVisibility(mPresenter.isShowTitleBarStyle() ? View.VISIBLE : View.INVISIBLE);
        // Search views are wired before the list, because the text watcher and empty-state logic
        // later read searchEdit.
        initSearchViews();
        initListAndTags();
    }

    public int getManagerBackgroundColor() {
        // With the title bar style the bars get an opaque grey; otherwise they are transparent so
        // the host's background shows through.
        if (mPresenter.isShowTitleBarStyle()) {
            return APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef);
        }
        return APP.getResources().getColor(R.color.transparent);
    }

    private void initListAndTags() {
        // The adapter receives the presenter three times, as presenter, page callback and page
        // source, so item clicks and reporting go straight back to it. The current tag is empty
        // here because tagAdapter is still null.
        adapter = new ReadHistoryAdapter(mPresenter.getPageTitle());
        adapter.setSelectable(true);
        adapter.setPreviousPage(mPresenter.previousPage);
        adapter.setPresenter(mPresenter);
        adapter.setPageCallback(mPresenter);
        adapter.setPageSource(mPresenter.previousPage);
        adapter.setCurrentTag(getCurrentTag());
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        stickyDecoration = new StickyItemDecoration();
        recyclerView.addItemDecoration(stickyDecoration);

        contentLayout = (LinearLayout) findViewById(R.id.fl_content);
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        // The empty-state UI comes from an optional factory; if none is registered, emptyUI stays
        // null and showEmpty and hideEmpty only toggle the list.
        if (factory != null) {
            emptyUI = factory.create(contentLayout);
            emptyUI.setLoadingTipText("书籍加载中，请稍候...");
            // Starts in the loading state until the first updateList call either hides it or
            // switches it to an empty message.
            emptyUI.onLoading();
        }

        managerLayout = (LinearLayout) findViewById(R.id.Id_manager_layout);
        managerTextView = (TextView) findViewById(R.id.Id_manager_tv);
        managerTextView.setOnClickListener(mPresenter);

        tagRecyclerView = (RecyclerView) findViewById(R.id.Id_style_rv_list);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // Only the right side gets spacing, 6dp converted to pixels, so tags sit apart without
        // padding at the ends.
        tagRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, Util.dipToPixel2(6), 0));

        tagAdapter = new ReadHistoryTagAdapter();
        ArrayList<String> tagList = new ArrayList<>();
        tagList.add("全部");
        tagList.add("阅读");
        tagList.add("听书");
        // The tag set is fixed here as 全部, 阅读 and 听书, and the initially highlighted tag is
        // whatever the presenter already has selected.
        tagAdapter.setTags(tagList, mPresenter.getSelectedTab());
        tagAdapter.setOnTagClickListener(new ReadHistoryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Quick repeated taps are dropped entirely, including the report, to avoid stacked
                // reloads.
                if (Util.inQuickClick()) {
                    return;
                }
                // Data is reloaded only when the tag actually changes and the presenter still has
                // its view. The highlight, scroll-to-top and click report below run even on a
                // repeated tap of the same tag.
                if (mPresenter.isViewAttached() && !mPresenter.getSelectedTab().equalsIgnoreCase(tag)) {
                    mPresenter.selectTab(tag);
                }
                if (tagAdapter != null) {
                    tagAdapter.setSelectedTag(tag);
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
                ReadHistoryPresenter.reportItemClick("", "", tag, "button", mPresenter.previousPage, tag, "");
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);
        recyclerView.setAdapter(adapter);
    }

    private void initSearchViews() {
        searchLayout = findViewById(R.id.search_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        searchClearButton = findViewById(R.id.search_clear_btn);
        searchTv = findViewById(R.id.search_tv);
        // The empty click listener makes the search strip consume its taps, so touches on it do
        // not fall through to the list below.
        searchLayout.setBackgroundColor(0);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Any failure setting the themed cursor color is swallowed and leaves the default cursor.
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable ex) {

        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering already happens on every keystroke, so the keyboard search action only
                // closes the keyboard and reports the event handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed keyword goes through the same presenter selectTab call used for
                // tags. A null or blank keyword hides the clear button and passes null or an empty
                // string, so clearing the box reloads with no keyword.
                String keyWord = null;
                if (s != null) {
                    keyWord = s.toString().trim();
                }
                if (keyWord != null && keyWord.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }
                mPresenter.selectTab(keyWord);
            }

        });

        // Starts as GONE; afterTextChanged later switches it between VISIBLE and INVISIBLE, so it
        // keeps its space once text has been typed.
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and reloads
                // without a keyword.
                searchEdit.setText("");
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
    }

    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        mToolbar.inflateMenu(R.menu.menu_read_histoary);
        mToolbar.setTitle(R.string.read_history);
        mToolbar.setHomeAsUp(true);
        // A null navigation listener leaves the up button to the fragment's onNavigationClick
        // override, which closes manager mode or search first.
        mToolbar.setNavigationListener(null);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // A quick repeat tap is reported as handled so the toolbar does nothing more with it.
        if (Util.inQuickClick()) {
            return true;
        }
        final int id = item.getItemId();
        if (id == R.id.menu_history_manager) {
            enterManagerMode("");
        } else if (id == R.id.menu_search_id) {
            // The search menu item launches the separate search plugin rather than the in-page
            // search bar from showSearchBar.
            openSearch();
        }
        return super.onToolMenuItemClick(item);
    }

    /**
     * 打开搜索
     */
    public void openSearch() {
        // Tracking failures are ignored so that the launch below always happens.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "搜索");
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.reportItemClick("", "", "搜索", "button", mPresenter.previousPage, getCurrentTag(), "");
        } catch (Exception e) {

        }
        PluginFactory.launchSearchPlugin(getActivity(), 0);
    }

    /**
     * 获取当前标签
     */
    public String getCurrentTag() {
        // Falls back to an empty string before initListAndTags has created the tag adapter.
        if (tagAdapter != null) {
            return tagAdapter.getSelectedTag();
        }
        return "";
    }

    /**
     * 进入管理模式
     */
    public void enterManagerMode(String managerPos, int... index) {
        // Calls before the view exists are ignored. The optional index arguments preselect adapter
        // positions, and their count is the initial selected count shown in the bars.
        if (rootLayout == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "管理");
            jsonObject.put("item_type", "button");
            if (!TextUtils.isEmpty(managerPos)) {
                jsonObject.put("action", managerPos);
            }
            MineRely.sensorsTrack("click_Item", jsonObject);
            ReadHistoryPresenter.reportItemClick("", "", "管理", "button", mPresenter.previousPage, getCurrentTag(), "");
        } catch (Exception e) {

        }
        hideSoftInput();
        // Any pending 920046 message is removed first so only this latest one, with first argument
        // 0, stays queued; hideManagerBars sends the same code with argument 1.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);
        // Manager mode and the preselection are set before the full rebind so every row draws its
        // checkbox in the right state.
        adapter.setManagerMode(true);
        adapter.setSelectedPositions(index);
        adapter.notifyDataSetChanged();
        MgrTopReadHistoryView managerView = new MgrTopReadHistoryView(getContext());
        managerView.setOnClickListener(null);
        // Coming from the 我的 entry the top bar matches the page color; from anywhere else it is
        // plain white.
        if ("阅读记录_我的".equals(mPresenter.previousPage)) {
            managerView.setBackgroundColor(getManagerBackgroundColor());
        } else {
            managerView.setBackgroundColor(getResources().getColor(com.kwad.sdk.R.color.white));
        }
        managerView.bindPresenter(mPresenter);
        // The top bar takes the toolbar's height and adds the status bar height as top padding
        // when the page is immersive, so its content stays below the status bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mToolbar.getHeight());
        managerView.setPadding(0, getIsImmersive() ? Util.getStatusBarHeight() : 0, 0, 0);
        // With the title bar style both bars go inside this fragment's root layout. Otherwise they
        // are added over the whole activity content, and hideManagerBars later removes them from
        // whichever parent they were given.
        if (mPresenter.isShowTitleBarStyle()) {
            rootLayout.addView(managerView, params);
        } else {
            getActivity().addContentView(managerView, params);
        }
        // Collapses the in-list manager strip while the bars slide in.
        animateManagerLayout(true);

        // Slides the top bar down from one toolbar height above its place while fading it in; the
        // bottom bar below rises from its own height under the screen.
        ShelfAnimator.animateSlide(managerView, 0, 1, -mToolbar.getHeight(), 0, ANIMATION_DURATION, null);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_edit_layout_height);
        MgrBottomReadHistoryView bottomView = new MgrBottomReadHistoryView(getContext());
        bottomView.setBackground(APP.getResources().getDrawable(R.drawable.shape_cloud_bottom_layout_bg));
        bottomView.setOnClickListener(null);
        bottomView.bindPresenter(mPresenter);
        bottomView.bindCallback(mPresenter);
        if (mPresenter.isShowTitleBarStyle()) {
            RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
            parmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(bottomView, parmas);
        } else {
            FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM);
            getActivity().addContentView(bottomView, parmas);
        }
        ShelfAnimator.animateSlide(bottomView, 0, 1, bottomHeight, 0, ANIMATION_DURATION, null);
        // Only when the bar sits inside the root layout does the list get bottom padding equal to
        // the bar, so the last rows can scroll clear of it.
        recyclerView.setPadding(0, 0, 0, mPresenter.isShowTitleBarStyle() ? bottomHeight : 0);

        // Both fields are assigned only after the views are added, and from here isManagerShown
        // reports true.
        topManagerView = managerView;
        bottomManagerView = bottomView;
        updateSelectedCount(index.length);
        // Delete starts disabled unless the preselection actually selected rows in the adapter.
        bottomView.setDeleteEnabled(adapter.getSelectedCount() != 0);
    }

    /**
     * 设置动画
     */
    private void animateManagerLayout(boolean isEnter) {
        // Entering animates the manager strip's height from this dimension down to 0; leaving
        // animates from 0 back up.
        final float targetHeight = APP.getResources().getDimension(R.dimen.read_history_manager_layout_height);
        ValueAnimator animator;
        if (isEnter) {
            animator = ValueAnimator.ofFloat(targetHeight, 0);
        } else {
            animator = ValueAnimator.ofFloat(0, targetHeight);
        }

        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::updateLayoutHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (managerLayout != null) {
                    ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
                    if (params != null) {
                        // Each frame truncates the float height to an int, so the end callback
                        // writes the exact final height again, 0 after entering or the full
                        // dimension after leaving.
                        params.height = (int) (isEnter ? 0 : targetHeight);
                        managerLayout.setLayoutParams(params);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * 更新布局高度
     *
     * @param animator
     */
    private void updateLayoutHeight(ValueAnimator animator) {
        // Applies each animated frame as the layout height; a frame value of 37.8 becomes 37
        // pixels.
        float currentHeight = (float) animator.getAnimatedValue();
        if (managerLayout != null) {
            ViewGroup.LayoutParams params = managerLayout.getLayoutParams();
            if (params != null) {
                params.height = (int) currentHeight;
                managerLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 刷新列表
     */
    public void updateList(List<ReadHistoryModel> list, String tag) {
        // Positions of date group rows, uiType 4, are collected before the trailer is added, so
        // they index the same list the adapter shows. For types [4,1,1,4,1] the sticky positions
        // are [0,3], and the list grows to six items with a uiType 5 row at index 5.
        ArrayList<Integer> stickyPositions = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ReadHistoryModel item = list.get(i);
                // 日期分组项吸顶
                if (item.uiType == 4) {
                    stickyPositions.add(i);
                }
            }
            ReadHistoryModel emptyItem = new ReadHistoryModel();
            emptyItem.uiType = 5;
            // The trailer is appended to the caller's own list and only when it had rows, so an
            // empty or null list stays empty and leads to showEmpty.
            list.add(emptyItem);
        }
        if (adapter != null) {
            // The adapter learns the tag in force before it rebinds with the new list.
            adapter.setCurrentTag(getCurrentTag());
        }
        adapter.setList(list);
        // Sticky positions are replaced before the rebind so headers and decoration agree on the
        // same frame.
        stickyDecoration.setStickyPositions(stickyPositions);
        adapter.notifyDataSetChanged();
        if (list == null || list.isEmpty()) {
            showEmpty();
        } else {
            hideEmpty();
        }
    }

    /**
     * 更新添加书架按钮状态
     */
    public void refreshAddShelfButton(String bookId) {
        // Loops over the adapter's item count and indexes its model list, so the two must have the
        // same length. Every row whose bookId matches is cleared of its downloading flag and
        // rebound with a partial payload instead of a full rebind.
        List<ReadHistoryModel> models = adapter.getList();
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            ReadHistoryModel item = models.get(i);
            if (item != null && !TextUtils.isEmpty(item.bookId)) {
                if (item.bookId.equals(bookId)) {
                    item.isDowning = false;
                    adapter.notifyItemChanged(i, "refresh_add_shelf_button");
                }
            }
        }
    }

    @Override
    public List<WeakReference<View>> getFloatViews() {
        // Returns weak references so the host can reach the timer and text-to-speech float views
        // without this list keeping them alive.
        List<WeakReference<View>> list = new ArrayList<>();
        list.add(new WeakReference<View>(TimeThumbDrawable.createFloatView(getActivity())));
        list.add(new WeakReference<View>(TtsFloatViewManager.getInstance().getFloatView()));
        return list;
    }

    /**
     * 更新选中个数
     */
    private void updateSelectedCount(int count) {
        if (bottomManagerView != null) {
            bottomManagerView.setSelectedCount(count);
            // The select-all toggle is shown as on when the displayed count equals the adapter's
            // own selected count.
            bottomManagerView.setAllSelected(count == adapter.getSelectedCount());
        }
        if (topManagerView != null) {
            // The 短剧 tag uses short-play strings in the title; any other tag uses book strings. A
            // count of 0 shows the matching "none selected" text, and a count of 3 fills 3 into
            // the selected-count string.
            if ("短剧".equals(getCurrentTag())) {
                topManagerView.setTitle(count > 0 ? getResources().getString(R.string.shortplay_shelf_fold_selected_num, count) : getResources().getString(R.string.shelf_selected_none_shortplay));
            } else {
                topManagerView.setTitle(count > 0 ? getResources().getString(R.string.shelf_fold_selected_num, count) : getResources().getString(R.string.shelf_selected_none_book));
            }
        }
    }

    /**
     * 按已选中的记录数更新选中个数
     */
    public void refreshSelectedCount() {
        // Recounts from the adapter's selected model set, so the bars reflect the selection after
        // rows are toggled one by one.
        updateSelectedCount(getSelectedModels().size());
    }

    /**
     * 显示删除弹窗
     */
    public void showDeleteDialog() {
        // The message warns about short dramas when that tab is selected and uses the general
        // remove-all text otherwise.
        String content = APP.getString(mPresenter != null && "短剧".equals(mPresenter.getSelectedTab()) ? R.string.remove_duanju : R.string.remove_all);
        // The dialog exists only for ActivityBase hosts; on any other host this method does
        // nothing.
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object obj) {
                    // Button code 11 is the confirm button. It shows a progress dialog and deletes
                    // the current selection, while every press, confirm or cancel, is also
                    // tracked.
                    if (which == 11) {
                        PluginRely.showProgressDialog(getActivity(), "正在删除中...");
                        mPresenter.deleteRecords(getSelectedModels());
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("window_name", "删除浏览历史弹窗");
                        jsonObject.put("bar_tab", mPresenter.getPageTitle());
                        jsonObject.put("top_tab", mPresenter.getSelectedTab());
                        jsonObject.put("content", which == 11 ? "确定" : "取消");
                        SensorsDataHelper.trackEvent("click_window", jsonObject);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }, null);
            ((ActivityBase) getActivity()).getAlertDialogController().showBaseTitleAndBtnDialog(getActivity(), content, "取消", "确定", true, true, false);
            // The pop_window event is tracked right after the dialog is requested, separately from
            // the per-button click events.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("window_name", "删除浏览历史弹窗");
                jsonObject.put("bar_tab", mPresenter.getPageTitle());
                jsonObject.put("top_tab", mPresenter.getSelectedTab());
                SensorsDataHelper.trackEvent("pop_window", jsonObject);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * 切换全选状态
     */
    public void toggleManagerMode() {
        // Uses bottomManagerView without a check, so this is callable only while manager mode is
        // shown. Passing null positions clears the selection, and the full rebind redraws every
        // checkbox.
        if (bottomManagerView.isAllSelected()) {
            adapter.setSelectedPositions(null);
            bottomManagerView.setAllSelected(false);
            updateSelectedCount(0);
        } else {
            adapter.selectAll();
            bottomManagerView.setAllSelected(true);
            updateSelectedCount(adapter.getSelectedCount());
        }
        adapter.notifyDataSetChanged();
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        // Delegates to the adapter; the delete dialog and refreshSelectedCount both read the
        // selection from here.
        return adapter.getSelectedModels();
    }

    /**
     * 获取空数据提示
     */
    private String getEmptyTipText() {
        return "暂时没有阅读记录~";
    }

    /**
     * 显示空布局
     */
    private void showEmpty() {
        // The loading state is hidden first so the empty view replaces it instead of stacking over
        // it.
        if (emptyUI != null) {
            if (!emptyUI.isHide()) {
                emptyUI.hide();
            }
            // The 短剧 tab shows a custom view whose button leads to the short-play channel; every
            // other tab uses the standard none state with a text tip.
            if ("短剧".equals(mPresenter.getSelectedTab())) {
                if (emptyStateView == null) {
                    emptyStateView = new EmptyStateView(getActivity());
                    emptyStateView.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captured when the button is clicked. Unless the page title is 书架,
                            // the page is finished before the channel jump.
                            final boolean shouldFinish = !"书架".equalsIgnoreCase(mPresenter.getPageTitle());
                            if (isManagerShown()) {
                                hideManagerBars();
                            }

                            // The finish and jump wait ANIMATION_DURATION so the manager bars can
                            // slide out first.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (shouldFinish) {
                                        finish();
                                    }
                                    ShortPlayUtil.INSTANCE.jumpToShortPlayChannel(getActivity());
                                }
                            }, ANIMATION_DURATION);

                            ShortPlayTracker.INSTANCE.clickFindDrama(
                                    mPresenter.getPageTitle(),
                                    "短剧",
                                    "click_browsinghistory_content");
                        }
                    });
                }
                emptyUI.onCustom(emptyStateView);

                // Counted as an exposure each time the empty short-play state is shown, not only
                // when the view is first created.
                ShortPlayTracker.INSTANCE.exposeFindDrama(
                        mPresenter.getPageTitle(),
                        "短剧",
                        "get_browsinghistory_content");
            } else {
                emptyUI.onNone();
                // While the search box is visible and holds text, the tip names the keyword; for
                // "abc" the search_no_data string is formatted with "abc". Otherwise the fixed
                // no-records tip is used.
                if (searchEdit.getVisibility() == View.VISIBLE && (searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0)) {
                    String searchKeyword = searchEdit.getText().toString().trim();
                    String emptyText = String.format(APP.getString(R.string.search_no_data), searchKeyword);
                    emptyUI.setNoneTipText(emptyText);
                } else {
                    emptyUI.setNoneTipText(getEmptyTipText());
                }
            }
        }
        // The list is hidden even when no empty UI was created.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 通知适配器刷新
     */
    public void notifyAdapterOnUi() {
        // Checks the field but rebinds whatever adapter the RecyclerView holds at run time.
        // Posting to the UI thread lets background callers use it, though getActivity must still
        // be non-null when called.
        if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void notifyAdapter() {
        // Same rebind as notifyAdapterOnUi but on the calling thread, so it must be called from
        // the main thread.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Page type and name are set before super.onResume so the base class uses these values for
        // its tracking.
        mPageType = "browsinghistory";
        mPage = "浏览历史页";
        super.onResume();
    }

    private void hideEmpty() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showSearchInput() {
        // Touch-mode focus is enabled before requesting focus, because the request does not
        // succeed while that mode is off.
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // Stored so hideSoftInput can close the keyboard later.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    private void hideSoftInput() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            // Focus is cleared only when the box is visible and focused, so the cursor is not left
            // blinking after the keyboard closes.
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.read_history);
    }

    /**
     * 设置菜单项的可见性
     *
     * @param visible
     */
    private void setMenuItemsVisible(boolean visible) {
        // Hides or shows every toolbar menu item, so search and manage disappear together while
        // the search bar is open.
        Menu menu = mToolbar.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back closes manager mode first, then the search bar, and only then leaves the page; each
        // of the first two consumes the press.
        if (isManagerShown()) {
            hideManagerBars();
            return true;
        } else if (isSearchShown()) {
            hideSearchBar();
            return true;
        }
        return super.onBackPress();
    }

    /**
     * 判断搜索是否打开中
     */
    public boolean isSearchShown() {
        // Uses isShown, which is also false when an ancestor is hidden or the view is detached,
        // not only when searchLayout itself is GONE.
        return searchLayout.isShown();
    }

    @Override
    public void onNavigationClick(View view) {
        if (isManagerShown()) {
            hideManagerBars();
        } else if (isSearchShown()) {
            hideSearchBar();
        } else {
            super.onNavigationClick(view);
        }
    }

    /**
     * 隐藏搜索
     */
    public void hideSearchBar() {
        // Shrinks the box toward its right edge and fades the strip over 300 ms. The menu items
        // come back at 200 ms, and at 300 ms the text is cleared, the strip is removed from layout
        // and the keyboard is closed.
        if (!isSearchShown()) return;
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1.0f, 0.0f);
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        scaleAnimator.setDuration(300);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.start();
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(searchLayout, "alpha", 1.0f, 0.0f);
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.start();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuItemsVisible(true); // 最后恢复可见
            }
        }, 200);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Text is cleared only when present, which reloads without a keyword through the
                // text watcher; it happens before the strip is hidden.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
                hideSoftInput();
            }
        }, 300);
    }

    /**
     * 显示搜索
     */
    public void showSearchBar() {
        // The strip becomes visible before the animation so it can be measured and drawn.
        if (isSearchShown()) return;
        searchLayout.setVisibility(View.VISIBLE);
        // Before the first layout the box has width 0, so the pivot falls back to the display
        // width minus 106dp, close to the box's right edge, and the box grows leftward from there.
        int pivotX = searchEdit.getWidth() <= 0 ? (DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106)) : searchEdit.getWidth();
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0.0f, 1.0f);
        searchEdit.setPivotX(pivotX);
        searchEdit.setPivotY(0);
        scaleAnimator.setDuration(300);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.start();
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(searchLayout, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.start();
        setMenuItemsVisible(false);
        // The keyboard opens only after the 300 ms grow animation, once the box is full size.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearchInput();
            }
        }, 300);
    }

    /**
     * 判断管理栏是否显示
     */
    public boolean isManagerShown() {
        // Both fields are nulled only in the slide-out end callbacks, so this stays true during
        // the hide animation as well.
        return topManagerView != null || bottomManagerView != null;
    }

    @Override
    public void onDestroy() {
        // The keyboard is closed while the view and window token still exist, before the base
        // class tears down.
        hideSoftInput();
        super.onDestroy();
    }

    /**
     * 获取随机透明度
     */
    private float getRandomAlpha() {
        Random random = new Random();
        // nextInt(5) yields 0 to 4, so the result lies between 0.95 and 0.99.
        int alphaPercent = random.nextInt(5) + 95;
        return alphaPercent / 100f;
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.read_history);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Only the read-history change action is subscribed to.
        return ACTION.getIntentFilter("dj.action.read.history.change");
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("dj.action.read.history.change".equals(intent.getAction())) {
            // The presenter is always marked as needing a refresh; the current tab is re-queried
            // at once only while the fragment is visible and resumed, otherwise only the flag is
            // left set.
            if (mPresenter != null && mPresenter.isViewAttached()) {
                mPresenter.setNeedRefresh(true);
                if (isVisible() && isResumed()) {
                    mPresenter.selectTab(mPresenter.getSelectedTab());
                }
            }
        }
    }

    /**
     * 隐藏管理栏
     */
    public void hideManagerBars() {
        // Rows lose their checkboxes right away while the bars are still sliding out, and the
        // list's bottom padding is removed.
        adapter.setManagerMode(false);
        adapter.notifyDataSetChanged();
        recyclerView.setPadding(0, 0, 0, 0);
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        // The top bar's measured height sets both slide distances, upward for the top bar and
        // downward for the bottom one; without a top bar it stays 0 and the bottom bar only fades.
        int height = 0;
        if (topManagerView != null) {
            height = topManagerView.getHeight();
        }
        if (topManagerView != null) {
            ShelfAnimator.animateSlide(topManagerView, 1, 0, 0, -height, ANIMATION_DURATION, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each bar is removed from its parent, root layout or activity content, and
                    // its field is nulled only when its own slide ends.
                    BookSHUtil.removeFromParent(topManagerView);
                    topManagerView = null;
                }
            });
        }
        // Expands the in-list manager strip back to its full height as the bars leave.
        animateManagerLayout(false);
        ShelfAnimator.animateSlide(bottomManagerView, 1, 0, 0, height, ANIMATION_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BookSHUtil.removeFromParent(bottomManagerView);
                bottomManagerView = null;
            }
        });
    }

}
