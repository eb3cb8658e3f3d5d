package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ActionItem;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Menu bar sizes and the item lists of the app's small menus.
 */
public class IMenu {

    /**
     * Status bar height, measured at start.
     */
    public static int MENU_HEAD_HEI = 0;
    /**
     * Navigation bar height, measured at start.
     */
    public static int MENU_FOOT_HEI = 0;

    /**
     * Message list item menu: delete.
     */
    public static final int MENU_ID_DELETE = 3;
    /**
     * Local file list sort menu: by modification time, by name, by size.
     */
    public static final int MENU_ID_SORT_TIME = 1;
    public static final int MENU_ID_SORT_NAME = 2;
    public static final int MENU_ID_SORT_SIZE = 3;
    /**
     * Reader menu bar: settings, brightness, catalog, day/night.
     */
    public static final int MENU_ID_READ_SETTING = 1;
    public static final int MENU_ID_READ_BRIGHT = 3;
    public static final int MENU_ID_READ_CATALOG = 5;
    public static final int MENU_ID_READ_NIGHT = 14;
    /**
     * Comic reader menu bar: catalog, settings, danmaku on/off (night as in the reader).
     */
    public static final int MENU_ID_CARTOON_CATALOG = 1;
    public static final int MENU_ID_CARTOON_SETTING = 4;
    public static final int MENU_ID_CARTOON_DANMU = 15;
    /**
     * Avatar edit menus: choose another picture, use this one.
     */
    public static final int MENU_TYPE_REELECT = 0;
    public static final int MENU_TYPE_ENTER = 1;

    /**
     * Distance from the screen top to the current activity's content, to turn raw touch y into
     * content y. Without a laid out activity it is the status bar height.
     */
    public static int getDetaStatusBar() {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null && content.isLaidOut()) {
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                return location[1];
            }
        }
        return MENU_HEAD_HEI;
    }

    /**
     * Puts the number into a format string such as "查看更多（%d）" and reads the result as HTML.
     */
    public static Spanned file2ShelfHTML(String format, int number) {
        return Html.fromHtml(String.format(Locale.getDefault(), format, number));
    }

    private static ActionItem item(String name, int type) {
        ActionItem item = new ActionItem();
        item.name = name;
        item.type = type;
        return item;
    }

    public static ArrayList<MenuItem> initMessageMenu() {
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("删除", MENU_ID_DELETE));
        return list;
    }

    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("按时间", MENU_ID_SORT_TIME));
        list.add(new MenuItem("按名称", MENU_ID_SORT_NAME));
        list.add(new MenuItem("按大小", MENU_ID_SORT_SIZE));
        return list;
    }

    public static ArrayList<MenuItem> initReadMenu() {
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("目录", MENU_ID_READ_CATALOG));
        list.add(new MenuItem("亮度", MENU_ID_READ_BRIGHT));
        list.add(new MenuItem("夜间", MENU_ID_READ_NIGHT));
        list.add(new MenuItem("设置", MENU_ID_READ_SETTING));
        return list;
    }

    /**
     * Comic reader menu bar, four columns: catalog, danmaku, night, settings.
     */
    public static ArrayList<MenuItem> initCartoonReadMenu() {
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("目录", MENU_ID_CARTOON_CATALOG));
        list.add(new MenuItem("弹幕", MENU_ID_CARTOON_DANMU));
        list.add(new MenuItem("夜间", MENU_ID_READ_NIGHT));
        list.add(new MenuItem("设置", MENU_ID_CARTOON_SETTING));
        return list;
    }

    public static ArrayList<ActionItem> initIconEditEnter() {
        ArrayList<ActionItem> list = new ArrayList<>();
        list.add(item("确定", MENU_TYPE_ENTER));
        return list;
    }

    public static ArrayList<ActionItem> initIconEditReelect() {
        ArrayList<ActionItem> list = new ArrayList<>();
        list.add(item("重选", MENU_TYPE_REELECT));
        return list;
    }
}
