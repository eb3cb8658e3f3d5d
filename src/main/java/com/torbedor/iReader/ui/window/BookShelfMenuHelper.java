/*
 * Builds the bookshelf menu view and forwards its clicks. getRootView inflates a day or night
 * layout according to the general config, tags the root and each item with an Integer, and gives
 * them all one shared listener. That listener hands the clicked view to the ShelfClickListener set
 * through setIBottomClickListener, then reports the click to analytics. Grid mode and the
 * subscribe state decide which items are shown.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.Interface.ShelfClickListener;
import com.torbedor.iReader.bookshelf.ui.view.HighLightTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

public class BookShelfMenuHelper {

    private LinearLayout rootView;
    private TextView gridView;
    private TextView listView;
    private TextView managerView;
    private TextView cloudView;
    private TextView localView;
    private TextView wifiView;
    private TextView reservedView;
    private TextView subscribeView;
    private TextView sortTimeView;
    private TextView sortLetterView;

    private Context context;
    private boolean gridMode;
    private int subscribeState;
    private ShelfClickListener bottomClickListener;

    /**
     * A subscribeState of zero or below hides the manage, grid and list items when the view is
     * built.
     */
    public BookShelfMenuHelper(Context c, boolean isGridMode, int subscribeState) {
        context = c;
        gridMode = isGridMode;
        this.subscribeState = subscribeState;
    }

    /**
     * Inflates a new view on every call and rebinds the fields to it, so highLightSubscribeMgr
     * affects only the latest one.
     */
    public ViewGroup getRootView() {
        int layoutId = ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.layout.bookshelf_menu_night : R.layout.bookshelf_menu;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
        // Each item carries an Integer tag, which lets the receiver of the clicked View tell items
        // apart; the root is tagged too, so taps on it outside the items also reach the listener.
        rootView.setTag(Integer.valueOf(22));
        rootView.setOnClickListener(menuClickListener);

        gridView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_grid);
        gridView.setTag(Integer.valueOf(13));
        gridView.setOnClickListener(menuClickListener);
        listView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_list);
        listView.setTag(Integer.valueOf(17));
        listView.setOnClickListener(menuClickListener);
        // Only one of grid and list is shown: grid mode shows the grid item, otherwise the list
        // item.
        if (gridMode) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        managerView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_manager);
        managerView.setTag(Integer.valueOf(14));
        managerView.setOnClickListener(menuClickListener);
        sortLetterView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_sort_letter);
        sortLetterView.setTag(Integer.valueOf(18));
        sortLetterView.setOnClickListener(menuClickListener);

        sortTimeView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_sort_time);
        sortTimeView.setTag(Integer.valueOf(19));
        sortTimeView.setOnClickListener(menuClickListener);

        subscribeView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_subscribe);
        subscribeView.setVisibility(View.VISIBLE);//默认显示
        subscribeView.setTag(Integer.valueOf(21));
        subscribeView.setOnClickListener(menuClickListener);
        // With subscribeState zero or below, the manage, grid and list items are hidden whatever
        // the grid mode, and the subscribe item gets a 10 dp top margin converted by
        // Util.dipToPixel2.
        if (subscribeState <= 0) {
            managerView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) subscribeView.getLayoutParams();
            param.topMargin = Util.dipToPixel2(10);
            subscribeView.setLayoutParams(param);
        }

        cloudView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_cloud);
        cloudView.setTag(Integer.valueOf(15));
        cloudView.setOnClickListener(menuClickListener);

        localView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_local);
        localView.setTag(Integer.valueOf(9));
        localView.setOnClickListener(menuClickListener);

        wifiView = (TextView) rootView.findViewById(R.id.Id_shelf_menu_wifi);
        wifiView.setTag(Integer.valueOf(8));
        wifiView.setOnClickListener(menuClickListener);

        return rootView;
    }

    public void highLightSubscribeMgr() {
        // Has no effect before getRootView, while the field is still null, or when the inflated
        // item is not a HighLightTextView.
        if (subscribeView instanceof HighLightTextView) {
            ((HighLightTextView) subscribeView).setHighLight(true);
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            // The listener is read at click time, so it can be set before or after getRootView;
            // without one, clicks are still tracked.
            if (bottomClickListener != null) {
                bottomClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Receives every menu click, including clicks on the root.
     */
    public void setIBottomClickListener(ShelfClickListener l) {

        bottomClickListener = l;
    }

}
