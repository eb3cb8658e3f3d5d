/*
 * Holds one chapter-end banner entry, a position and a GoldChapterEndBean, each with a getter and
 * setter. The JNIAdItem fields are set once in the constructor.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.dj.cihuai.gold.GoldChapterEndBean;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class BannerAdItem extends JNIAdItem {
    private int position;
    private GoldChapterEndBean data;

    public BannerAdItem(int position, GoldChapterEndBean data) {
        this.position = position;
        this.data = data;
        // The inherited ad id is fixed at 1030. The rect starts at 0,0, spans the full display
        // width and is 60 dip tall.
        adId = 1030;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(60));
    }

    public GoldChapterEndBean getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setData(GoldChapterEndBean data) {
        this.data = data;
    }
}
