/*
 * Feeds a ViewPager one ViewGridFolder page per folder name, each showing that folder's books
 * through a new ShelfFolderAdapter filled from BookshelfManager. Page views are cached by position
 * and reused after the pager destroys them. getItemPosition makes every page rebuild on
 * notifyDataSetChanged.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;

import java.util.ArrayList;

public class FolderPagerAdapter extends PagerAdapter {
    /**
     * The cache is keyed by page position; entries survive destroyItem and are dropped only by
     * updateData.
     */
    private ArrayMap<Integer, ViewGridFolder> folderViews;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> folderNames;

    public FolderPagerAdapter(Context context, ArrayList<String> folderNames) {
        this.context = context;
        this.folderNames = folderNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        folderViews = new ArrayMap<>();
    }

    /**
     * Clearing the cache makes the next instantiation inflate fresh views. The caller still has to
     * call notifyDataSetChanged for the pager to see the new count.
     */
    public void updateData(ArrayList<String> folderNames) {
        this.folderNames = folderNames;
        folderViews.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view, which stays in folderViews for reuse.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return folderNames == null ? 0 : folderNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGridFolder gridView;
        // A cached view is reset and rebound, so it shows the folder now at this position even if
        // the name list changed.
        if (folderViews.containsKey(position)) {
            gridView = folderViews.get(position);
            gridView.resetState();
        } else {
            gridView = (ViewGridFolder) inflater.inflate(R.layout.grid_view_folder, null);
            folderViews.put(position, gridView);
        }

        // The view id equals the position, so page 2 gets id 2.
        gridView.setId(position);
        String folderName = folderNames.get(position);
        gridView.setFolderName(folderName);
        ShelfFolderAdapter sfa = new ShelfFolderAdapter( APP.getAppContext(),  BookshelfManager.getInstance().getFolderBooks(folderName));
        gridView.setAdapter(sfa);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate every page.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
