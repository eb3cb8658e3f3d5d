/*
 * Wraps a ThirtyTaskData as a JNIAdItem, fixing the inherited ad id at 1031 and a rect of full
 * display width by 183 dip; setTask swaps the task without touching the rect.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

public class ThirtyTaskAdItem extends JNIAdItem {
    private ThirtyTaskData task;

    public ThirtyTaskAdItem(ThirtyTaskData task) {
        this.task = task;

        adId = 1031;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(183));
    }

    public ThirtyTaskData getTask() {
        return task;
    }

    public void setTask(ThirtyTaskData task) {
        this.task = task;
    }
}
