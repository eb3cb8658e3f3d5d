/*
 * Feeds a ListView from a list of pages bracketed by a head sentinel and a tail sentinel. A
 * sentinel row asks its view to load the chapter before the first real page or after the last one.
 * appendData and prependData then insert pages inside the sentinels, and the remove methods drop a
 * sentinel once nothing more is to be loaded. Real rows are bound to their page, sized from the
 * page values, given their danmu manager and reported to the reading session. setData swaps in a
 * caller's list by reference, so both reading modes can work on one list.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 滚动（条漫）模式的页面列表：每行一个 CartoonPageView；与翻页模式共用同一份页面数据
 */
public class CartoonListAdapter extends BaseAdapter implements CartoonPageAdapter {

    private final Context context;
    private CartoonBookSession reader;
    private final CartoonPageView.PageViewListener pageViewListener;
    private List<CartoonPaintHead.Page> data = new ArrayList<>();
    /**
     * Sentinels are recognised only by index MIN_VALUE or MAX_VALUE and have a null owner, so a
     * real page must not use either index.
     */
    private final CartoonPaintHead.Page headSentinel;
    private final CartoonPaintHead.Page tailSentinel;
    private Observable observable;

    public CartoonListAdapter(Context context, CartoonBookSession reader, CartoonPageView.PageViewListener listener) {
        this.context = context;
        this.reader = reader;
        this.pageViewListener = listener;
        headSentinel = new CartoonPaintHead.Page(null);
        headSentinel.index = Integer.MIN_VALUE;
        tailSentinel = new CartoonPaintHead.Page(null);
        tailSentinel.index = Integer.MAX_VALUE;
    }

    public void setObservable(Observable observable) {
        this.observable = observable;
    }

    public void setReader(CartoonBookSession reader) {
        this.reader = reader;
    }

    @Override
    public void addSentinels() {
        // Clears the current list in place, which discards any pages, and leaves only the two
        // sentinels.
        data.clear();
        data.add(headSentinel);
        data.add(tailSentinel);
    }

    @Override
    public void removeTailSentinel() {
        // Checks the last entry's index first, so calling it twice, or on a list without a tail
        // sentinel, does nothing.
        if (!data.isEmpty() && data.get(data.size() - 1).index == Integer.MAX_VALUE) {
            data.remove(data.size() - 1);
        }
    }

    @Override
    public void removeHeadSentinel() {
        if (!data.isEmpty() && data.get(0).index == Integer.MIN_VALUE) {
            data.remove(0);
        }
    }

    @Override
    public void appendData(List<CartoonPaintHead.Page> pages) {
        // A null list is ignored, and nothing is added until the list holds sentinels or pages.
        if (pages == null || data.isEmpty()) {
            return;
        }
        if (data.get(data.size() - 1).index == Integer.MAX_VALUE) {
            // Inserts before the tail sentinel; for example, [H, p1, T] plus [p2, p3] gives [H,
            // p1, p2, p3, T].
            data.addAll(data.size() - 1, pages);
        } else {
            data.addAll(pages);
        }
    }

    @Override
    public void prependData(List<CartoonPaintHead.Page> pages) {
        if (pages == null || data.isEmpty()) {
            return;
        }
        // Inserts right after the head sentinel if there is one, otherwise at the front, keeping
        // the given order.
        data.addAll(data.get(0).index == Integer.MIN_VALUE ? 1 : 0, pages);
    }

    private static boolean isReal(CartoonPaintHead.Page page) {
        // Checks the index as well as the owner, so a page is real only if it has an owning
        // chapter and is not a sentinel.
        return page.index != Integer.MIN_VALUE && page.index != Integer.MAX_VALUE && page.owner != null;
    }

    @Override
    public int getHeadChapterId() {
        // Takes the first real page from the front; returns -1 when the list holds only sentinels
        // or nothing.
        for (CartoonPaintHead.Page page : data) {
            if (isReal(page)) {
                return page.owner.mChapID;
            }
        }
        return -1;
    }

    @Override
    public int getTailChapterId() {
        for (int i = data.size() - 1; i >= 0; i--) {
            if (isReal(data.get(i))) {
                return data.get(i).owner.mChapID;
            }
        }
        return -1;
    }

    @Override
    public int findPositionOfChapter(int chapterId, int index) {
        // Both the page index and the owning chapter must match; returns -1 when no row does.
        for (int i = 0; i < data.size(); i++) {
            CartoonPaintHead.Page page = data.get(i);
            if (page.index == index && page.owner != null && page.owner.mChapID == chapterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public List<CartoonPaintHead.Page> getData() {
        return data;
    }

    @Override
    public CartoonPaintHead.Page get(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** 与翻页模式共用同一个列表 */
    @Override
    public void setData(List<CartoonPaintHead.Page> data) {
        // A null argument keeps the current list. Otherwise the list is used by reference, so
        // later changes made through either mode show up here.
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public void clearData() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever pages are prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartoonPageView view;
        // A recycled CartoonPageView has its old image cleared before rebinding. Only newly
        // created views get the listener and an observer registration, so no view is registered
        // twice.
        if (convertView instanceof CartoonPageView) {
            view = (CartoonPageView) convertView;
            view.clearPageImage();
        } else {
            view = new CartoonPageView(context);
            view.setListener(pageViewListener);
            if (observable != null) {
                observable.addObserver(view);
            }
        }
        CartoonPaintHead.Page page = data.get(position);
        view.setTag(R.id.tag_key, page);
        if (page.index == Integer.MIN_VALUE) {
            // Example: if the first real page belongs to chapter 5, the head sentinel loads
            // chapter 4; the tail sentinel likewise loads the chapter after the last real one.
            view.loadChapter(getHeadChapterId() - 1);
        } else if (page.index == Integer.MAX_VALUE) {
            view.loadChapter(getTailChapterId() + 1);
        } else {
            view.bindPage(page, false);
            // 按图片宽高比定行高，滚动时不跳动
            if (page.count > 0 && page.pageLimit > 0 && parent.getWidth() > 0) {
                // Example: list width 1080, pageLimit 1600 and count 900 give a 1920 px row;
                // integer division rounds down.
                int height = parent.getWidth() * page.pageLimit / page.count;
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            ZoomImageView image = (ZoomImageView) view.getPageView();
            image.setDanmuManager(page.requireDanmuManager());
            page.getDanmuManager(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
            if (reader != null) {
                // Only real pages are reported to the session; sentinel rows are not.
                reader.onPageShown(page, 11);
            }
        }
        return view;
    }
}
