package com.torbedor.iReader.Slide;

/**
 * A plug-in offered by a side menu entry: its id, name, version and download.
 */
public class SlideRowChildren {

    public String mKey;
    public String mName;
    public String mShowName;
    public String mVersion;
    public String mURL;
    public String mCRC;
    public String mIconURL;
    public String mApplyVersion;
    /**
     * 1: not listed in the menu
     */
    public int isHide;
}
