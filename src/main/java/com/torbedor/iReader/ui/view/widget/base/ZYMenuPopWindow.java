/*
 * Builds a focusable popup whose content is either the given view or a rounded white ListView of
 * menu item names. setMenu copies items into the window's own list and refreshes the adapter. A
 * tap on a row dismisses the window and then calls the listener with the item's mId as the id
 * argument. showMenuAt places the window by gravity and offsets relative to the anchor's window.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Small pop-up menu (long press menus): a list of {@link MenuItem}s; the item click reports the
 * menu id as the row id.
 */
public class ZYMenuPopWindow extends PopupWindow {

    private final ListView mListView;
    private final List<MenuItem> mItems = new ArrayList<>();
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * @param contentView 自定义内容，为 null 时用菜单列表
     */
    public ZYMenuPopWindow(View contentView, int width, int height) {
        super(width, height);
        // The list is built in both cases but is shown only when no content view is given; the app
        // context is used only in that case.
        Context context = contentView != null ? contentView.getContext() : APP.getAppContext();
        mListView = new ListView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        mListView.setBackground(bg);
        mListView.setDivider(null);
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Returning mId here is what makes onItemClick receive the menu id instead of the
                // position.
                return mItems.get(position).mId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it is a TextView; each call reapplies
                // padding, size and color before setting the text.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                float density = parent.getResources().getDisplayMetrics().density;
                tv.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTextColor(0xFF222222);
                tv.setText(mItems.get(position).mName);
                return tv;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the listener is called.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(contentView != null ? contentView : mListView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
    }

    public void setMenu(List<MenuItem> items) {
        // A null list leaves the menu empty; the list passed in is copied, so later changes to it
        // are not shown until setMenu is called again.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 以 anchor 所在窗口为参照显示在 (x, y)
     */
    public void showMenuAt(View anchor, int gravity, int x, int y) {
        // A gravity of 0 falls back to top-left, so x and y count from the window's top-left
        // corner.
        showAtLocation(anchor, gravity == 0 ? Gravity.TOP | Gravity.LEFT : gravity, x, y);
    }
}
