/*
 * Implements a ViewPager for shelf folders that pages with a custom scroller and stays out of
 * gestures belonging to shelf editing. The constructors swap the pager's internal scroller by
 * reflection for a 400 ms decelerating one. Touch interception is disabled in normal edit mode and
 * while the attached fragment drags a folder or edits a folder name, so those gestures reach the
 * children.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.ui.extension.view.ZYViewPagerScroller;

import java.lang.reflect.Field;

public class FolderViewPager extends ViewPager {

    private BaseShelfFragment shelfFragment;
    private ZYViewPagerScroller scroller;
    protected float touchOffset;

    public FolderViewPager(Context context) {
        super(context);
        init(context);
        initScroller(context);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initScroller(context);
    }

    private void init(Context context) {
    }

    /**
     * Replaces ViewPager's private mScroller field; if reflection fails the stack trace is printed
     * and the default scroller stays in use.
     */
    private void initScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new ZYViewPagerScroller(context, AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
            field.set(this, scroller);
            scroller.setZYDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShelfFragment(BaseShelfFragment shelfFragment) {
        this.shelfFragment = shelfFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In normal edit mode the pager never intercepts, so swipes go to the children instead of
        // turning pages.
        if (BookshelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) return false;
        boolean bFold = false;
        // With no fragment set, the pager intercepts as a plain ViewPager would.
        if (shelfFragment == null || (!shelfFragment.isFoldDraging() && !shelfFragment.isEditingFolderName())) {
            bFold = super.onInterceptTouchEvent(ev);
        }
        return bFold;
    }
}
