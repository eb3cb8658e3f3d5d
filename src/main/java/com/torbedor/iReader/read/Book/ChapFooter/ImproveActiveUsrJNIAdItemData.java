/*
 * Chapter-end slot with id 1037 that holds the thirty-day task it was made with and hands it back
 * through getTask.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.read.task.ThirtyTaskData;

/**
 * Chapter end slot of the returning-reader (thirty day) task.
 */
public class ImproveActiveUsrJNIAdItemData extends JNIAdItem {

    private final ThirtyTaskData task;

    public ImproveActiveUsrJNIAdItemData(ThirtyTaskData task) {
        this.task = task;
        adId = 1037;
        // The slot spans the full display width and is 183 dp tall, turned into pixels.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(183));
    }

    public ThirtyTaskData getTask() {
        return task;
    }
}
