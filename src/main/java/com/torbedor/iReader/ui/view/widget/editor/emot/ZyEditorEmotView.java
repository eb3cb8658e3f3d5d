/*
 * Shows an emoticon picker inside the editor as a frame that stacks an error/loading view, a blank
 * placeholder and the emoticon layout (page pager, page indicator, horizontal pack list, delete
 * button), and only visibility decides which one shows. Pack data comes from
 * ZyEditorHelper.getLstEmot for the current emotType; loadPages builds the page and pack adapters
 * from it, and updateState chooses between the emoticon layout, a spinner while
 * EmotPackManager.syncing is set, or a retry layout. init registers a listener in
 * EmotPackManager.listener and onDetachedFromWindow clears it; that listener rebuilds pages or
 * shows the error when a sync reports back. Choosing a pack by tapping it, or paging onto a
 * selectable one, goes through insertPack to EmotInsertHelper with the ancestor ZyEditorView's
 * idea-in-book flag, and holding the delete button repeats deletion via a delayed runnable.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.CirclePageIndicator;
import com.torbedor.iReader.ui.view.widget.editor.EmotInsertHelper;
import com.torbedor.iReader.ui.view.widget.editor.EmotPackManager;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class ZyEditorEmotView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ZyEditorEmotPageAdapter pageAdapter;
    private ZyEditorEmotPackAdapter packAdapter;
    /**
     * Set in init and cleared by the first hideEmot or updateState that builds the adapters, so
     * the first of those always calls loadPages.
     */
    private boolean initPending;
    /**
     * List for emotType shared by both adapters and by the pack shadow measurement in loadPages.
     */
    private List<EmotPackInfo> emotPacks;
    private Context context;
    private String ideaId;
    private String ideaBookId;
    /**
     * Passed to getLstEmot and insertEmot; set to 3 in init and replaced by setEmotType or
     * setIdeaInfo, taking effect at the next loadPages.
     */
    private int emotType;

    private View emotLayout;
    /**
     * Blank full-size child, visible at start and after hideEmot, so the frame keeps its area
     * while no content is shown.
     */
    private View placeholderView;

    private View errorView;
    private View errorLayout;
    private MaterialProgressBar loadingProgress;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private RecyclerView packList;
    private View packShadow;

    private View deleteButton;

    public ZyEditorEmotView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZyEditorEmotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Treats edges as outside: a view at x 100 with width 50 accepts raw x only strictly between
     * 100 and 150. Returns false for a null event.
     */
    private boolean isTouchInView(MotionEvent ev, View view) {
        if (ev != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int x = location[0];
            int xx = x + view.getWidth();
            int y = location[1];
            int yy = y + view.getHeight();
            if ((ev.getRawX() > x) && (ev.getRawX() < xx) && (ev.getRawY() > y) && (ev.getRawY() < yy)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks up the parent chain to the nearest ZyEditorView; null when there is none, and every
     * caller then skips its work.
     */
    private ZyEditorView findEditorView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ZyEditorView) {
                return (ZyEditorView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * All three children fill the frame and are added in this order, so later ones draw above
     * earlier ones.
     */
    private void init(Context context) {
        this.context = context;
        initPending = true;

        // Inflated without a root, so layout params are set by hand right after.
        errorView = LayoutInflater.from(context).inflate(R.layout.zyeditor_emot_error_layout, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorLayout = errorView.findViewById(R.id.error_layout);
        loadingProgress = errorView.findViewById(R.id.loading_progress);

        placeholderView = new View(this.context);
        placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));

        emotLayout = LayoutInflater.from(this.context).inflate(R.layout.zyeditor_emot_layout, null);
        emotLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager = emotLayout.findViewById(R.id.zyeditor_emot_viewpager);
        pageIndicator = emotLayout.findViewById(R.id.zyeditor_emot_indicator);

        packList = emotLayout.findViewById(R.id.zyeditor_emot_pack_lst);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL,
                false);
        packList.setLayoutManager(layoutManager);

        deleteButton = emotLayout.findViewById(R.id.zyeditor_emot_del);
        packShadow = emotLayout.findViewById(R.id.zyeditor_pack_shadow);

        errorView.setVisibility(View.GONE);
        addView(errorView);
        placeholderView.setVisibility(View.VISIBLE);
        addView(placeholderView);
        emotLayout.setVisibility(View.GONE);
        addView(emotLayout);

        // The manager holds only a soft reference, and the strong reference kept in
        // emotDataListener stops it from being cleared while this view exists.
        EmotPackManager.listener = new SoftReference<EmotPackManager.PackListener>(getEmotDataListener());

        errorLayout.setOnClickListener(this);
        // The indicator is the page change listener, so onPageSelected arrives through it once
        // loadPages has called setViewPager.
        pageIndicator.setOnPageChangeListener(this);
        deleteButton.setOnClickListener(this);

        // default emot type
        emotType = 3;
    }

    private EmotPackManager.PackListener emotDataListener;

    /**
     * Created once and reused, so init and any later caller share the same listener instance.
     */
    private EmotPackManager.PackListener getEmotDataListener() {
        if (emotDataListener == null) {
            emotDataListener = new EmotPackManager.PackListener() {
                @Override
                public void onPacksLoaded(List<EmotPackInfo> packList) {
                    if (packAdapter != null) {
                        packAdapter.setPacks(packList);
                    }
                    if (pageAdapter != null) {
                        pageAdapter.refresh();
                    }
                }

                @Override
                public void onPackOwned(int position) {
                    if (packAdapter != null) {
                        packAdapter.notifyPackChanged(position);
                    }
                    if (pageAdapter != null) {
                        pageAdapter.refresh();
                    }
                }

                @Override
                public void update(boolean success) {
                    if (success) {
                        loadPages();
                    }
                    if (errorView.getVisibility() == View.VISIBLE) {
                        if (success) {
                            updateState();
                        } else {
                            loadingProgress.stopProgressAnim();
                            loadingProgress.setVisibility(INVISIBLE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        return emotDataListener;
    }

    private ZyEditorEmotPackAdapter.PackClickListener packClickListener;

    private ZyEditorEmotPackAdapter.PackClickListener getPackClickListener() {
        if (packClickListener == null) {
            packClickListener = new ZyEditorEmotPackAdapter.PackClickListener() {
                @Override
                public void onPackClick(View v, int position) {
                    // Moves the indicator to the page the page adapter maps this pack to before
                    // inserting the pack.
                    pageIndicator.setCurrentPage(pageAdapter.getPageForPack(position));
                    insertPack(position);
                }
            };
        }
        return packClickListener;
    }

    /**
     * False when the view has no ZyEditorView ancestor.
     */
    private boolean isInMultiWindow() {
        ZyEditorView editorView = findEditorView();
        return editorView != null ? editorView.isInMultiWindowMode() : false;
    }

    private void insertPack(int position) {
        // Returns when adapters are not built yet or position is past the end of the pack list.
        if (packAdapter == null || packAdapter.getPacks() == null || packAdapter.getPacks().size() <= position) {
            return;
        }
        ZyEditorView editorView = findEditorView();
        if (editorView == null) {
            return;
        }

        EmotPackInfo pack = (EmotPackInfo) packAdapter.getPacks().get(position);
        // For a VIP pack without privilege a toast is shown, and the call still goes on to
        // insertEmot.
        if (pack != null && pack.isNeedVipType() && !PluginRely.hasPrivilege(false)) {
            APP.showToast(APP.getString(R.string.emoji_vip_toast));
        }
        EmotInsertHelper.insertEmot(emotType, editorView.isIdeaInBook(), pack);
    }

    /**
     * True in multi-window mode; otherwise true only when the editor is in full-screen mode and
     * the device is landscape.
     */
    private boolean isFullScreenLandscape() {
        boolean isVirtual = isInMultiWindow();
        if (!isVirtual) {
            ZyEditorView editorView = findEditorView();
            if (editorView != null) {
                isVirtual = editorView.isModeFullScreen() && ZyEditorHelper.isLandscape();
            }
        }
        return isVirtual;
    }

    /**
     * Both content views become invisible but keep their space, and the first call after init
     * builds the pages ahead of updateState showing them.
     */
    public void hideEmot() {
        errorView.setVisibility(INVISIBLE);
        emotLayout.setVisibility(INVISIBLE);
        placeholderView.setVisibility(View.VISIBLE);
        if (initPending) {
            loadPages();
            initPending = false;
        }
    }

    /**
     * Re-reads the pack list and creates fresh adapters on every call, replacing any set before.
     */
    public void loadPages() {
        emotPacks = ZyEditorHelper.getLstEmot(emotType);
        // The second flag is true only in multi-window mode while landscape.
        pageAdapter = new ZyEditorEmotPageAdapter(context, emotPacks, isFullScreenLandscape(),
                isInMultiWindow() && ZyEditorHelper.isLandscape());
        viewPager.setAdapter(pageAdapter);
        pageIndicator.setViewPager(viewPager);
        // The count is set after setViewPager so the indicator draws the right number of dots.
        pageIndicator.setPageCount(pageAdapter.getPageCount());

        packAdapter = new ZyEditorEmotPackAdapter(context, emotPacks);
        packAdapter.setPackClickListener(getPackClickListener());
        packList.setAdapter(packAdapter);

        pageIndicator.setPadding(0, 0, 0, EmotLayoutHelper.getListBottomPadding());

        // show the shadow only when the pack list is wider than its view
        post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = packList.getWidth();
                LinearLayoutManager lm = (LinearLayoutManager) packList.getLayoutManager();
                if (lm.getChildCount() > 0) {
                    View child = lm.getChildAt(0);
                    int width = child.getWidth();
                    boolean exceed = width * emotPacks.size() > viewWidth;
                    packShadow.setVisibility(exceed ? VISIBLE : GONE);
                }
            }
        });
    }

    public boolean isPlaceholderShowing() {
        return placeholderView != null && placeholderView.getVisibility() == VISIBLE;
    }

    private boolean backgroundApplied = false;

    /**
     * Runs once; later calls return at the flag.
     */
    public void applyBackground() {
        if (backgroundApplied) {
            return;
        }
        backgroundApplied = true;
        setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));
    }

    public void setEmotType(int type) {
        this.emotType = type;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page positions map to pack indexes; non-selectable packs cause no insert or scroll.
        int packIndex = pageAdapter.getPackIndex(position);
        if (packAdapter.isSelectablePack(packIndex)) {
            insertPack(packIndex);
            LinearLayoutManager lm = (LinearLayoutManager) packList.getLayoutManager();
            // The comparisons include the edge items: with items 2 to 5 visible, pack 5 scrolls
            // the list while pack 3 does not.
            if (packIndex <= lm.findFirstVisibleItemPosition() || packIndex >= lm.findLastVisibleItemPosition()) {
                packList.scrollToPosition(packIndex);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refetches when the list is empty, then shows the emoticons if any exist, otherwise the error
     * view with a spinner while syncing or the retry layout when not.
     */
    public void updateState() {
        if (emotPacks == null || emotPacks.size() == 0) {
            emotPacks = ZyEditorHelper.getLstEmot(emotType);
        }

        if (emotPacks.size() > 0) {
            if (errorView.getVisibility() != GONE) {
                loadingProgress.stopProgressAnim();
                errorView.setVisibility(GONE);
            }
            placeholderView.setVisibility(INVISIBLE);
            emotLayout.setVisibility(VISIBLE);
            // Rebuilds when the first build is still pending or the current page adapter has no
            // pages.
            if (initPending || (pageAdapter == null || pageAdapter.getCount() == 0)) {
                loadPages();
                initPending = false;
            }
        } else {
            placeholderView.setVisibility(INVISIBLE);
            emotLayout.setVisibility(INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            if (EmotPackManager.syncing) {
                loadingProgress.setVisibility(VISIBLE);
                loadingProgress.startProgressAnim();
                errorLayout.setVisibility(INVISIBLE);
            } else {
                loadingProgress.setVisibility(INVISIBLE);
                loadingProgress.stopProgressAnim();
                errorLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The type replaces emotType and applies from the next loadPages.
     */
    public void setIdeaInfo(String ideaId, String ideaBookId, int type) {
        this.ideaId = ideaId;
        this.ideaBookId = ideaBookId;
        this.emotType = type;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_layout: {
                // A quick repeat click returns early but is still tracked.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                loadingProgress.setVisibility(VISIBLE);
                loadingProgress.startProgressAnim();
                errorLayout.setVisibility(INVISIBLE);
                // The result arrives later through the listener's update callback, which hides the
                // spinner or swaps in the emoticons.
                EmotPackManager.refreshPacks();
                break;
            }
            case R.id.zyeditor_emot_del:
                deleteEmot();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the registration made in init when the view leaves the window.
        EmotPackManager.listener = null;
        super.onDetachedFromWindow();
    }

    // keeps deleting while the delete button is held down
    private Runnable deleteRepeater = new Runnable() {
        @Override
        public void run() {
            deleteEmot();
            postDelayed(deleteRepeater, 100);
        }
    };

    private void deleteEmot() {
        ZyEditorView editorView = findEditorView();
        if (editorView != null) {
            editorView.delEmot();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        pageIndicator.handleTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PluginRely.enableGesture(false);
                if (isTouchInView(ev, deleteButton)) {
                    // Held 800 ms, this deletes at 500, 600 and 700 ms before the up event cancels
                    // it; a tap shorter than 500 ms deletes only through onClick.
                    postDelayed(deleteRepeater, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(deleteRepeater);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures turned off on down in onInterceptTouchEvent are turned back on when a touch
        // that reaches this view ends.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                PluginRely.enableGesture(true);
                break;
        }
        return super.onTouchEvent(event);
    }
}
