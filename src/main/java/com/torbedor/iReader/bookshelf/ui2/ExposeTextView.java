/*
 * Implements a text view that reports an analytics exposure for its attached BookEvent when asked
 * through expose(). It reports only if the view is shown, its top-left corner lies on the screen,
 * and more than five seconds have passed since that event's last report. The BookEvent carries the
 * timestamps between calls, so views sharing one event also share the throttle.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.model.Exposable;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExposeTextView extends TextView implements Exposable {
    private BookEvent bookEvent;

    public ExposeTextView(Context context) {
        super(context);
    }

    public ExposeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the top-left corner is checked, so a view whose corner is on screen counts as visible
     * even if most of it is off screen.
     */
    private void checkExposure() {

        if (!isShown() || bookEvent == null) return;
        int[] index = new int[2];
        getLocationOnScreen(index);
        if (index[0] < 0 || index[0] > CollectionEventReporter.getScreenWidth()) return;
        if (index[1] < 0 || index[1] > CollectionEventReporter.getScreenHeight()) return;
        // The attach time is updated on every visible check, even when the throttle then skips the
        // report.
        bookEvent.setAttachToWindowTime(System.currentTimeMillis());
        // 距上次曝光超过5秒才再次上报
        if (bookEvent.getAttachToWindowTime() - bookEvent.getLastExposeTime() > 5 * 1000) {
            bookEvent.setLastExposeTime(System.currentTimeMillis());
            reportExpose(bookEvent);
        }
    }

    /**
     * Sends item type, resource style and show location as a get_Item event; any exception while
     * building or sending it is ignored.
     */
    private void reportExpose(BookEvent bookEvent) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", bookEvent.getItemType());
            jsonObject.put("button", bookEvent.getResStyle());
            jsonObject.put("position", bookEvent.getShowLocation());
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_event", "曝光：" + jsonObject);
            }
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    @Override
    public void expose() {
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_event", "曝光：尝试触发曝光--》" + getText());
        }
        checkExposure();
    }

    public BookEvent getBookEvent() {
        return bookEvent;
    }

    public void setBookEvent(BookEvent bookEvent) {
        this.bookEvent = bookEvent;
    }

}
