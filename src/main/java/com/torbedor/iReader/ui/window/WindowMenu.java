/*
 * Builds a bottom menu window from a list of MenuItem that the caller sets before the window is
 * shown, because build reads menus and col only once. The listener is read at click time instead,
 * so it can be set or changed later. Each item becomes an equal-width label in one horizontal row.
 * A click closes the window and then reports the item. A long press reports the item and leaves
 * the window open.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * A plain menu at the bottom: one row of items (up to col), each reported to IWindowMenu.
 */
public class WindowMenu extends WindowBase {

    /**
     * Caller-owned list; build walks it from index 0 and does not change it.
     */
    private ArrayList<MenuItem> menus;
    /**
     * Upper limit on items in the row, read once in build.
     */
    private int col = 4;
    private IWindowMenu windowMenu;

    public WindowMenu(Context context) {
        super(context);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        this.menus = menus;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        this.windowMenu = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (menus != null) {
            // The limit is at least one, so col 0 or a negative value still shows the first item.
            // With six items and col 4, only items 0 to 3 are shown and the rest are dropped.
            for (int i = 0; i < menus.size() && i < Math.max(1, col); i++) {
                final MenuItem item = menus.get(i);
                TextView view = new TextView(getContext());
                view.setText(nameOf(item));
                view.setGravity(Gravity.CENTER);
                view.setTextColor(ReadMenuAdapter.getMenuTextColor());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The window is closed before the listener hears of the click, so a
                        // listener that opens another window does so after this one has started
                        // closing.
                        close();
                        if (windowMenu != null) {
                            windowMenu.onClickItem(item, v);
                        }
                    }
                });
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (windowMenu != null) {
                            windowMenu.onLongClickItem(item, v);
                        }
                        // Returning true consumes the long press, so no plain click follows it.
                        return true;
                    }
                });
                // Width 0 with weight 1 splits the row evenly; the height is 56 dp whatever the
                // item count.
                row.addView(view, new LinearLayout.LayoutParams(0, Util.dipToPixel2(getContext(), 56), 1f));
            }
        }
        addButtom(row);
    }

    /**
     * Labels of the local file menu (IMenu.initLoaclMenu): sort by time, name, size.
     */
    private static String nameOf(MenuItem item) {
        switch (item.mId) {
            case IMenu.MENU_ID_SORT_TIME:
                return "按时间";
            case IMenu.MENU_ID_SORT_NAME:
                return "按名称";
            case IMenu.MENU_ID_SORT_SIZE:
                return "按大小";
            default:
                // Ids outside the three sort ids are shown as their number.
                return String.valueOf(item.mId);
        }
    }
}
