/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view at the
 * position and returns that view as the page key, so isViewFromObject is an identity check.
 * getCount reports 0 for a null list.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SelBookPagerAdapter extends PagerAdapter {

    private List<View> views;

    public SelBookPagerAdapter(List<View> viewList) {
        views = viewList;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view only while the position still lies inside the list.
        if(position < views.size()){
            container.removeView(views.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
