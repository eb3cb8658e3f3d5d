/*
 * Shows recommended books in an AlgorithmRecommendLayout and reports clicks and exposures to
 * BehaviorTracker. On the first bind the adapter is attached and filled and the set of reported
 * ids is reset; later binds only refresh it, while the click listener is reinstalled each time.
 * reportVisibleBooks walks the laid-out children and counts a child as exposed when every ancestor
 * is visible and not near-transparent, its top lies within the screen height, and at least 1% of
 * its area falls inside the list's visible rect. Each book id is reported at most once, and books
 * before the last exposed position that were never reported are reported too.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.adapter.AlgorithmRecommendAdapter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.ui.view.AlgorithmRecommendLayout;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.HashSet;
import java.util.Set;

public class PlayerAlgorithmRecommendHolder extends BaseHolder<AlgorithmRecommendLayout> {


    /**
     * A book url containing this path opens the book detail page by id instead of following the
     * url.
     */
    public static final String BOOK_READ_PATH = "/zybook3/u/p/gotoRead.php?";

    //AlgorithmRecommendLayout 布局的 adapter
    AlgorithmRecommendAdapter adapter;
    TtsPlayerPresenter ttsPresenter;
    Context context;

    public PlayerAlgorithmRecommendHolder(Context context, BasePresenter presenter) {
        super(new AlgorithmRecommendLayout(context), presenter);
        this.context = context;
        // The presenter is cast here, so a presenter of any other type throws at construction.
        this.ttsPresenter = (TtsPlayerPresenter) this.presenter;
        adapter = new AlgorithmRecommendAdapter(context);
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position) {
        super.bindHolder(holderBean, position);
        if (presenter == null || !presenter.isViewAttached()) return;

        if (!(holderBean instanceof VoiceRecommended)) return;
        view.setRecommended((VoiceRecommended) holderBean);
        // Only the first bind, when the RecyclerView has no adapter yet, loads the bean's books
        // and clears shownBookIds. Later binds just call notifyDataSetChanged on the data the
        // adapter already holds.
        if (view.recyclerView.getAdapter() == null) {
            view.recyclerView.setAdapter(adapter);
            adapter.setData(((VoiceRecommended) holderBean).getBooks());
            shownBookIds.clear();
        } else {
            adapter.notifyDataSetChanged();
        }

        // Replaced on every bind, so the latest listener is the one used.
        adapter.setOnBookClickListener(new AlgorithmRecommendAdapter.BookClickListener() {
            @Override
            public void onBookClick(int position, VoiceRecommended.Book book) {
                // A url containing BOOK_READ_PATH opens the detail page; an empty or other url
                // goes to handleUrlJump. In both cases a click event with the id, name and
                // position is sent afterwards.
                if (!TextUtils.isEmpty(book.getUrl()) && book.getUrl().contains(BOOK_READ_PATH)) {
                    MineRely.openBookDetail(String.valueOf(book.getId()), "TTS播放页");
                } else {
                    ttsPresenter.handleUrlJump(book.getUrl());
                }

                BehaviorTracker.trackContentEvent("click_audiobookstts_content", book.getId() + "", book.getBookName(), position);
            }

            @Override
            public void onPlayClick(int position, VoiceRecommended.Book book) {
                PluginRely.playTTSOrVoice(book.getId(), book.getBookType(), context);
            }
        });

    }

    /**
     * 曝光埋点: 用于曝光上报
     */
    int lastVisiblePosition = 0;
    /**
     * Ids already reported. A book is reported once until the next first bind clears this set.
     */
    private final Set<Integer> shownBookIds = new HashSet<>();
    //RecyclerView 的全局可见区域
    private final Rect parentRect = new Rect();
    private final Rect globalRect = new Rect();  // 成员变量复用
    //非严格检测: 出现就触发
    public void reportVisibleBooks() {

        RecyclerView recyclerView = view.recyclerView;
        // isShown is false when the list or any ancestor is not visible, so nothing is counted
        // while the card is hidden.
        if (recyclerView == null || !recyclerView.isShown()) {
            return;
        }
        // Fills parentRect with the list's visible area in global screen coordinates; a false
        // result means no part of the list is visible.
        if (!recyclerView.getGlobalVisibleRect(parentRect)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Runs over attached children only. lastVisiblePosition is overwritten for each exposed
        // child, so it ends as the adapter position of the last exposed child in child order.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            VoiceRecommended.Book book = (VoiceRecommended.Book) adapter.getData().get(i);
            // 双重验证
            if (child != null && isItemVisible(child, parentRect)) {
                int position = layoutManager.getPosition(child);
                lastVisiblePosition = position;
                trackBookExposure(position);
            }
        }

        //触发历史曝光
        for (int i = 0; i < lastVisiblePosition; i++) {
            // With lastVisiblePosition = 5, positions 0 to 4 are checked, and any of them not in
            // shownBookIds is reported, for example items scrolled past between calls.
            VoiceRecommended.Book book = (VoiceRecommended.Book) adapter.getData().get(i);
            if (!shownBookIds.contains(book.getId())) {
                trackBookExposure(i);
            }
        }
    }

    /**
     * 判断 Item 是否真正可见
     */
    private boolean isItemVisible(View item, Rect parentRect) {
        // Evaluated left to right and stops at the first false, so the area check runs only for
        // items that pass the hierarchy and screen tests.
        return isVisibleInHierarchy(item) &&
                isOnScreen(item) &&
                isSufficientlyVisible(item, parentRect, 0.01f);
    }

    /**
     * 检查视图的父容器是否可见
     */
    private boolean isVisibleInHierarchy(View view) {
        // Walks upward until the parent is no longer a View, which happens above the root of the
        // window's hierarchy.
        ViewParent currentParent = view.getParent();

        // 检查所有父容器是否可见
        while (currentParent instanceof View) {
            View parentView = (View) currentParent;

            // 检查父容器的可见性状态
            if (parentView.getVisibility() != View.VISIBLE) {
                return false; // 任意父容器不可见，直接返回false
            }

            // 检查父容器的透明度（alpha 为 0 时实际不可见）
            if (parentView.getAlpha() < 0.01f) {
                return false; // 透明度极低也视为不可见
            }

            currentParent = parentView.getParent(); // 继续检查上级父容器
        }

        return true;
    }

    /**
     * Only the top edge is tested against 0 and the screen height. A view whose top is at y = -10
     * counts as off screen, and a top at exactly screenHeight counts as on screen.
     */
    public static boolean isOnScreen(View view) {
        // 1. 获取View在屏幕上的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];

        // 2. 获取屏幕高度
        int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;

        // 3. 判断在屏幕内
        return y >= 0 && y <= screenHeight;
    }

    /**
     * 检查视图的可见面积是否超过指定比例
     *
     * @param item         子视图
     * @param parentRect   父容器全局可见区域矩形（需提前初始化）
     * @param areaRatio    可见面积阈值（0.0 - 1.0）
     * @return 是否满足可见条件
     */
    private boolean isSufficientlyVisible(View item, Rect parentRect, float areaRatio) {
        // Fills globalRect with the item's visible area in global coordinates; the boolean result
        // is not used.
        item.getGlobalVisibleRect(globalRect);
        Rect intersection = new Rect();
        // setIntersect returns false when the rects do not overlap and leaves the intersection
        // empty.
        if (!intersection.setIntersect(parentRect, globalRect)) {
            return false;
        }

        // The area product is integer, then divided as float: a 100 × 50 overlap on a 200 × 100
        // item gives 5000 / 20000 = 0.25, which passes the 0.01 threshold.
        return (float) (intersection.width() * intersection.height()) / (item.getWidth() * item.getHeight()) >= areaRatio;

    }

    /**
     * 记录书籍曝光
     */
    private void trackBookExposure(int position) {
        // The id is checked against shownBookIds before anything is sent, so repeat calls for one
        // position report at most once.
        VoiceRecommended.Book book = (VoiceRecommended.Book) adapter.getData().get(position);
        if (shownBookIds.contains(book.getId())) return; // 已曝光过，跳过

        if (book != null) {
            // 触发曝光上报
            BehaviorTracker.trackContentEvent("get_audiobookstts_content", book.getId() + "", book.getBookName(), position);
            shownBookIds.add(book.getId());
        }
    }

    /**
     * Returns 0 until a pass has found an exposed child.
     */
    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }
}
