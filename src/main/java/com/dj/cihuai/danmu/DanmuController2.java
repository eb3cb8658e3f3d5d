/*
 * Drives the danmu of the current comic page. The page's own DanmuController resumes only while
 * this controller is enabled, active, playing, not paused and visible, and each state change that
 * calls applyState re-checks this. Switching pages pauses the old page's manager first, and
 * disabling danmu releases the managers on the owned pages of both adapters. A page without an
 * owner gets no danmu calls. Delayed resume and auto-hide run through a main-thread handler, and
 * in attach mode 1 the controller also shows and hides the container itself.
 */
package com.dj.cihuai.danmu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.CartoonListAdapter;
import com.torbedor.iReader.cartoon.ui.CartoonPagerAdaper;

/**
 * 漫画阅读页的弹幕总控：跟随当前页，把播放、暂停、清除、发送交给该页的 {@link DanmuController}。
 * 弹幕层（attach 传入的容器）可显示或隐藏；隐藏计时到点后自动收起。
 */
public class DanmuController2 {

    public static final int SPEED_SLOW = 0;
    public static final int SPEED_NORMAL = 1;
    public static final int SPEED_FAST = 2;

    /**
     * Main-looper handler, so delayed resume and hide run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup container;
    /**
     * Only mode 1 lets this controller change the container's visibility; in other modes the
     * visibility field still gates playback.
     */
    private int attachMode;
    private View contentView;
    private CartoonListAdapter listAdapter;
    private CartoonPagerAdaper pagerAdapter;

    private CartoonPaintHead.Page currentPage;
    private boolean enabled = true;
    /**
     * Starts false, so nothing plays until setActive(true).
     */
    private boolean active;
    private boolean playing = true;
    private boolean paused;
    private boolean touchAllowed = true;
    private int visibility = View.VISIBLE;
    private int speed = SPEED_NORMAL;
    private int scrollState;
    private int pageCount;

    private final Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            setPlaying(true);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    /** mode：1 菜单里打开，2 页面图片到达后 */
    public void attach(Activity activity, ViewGroup container, int mode) {
        this.container = container;
        this.attachMode = mode;
        // Both steps do nothing until a current page with an owner is set.
        refreshLayout();
        applyState();
    }

    /** 翻页或滚动的视图，用来算弹幕区域 */
    public void attachView(View view) {
        this.contentView = view;
        refreshLayout();
    }

    public void bindAdapters(CartoonListAdapter listAdapter, CartoonPagerAdaper pagerAdapter) {
        this.listAdapter = listAdapter;
        this.pagerAdapter = pagerAdapter;
    }

    public void setCurrentPage(CartoonPaintHead.Page page) {
        // Setting the same page again returns early so it is not paused.
        if (currentPage == page) {
            return;
        }
        if (currentPage != null && currentPage.owner != null) {
            currentPage.requireDanmuManager().pause();
        }
        currentPage = page;
        refreshLayout();
        applyState();
    }

    public CartoonPaintHead.Page getCurrentPage() {
        return currentPage;
    }

    public void setDanmuEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // 关掉弹幕时放掉所有页上的弹幕
            releasePages(listAdapter == null ? null : listAdapter.getData());
            releasePages(pagerAdapter == null ? null : pagerAdapter.getData());
        }
        applyState();
    }

    private static void releasePages(java.util.List<CartoonPaintHead.Page> pages) {
        if (pages == null) {
            return;
        }
        for (CartoonPaintHead.Page page : pages) {
            if (page != null && page.owner != null) {
                page.releaseManager();
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            // A pending delayed resume is dropped so it cannot set playing after the controller
            // goes inactive.
            handler.removeCallbacks(resumeRunnable);
        }
        applyState();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        applyState();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        applyState();
    }

    public void resumeDelayed(long delayMs) {
        // Only the latest request stays pending; e.g. resumeDelayed(3000) then resumeDelayed(1000)
        // resumes once, after 1000 ms.
        handler.removeCallbacks(resumeRunnable);
        handler.postDelayed(resumeRunnable, delayMs);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if (container != null && attachMode == 1) {
            container.setVisibility(visibility);
        }
        applyState();
    }

    public void resetHideTimer(long delayMs) {
        handler.removeCallbacks(hideRunnable);
        // While hidden the timer is only cancelled, not restarted.
        if (visibility == View.VISIBLE) {
            handler.postDelayed(hideRunnable, delayMs);
        }
    }

    public void setTouchAllowed(boolean allowed) {
        this.touchAllowed = allowed;
    }

    public boolean isTouchAllowed() {
        return touchAllowed;
    }

    public void setSpeed(int speed, boolean save) {
        this.speed = speed;
        if (save) {
            // Saved under cartoon_danmu_speed only when save is true; otherwise the speed lasts
            // only for this controller.
            com.torbedor.iReader.DB.SPHelper.getInstance().setInt("cartoon_danmu_speed", speed);
        }
    }

    public int getSpeed() {
        return speed;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
        if (currentPage == null || currentPage.owner == null) {
            return;
        }
        DanmuController manager = currentPage.requireDanmuManager();
        // Scroll state 0 unpauses only if every running condition holds; any other state pauses.
        // This path does not go through applyState.
        if (scrollState == 0) {
            if (isRunning()) {
                manager.unpause();
            }
        } else {
            manager.pause();
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    /** 滚动模式下屏幕上同时可见的页数 */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void sendDanmu(String content) {
        // Content of only whitespace, e.g. "  ", is ignored.
        if (currentPage == null || currentPage.owner == null || content == null || content.trim().length() == 0) {
            return;
        }
        currentPage.requireDanmuManager().sendDanmu(content, currentPage);
        currentPage.addDanmuCount();
        applyState();
    }

    /** 清掉当前页上的弹幕与未完成的请求 */
    public void clearDanmu() {
        if (currentPage != null && currentPage.owner != null) {
            currentPage.clearDanmu();
            // The page's danmu are cleared before its manager is stopped.
            currentPage.requireDanmuManager().stop();
        }
    }

    /** 返回键时收起弹幕层 */
    public void onBackPressed() {
        handler.removeCallbacks(hideRunnable);
        // The hide timer is cancelled in every case; the layer is hidden only in mode 1 while
        // visible.
        if (attachMode == 1 && visibility == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /** 弹幕区域取内容视图在容器中的位置 */
    public void refreshLayout() {
        if (currentPage == null || currentPage.owner == null) {
            return;
        }
        // The content view is preferred over the container; layout is skipped until the chosen
        // view has a non-zero height.
        View base = contentView != null ? contentView : container;
        if (base == null || base.getHeight() == 0) {
            return;
        }
        int top = base.getTop();
        int bottom = base.getBottom();
        // The area spans the chosen view's top to bottom within its parent, passed for both pairs
        // of arguments.
        currentPage.requireDanmuManager().updateLayout(top, top, bottom, bottom);
    }

    private boolean isRunning() {
        // E.g. enabled, active, playing and unpaused but GONE still counts as not running.
        return enabled && active && playing && !paused && visibility == View.VISIBLE;
    }

    private void applyState() {
        if (currentPage == null || currentPage.owner == null) {
            return;
        }
        DanmuController manager = currentPage.getDanmuManager(isRunning());
        if (isRunning()) {
            manager.resume();
        } else {
            manager.pause();
        }
    }
}
