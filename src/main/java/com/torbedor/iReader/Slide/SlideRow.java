/*
 * Plain data holder for one side menu entry. The constructor fills the text fields and the type
 * starts as normal. Plug-in children are appended through add, which ignores null.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * One entry of the side menu: a named link with an icon; an entry holding plug-ins (type 1) lists
 * them as children.
 */
public class SlideRow {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PLUGIN = 1;

    public String mName;
    public String mIconName;
    public String mIconUrl;
    public String mUrl;
    public String mIntroduce;
    public String mId;
    public String mSlideBarType;
    /**
     * Only TYPE_PLUGIN makes isPlugin true; the constructor never changes this, so callers set it.
     */
    public int mSlideType = TYPE_NORMAL;
    /**
     * Final list created once; children keep the order in which they were added.
     */
    public final ArrayList<SlideRowChildren> mArrayList = new ArrayList<SlideRowChildren>();

    public SlideRow(String name, String iconName, String iconUrl, String url, String introduce, String id, String slideBarType) {
        mName = name;
        mIconName = iconName;
        mIconUrl = iconUrl;
        mUrl = url;
        mIntroduce = introduce;
        mId = id;
        mSlideBarType = slideBarType;
    }

    public void add(SlideRowChildren child) {
        if (child != null) {
            mArrayList.add(child);
        }
    }

    public boolean isPlugin() {
        return mSlideType == TYPE_PLUGIN;
    }
}
