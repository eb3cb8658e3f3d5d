// Stand-in for the native reading engine: the page's bookmark and highlight painter settings.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

public class HighLighter {

    /** 深色背景下标注颜色调暗的比例，0 为不调 */
    private static float colorLightPercent;

    private final core engine;
    private ArrayList<BookMark> bookMarks = new ArrayList<>();

    public HighLighter(core engine) {
        this.engine = engine;
    }

    public static void setColorLightPercent(float percent) {
        colorLightPercent = percent;
    }

    public static float getColorLightPercent() {
        return colorLightPercent;
    }

    public void setBookMarks(ArrayList<BookMark> marks) {
        bookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookMark> getBookMarks() {
        return bookMarks;
    }

    /** 当前页是否有书签 */
    public boolean currPageIsHasBookMark() {
        for (BookMark mark : bookMarks) {
            if (engine.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }
}
