/*
 * A coin pendant with a caption below it, kept as one instance per activity in a WeakHashMap keyed
 * by the activity. Callers get it through of, set the tab source, and call show to make it visible
 * and report an exposure. They can also pass the page's other floating views to bindViews, which
 * hands weak references to FloatingViewHelper. A tap reports a click with the current source and
 * opens the welfare tab when the activity is still there and not finishing.
 */
package com.torbedor.iReader.widget.floatingview;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The coin pendant of the main tabs ("看剧赚金币"), one per activity: a tap opens the welfare
 * tab. It keeps clear of the other floating views of the page (bindViews).
 */
public class TimeThumbDrawable extends BaseFloatingLayout implements View.OnClickListener {

    /**
     * It is read and written only inside the synchronized of, since WeakHashMap itself is not
     * thread-safe.
     */
    private static final WeakHashMap<Activity, TimeThumbDrawable> INSTANCES = new WeakHashMap<>();

    /**
     * The click reads it back and skips navigation once it is cleared or the activity is
     * finishing.
     */
    private final WeakReference<Activity> activityRef;
    private final FloatingViewHelper floatingHelper;
    private String source = "";

    /**
     * The same activity always gets the same view, so its source and bound views carry over
     * between calls.
     */
    public static synchronized TimeThumbDrawable of(Activity activity) {
        TimeThumbDrawable view = INSTANCES.get(activity);
        if (view == null) {
            view = new TimeThumbDrawable(activity);
            INSTANCES.put(activity, view);
        }
        return view;
    }

    /**
     * The pendant of the activity as a floating view other pendants keep clear of.
     */
    public static View createFloatView(Activity activity) {
        // A null activity gives null instead of a map entry.
        return activity == null ? null : of(activity);
    }

    private TimeThumbDrawable(Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        floatingHelper = new FloatingViewHelper(this);
        setLayoutParams(getDefaultLayoutParams());

        ImageView background = new ImageView(activity);
        background.setBackgroundResource(R.drawable.icon_gold_bg);
        int size = Util.dipToPixel2(56);
        addView(background, new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        TextView text = new TextView(activity);
        text.setText("看剧赚金币");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setBackgroundColor(0xFFFF5A3C);
        text.setPadding(Util.dipToPixel2(4), Util.dipToPixel2(1), Util.dipToPixel2(4), Util.dipToPixel2(1));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // The caption overlaps the bottom of the icon: its top margin is the 56 dip icon size
        // minus 8 dip.
        textParams.topMargin = size - Util.dipToPixel2(8);
        addView(text, textParams);
        setOnClickListener(this);
    }

    public String getSource() {
        return source;
    }

    /**
     * The tab the pendant is shown on ("bookstore", "mine", ...).
     */
    public void setSource(String source) {
        // Null becomes an empty string, so reported events always carry a source key.
        this.source = source == null ? "" : source;
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // An exposure is reported on every call, even when the pendant was already visible.
        track("get_mod_pendant");
    }

    /**
     * The other floating views of the page; the pendant moves out of their way.
     */
    public void bindViews(List<View> views) {
        // Null entries are dropped, and only weak references are passed on.
        List<WeakReference<View>> refs = new ArrayList<>();
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    refs.add(new WeakReference<>(view));
                }
            }
        }
        floatingHelper.setItemViews(refs);
    }

    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        track("click_mod_pendant");
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            BookshelfNavigator.openTab(activity, "welfare");
        }
    }

    private void track(String event) {
        // Any failure while reporting, JSON errors included, is swallowed, so show and the click
        // still go on.
        try {
            JSONObject json = new JSONObject();
            json.put("task_name", "看剧赚金币");
            json.put("source", source);
            SensorsDataHelper.trackEvent2(event, json);
        } catch (Exception ignore) {
        }
    }
}
