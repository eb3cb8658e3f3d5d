package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * Chapter end slot: reminds the reader that the coins can be withdrawn as cash.
 */
public class WithdrawReminderJniData extends JNIAdItem {

    public WithdrawReminderJniData() {
        // adId and adRect are fields inherited from JNIAdItem.
        adId = 1036;
        // The slot spans the full display width and is 120 dp tall.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(120));
    }
}
