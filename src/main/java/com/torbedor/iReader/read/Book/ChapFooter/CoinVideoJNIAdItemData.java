package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * Chapter end slot: watch a video for the coins of the chapter end task.
 */
public class CoinVideoJNIAdItemData extends JNIAdItem {

    public CoinVideoJNIAdItemData() {
        // adId and adRect are fields inherited from JNIAdItem.
        adId = 1035;
        // The slot spans the full display width and is 120 dp tall.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(120));
    }
}
