/*
 * Backs a ViewPager with a flat list of cartoon pages, bracketed by optional head and tail
 * sentinel pages whose index is Integer.MIN_VALUE and Integer.MAX_VALUE. Callers seed the list
 * with addSentinels, then splice chapters in with prependData and appendData, which keep new pages
 * inside the sentinels. The remove methods drop a sentinel only while it is still at its end.
 * instantiateItem reuses views from a recycle stack that destroyItem fills: a real page is bound
 * and reported to the session, while a sentinel view loads the chapter beyond the nearest real
 * page. setPrimaryItem moves zoom to the shown page.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.cartoon.CartoonBookSession;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

public class CartoonPagerAdaper extends PagerAdapter implements CartoonPageAdapter {

    /**
     * List positions are pager positions, so the sentinels at either end take up positions too.
     */
    private List<CartoonPaintHead.Page> data;
    /**
     * Detached views kept for reuse; destroyItem pushes to the front and instantiateItem polls
     * from the front, so the most recently removed view is reused first.
     */
    private LinkedList<View> recycledViews = new LinkedList<View>();
    private Context context;
    private CartoonPageView.PageViewListener pageViewListener;
    private CartoonBookSession pageListener;
    /**
     * Shared sentinel instances whose extreme index values are how the adapter tells them apart
     * from real pages.
     */
    private CartoonPaintHead.Page headSentinel;
    private CartoonPaintHead.Page tailSentinel;
    private Observable observable;
    /**
     * The view whose zoom setPrimaryItem last turned on.
     */
    private CartoonPageView primaryView;

    public CartoonPagerAdaper(Context context, CartoonBookSession pageListener, CartoonPageView.PageViewListener pageViewListener) {
        super();
        this.context = context;
        this.pageViewListener = pageViewListener;
        this.pageListener = pageListener;
        this.data = new ArrayList<>();
        this.headSentinel = new CartoonPaintHead.Page(null);
        this.headSentinel.index = Integer.MIN_VALUE;
        this.tailSentinel = new CartoonPaintHead.Page(null);
        this.tailSentinel.index = Integer.MAX_VALUE;
    }

    public void setObservable(Observable observable) {
        this.observable = observable;
    }

    /**
     * Resets the list to exactly [head, tail] and discards any pages already present; appendData
     * and prependData do nothing on an empty list, so this must come first.
     */
    @Override
    public void addSentinels() {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        data.add(headSentinel);
        data.add(tailSentinel);
    }

    @Override
    public void removeTailSentinel() {
        // The last element is removed only when it is the tail sentinel, so a second call is a
        // no-op.
        if (data != null && data.size() > 0 && data.get(data.size() - 1).index == Integer.MAX_VALUE) {
            data.remove(data.size() - 1);
        }
    }

    @Override
    public void removeHeadSentinel() {
        if (data != null && data.size() > 0) {
            if (data.get(0).index == Integer.MIN_VALUE) {
                data.remove(0);
            }
        }
    }

    @Override
    public void appendData(List<CartoonPaintHead.Page> pages) {
        if (pages != null && data != null && data.size() > 0) {
            // With a tail sentinel present the pages go just before it; for example [head, A1,
            // tail] plus [B1, B2] gives [head, A1, B1, B2, tail].
            if (data.get(data.size() - 1).index == Integer.MAX_VALUE) {
                data.addAll(data.size() - 1, pages);
            } else {
                data.addAll(pages);
            }
        }
    }

    @Override
    public void prependData(List<CartoonPaintHead.Page> pages) {
        if (pages != null && data != null && data.size() > 0) {
            // Inserting at 1 keeps the head sentinel first; for example [head, B1, tail] plus [A1,
            // A2] gives [head, A1, A2, B1, tail].
            if (data.get(0).index == Integer.MIN_VALUE) {
                data.addAll(1, pages);
            } else {
                data.addAll(0, pages);
            }
        }
    }

    /**
     * @return the chapter id of the first real page, or -1 if there is none.
     */
    @Override
    public int getHeadChapterId() {
        if (data != null && data.size() > 0) {
            CartoonPaintHead.Page page = data.get(0);
            // A leading head sentinel is skipped; for [head, tail] the candidate becomes the tail
            // sentinel, which fails the check and gives -1.
            if (page.index == Integer.MIN_VALUE && data.size() > 1) {
                page = data.get(1);
            }
            if (page.index != Integer.MIN_VALUE && page.index != Integer.MAX_VALUE && page.owner != null) {
                return page.owner.mChapID;
            }
        }
        return -1;
    }

    public CartoonPageView getPrimaryView() {
        return primaryView;
    }

    /**
     * @return the chapter id of the last real page, or -1 if there is none.
     */
    @Override
    public int getTailChapterId() {
        if (data != null && data.size() > 0) {
            CartoonPaintHead.Page page = data.get(data.size() - 1);
            // For a list holding only the head sentinel, that sentinel stays the candidate and
            // fails the check, giving -1.
            if (page.index == Integer.MAX_VALUE && data.size() > 1) {
                page = data.get(data.size() - 2);
            }
            if (page.index != Integer.MIN_VALUE && page.index != Integer.MAX_VALUE && page.owner != null) {
                return page.owner.mChapID;
            }
        }
        return -1;
    }

    /**
     * Gives the page view's ZoomImageView the manager from page.requireDanmuManager, then calls
     * getDanmuManager with the current cartoon danmu setting; the cast requires the inner view to
     * be a ZoomImageView.
     */
    public void bindPage(CartoonPaintHead.Page page, CartoonPageView pageView) {
        if (null == page || pageView == null) return;

        ZoomImageView view = (ZoomImageView) pageView.getPageView();
        view.setDanmuManager(page.requireDanmuManager());
        page.getDanmuManager(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
    }

    /**
     * @param chapterId
     * @param index
     * @return the position of the page with the given chapter id and page index, or -1 if not found.
     */
    @Override
    public int findPositionOfChapter(int chapterId, int index) {
        if (data != null && data.size() > 0) {
            int len = data.size();
            // Linear scan over every position, sentinels included, returning the first page whose
            // index and owner chapter id both match.
            for (int i = 0; i < len; i++) {
                CartoonPaintHead.Page page = data.get(i);
                if (page.index == index && page.owner != null && page.owner.mChapID == chapterId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The list may have shrunk before the pager destroys the view, so the manager is released
        // only while the position is still in range.
        if (getCount() > position) {
            if (data.get(position) != null)
                data.get(position).releaseManager();
        }

        if (view instanceof CartoonPageView) {
            CartoonPageView pageView = (CartoonPageView) view;
            // Zoom is reset before the view is detached and pushed for reuse, so a recycled view
            // starts unzoomed.
            pageView.resetZoom();
        }
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        CartoonPageView view = object instanceof CartoonPageView ? (CartoonPageView) object : null;
        // Acts only when the primary view changes; zoom toggles only while the container is shown,
        // but primaryView is updated either way.
        if (view != primaryView) {
            if (primaryView != null && container.isShown()) {
                primaryView.setZoomEnabled(false);
            }
            if (view != null && container.isShown()) {
                view.setZoomEnabled(true);
            }
            primaryView = view;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * An overload that takes a position and does not override PagerAdapter's
     * getItemPosition(Object); positions inside the list are unchanged and any other gives
     * POSITION_NONE.
     */
    public int getItemPosition(int x, Object object) {
        if ((x >= 0 && x < getCount()))
            return PagerAdapter.POSITION_UNCHANGED;
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view gets the listener and is added to the observable only when it is created, so
        // a recycled view keeps its earlier registration.
        CartoonPageView view = (CartoonPageView) recycledViews.poll();
        if (view == null) {
            view = new CartoonPageView(context);
            view.setListener(pageViewListener);
            if(observable != null)
                observable.addObserver(view);
        }

        CartoonPaintHead.Page page = data.get(position);
        view.setTag(R.id.tag_key, page);
        // sentinel pages load the neighbouring chapter
        if (page.index == Integer.MIN_VALUE) {
            // For example, if the first real page belongs to chapter 7, the head sentinel view
            // loads chapter 6; sentinel views skip onPageShown and the zoom setting.
            view.loadChapter(getHeadChapterId() - 1);
            container.addView(view);
            return view;
        } else if (page.index == Integer.MAX_VALUE) {
            view.loadChapter(getTailChapterId() + 1);
            container.addView(view);
            return view;
        }

        // Real pages are bound, reported to the session with code 11, kept unzoomed until
        // setPrimaryItem enables them, and given their danmu manager.
        view.bindPage(page, false);
        container.addView(view);
        pageListener.onPageShown(page, 11);
        view.setZoomEnabled(false);
        bindPage(page, view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        return view == arg1;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getSize() {
        return data == null ? 0 : data.size();
    }

    @Override
    public List<CartoonPaintHead.Page> getData() {
        return data;
    }

    @Override
    public CartoonPaintHead.Page get(int position) {
        int size = getSize();
        if (position >= 0 && position < size) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public void setData(List<CartoonPaintHead.Page> data) {
        // A null list is ignored; any other list is kept as the same reference, so later edits
        // through this adapter change the caller's list.
        if (data == null) {
            return;
        }
        this.data = data;
    }

    /**
     * Removes all pages, sentinels included.
     */
    @Override
    public void clearData() {
        if (data != null && data.size() > 0) {
            data.clear();
        }
    }

    public void setPageListener(CartoonBookSession pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Rebinds a view whose tagged page CartoonBookUtils reports as invalid to the page now at its
     * position, and returns whether the old tag was the tail sentinel.
     */
    public boolean rebindPage(int position, Object object) {
        if (object == null) {
            return false;
        }

        boolean invalidPrev = false;
        CartoonPageView pageView = (CartoonPageView) object;
        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
        if (CartoonBookUtils.isInvalidPageIndex(page)) {
            invalidPrev = (page != null && page.index == Integer.MAX_VALUE);
            int size = getCount();
            // The last position is excluded, and the tag is replaced only when the page at the
            // position has an owner.
            if (position >= 0 && position < size - 1) {
                page = data.get(position);
                if (page != null && page.owner != null) {
                    pageView.bindPage(page, false);
                    pageView.setTag(R.id.tag_key, page);
                    pageListener.onPageShown(page, 11);
                }
            }
        }
        return invalidPrev;
    }

}
