package com.torbedor.iReader.ui.extension.pop.item;

/**
 * An entry of the app's pop menus and menu bars.
 */
public class MenuItem {

    public String mName;
    public int mId;

    public MenuItem(String name, int id) {
        mName = name;
        mId = id;
    }
}
