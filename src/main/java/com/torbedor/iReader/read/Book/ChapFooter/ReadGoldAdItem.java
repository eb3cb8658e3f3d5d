/*
 * Wraps a ReadGoldTask as a JNIAdItem, fixing the inherited ad id at 1032 and a rect of full
 * display width by 133 dip; setTask later swaps only the task.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.Util;

public class ReadGoldAdItem extends JNIAdItem {
    private ReadGoldTask task;

    public ReadGoldAdItem(ReadGoldTask task) {
        this.task = task;

        adId = 1032;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(133));
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public void setTask(ReadGoldTask task) {
        this.task = task;
    }
}
