/*
 * Reports analytics exposure for a recommended book cover view when it is actually visible.
 * checkExposure is the entry point: it needs the view shown, a book event with a non-empty item
 * id, and the view's top-left corner inside the screen bounds. It then stamps the attach time and
 * calls reportExposure only if more than five seconds have passed since the last report.
 * reportExposure builds the tracking JSON and sends it under "get_Item".
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dj.cihuai.model.Exposable;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

public class RecommendCoverView extends MultiShapeView implements Exposable {
    public RecommendCoverView(Context context) {
        super(context);
    }

    public RecommendCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * An empty request id is replaced with the text "null" on the event itself, so the key is
     * always sent. Any exception from building or sending the data is ignored.
     */
    private void reportExposure(BookEvent event) {
        try {
            JSONObject extStat = new JSONObject();
            extStat.put("item_type", event.getItemType());
            extStat.put("item_id", event.getItemId());
            extStat.put("content_number", event.getPosNumber());
            extStat.put("position", event.getShowLocation());
            if (TextUtils.isEmpty(event.getRequest_id())) {
                event.setRequest_id("null");
            }
            extStat.put("request_id", event.getRequest_id());
            if (PluginRely.isDebuggable())
                LOG.D("shelf_event", "推荐书籍曝光：" + extStat.toString() + "--" + event.getResStyle());

            MineRely.sensorsTrack("get_Item", extStat);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void resetExposure() {

    }

    @Override
    public void checkExposure() {
        if (!isShown()) {
            return;
        }

        if (getBookEvent() != null && !TextUtils.isEmpty(getBookEvent().getItemId())) {
            int[] location = new int[2];
            getLocationOnScreen(location);

            // Only the top-left corner is tested, so a partly visible view still counts; x = -1
            // returns early.
            if (location[0] < 0 || location[0] > CollectionEventReporter.getScreenWidth() ||
                    location[1] < 0 || location[1] > CollectionEventReporter.getScreenHeight()) {
                return;
            }

            getBookEvent().setAttachToWindowTime(System.currentTimeMillis());
            // Report at most once every 5 seconds
            if (getBookEvent().getAttachToWindowTime() - getBookEvent().getLastExposeTime() >
                    5 * 1000) {
                getBookEvent().setLastExposeTime(System.currentTimeMillis());
                reportExposure(getBookEvent());
            }
        }
    }
}
