/*
 * A ViewPager for bookshelf folders that slows page changes with a decelerating custom scroller.
 * It stops intercepting swipes while the shelf or the owning fragment is editing. Both
 * constructors install the scroller, and setFragment supplies the fragment whose drag and rename
 * state is checked on each intercepted touch.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.iReader.ui.extension.view.ZYViewPagerScroller;

import java.lang.reflect.Field;

public class FolderViewPager extends ViewPager {

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initScroller(context);
    }

    public FolderViewPager(Context context) {
        super(context);
        init(context);
        initScroller(context);
    }

    private ZYViewPagerScroller scroller;
    /**
     * Replaces ViewPager's private mScroller field by reflection with a ZYViewPagerScroller using
     * duration 400 and the decelerate interpolator. If the lookup or assignment fails, the error
     * is printed and the default scroller stays.
     */
    private void initScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new ZYViewPagerScroller(context, AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
            scroller.setZYDuration(400);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {

    }

    private BaseFAVFragment fragment;

    public void setFragment(BaseFAVFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the child views. In Edit_Normal mode, or while a
        // folder is dragged or its name is edited, horizontal swipes do not change pages. Without
        // a fragment, only the shelf mode is checked.
        if(BookShelfManager.getInstance().getShelfMode()==ShelfMode.Edit_Normal){
            return false;
        }
        if (fragment != null && (fragment.isFoldDraging() || fragment.isEditingFolderName())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected float dragOffset;

}
