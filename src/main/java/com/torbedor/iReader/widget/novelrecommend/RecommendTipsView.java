/*
 * Builds the recommendation tip as a dark rounded bar holding a message, a go button and a close
 * cross. The go button hides the tip, reports the click, has RecommendManager complete the task
 * for this source, and starts NovelRecommendActivity with the source as from_source. The cross
 * hides the tip and reports. An exposure is reported only when a show call actually attaches the
 * view. Each report carries the window name, plus the page name and type once setPage has been
 * given a page.
 */
package com.torbedor.iReader.widget.novelrecommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.recommend.presenter.RecommendManager;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import kotlin.Pair;

/**
 * The tip of the book recommendation guide: "picked for you" with a go button; the button opens
 * the recommend page and completes the guide task, the cross closes the tip.
 */
public class RecommendTipsView extends RecommendTipsDialog {

    /**
     * Where the tip is shown (2: store), sent as the task source.
     */
    private final int source;
    private Pair<String, String> page;

    public RecommendTipsView(Context context, int source) {
        super(context);
        this.source = source;
    }

    /**
     * @param page display name and type of the page the tip is on, for the report
     */
    public void setPage(Pair<String, String> page) {
        this.page = page;
    }

    @Override
    protected View onCreateView(final Context context) {
        int p12 = Util.dipToPixel2(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(p12, p12, p12, p12);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xE6 is about 90% opacity (230 of 255) over black.
        bg.setColor(0xE6000000);
        bg.setCornerRadius(Util.dipToPixel2(8));
        root.setBackgroundDrawable(bg);

        TextView text = new TextView(context);
        text.setText("根据你的喜好，精选了几本好书");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // A width of zero with weight 1 lets the message take the space left by the button and the
        // cross, wrapping onto more lines when needed.
        root.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView go = new TextView(context);
        go.setText("去看看");
        go.setTextColor(Color.WHITE);
        go.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        GradientDrawable goBg = new GradientDrawable();
        goBg.setColor(0xFFFF5A3C);
        goBg.setCornerRadius(Util.dipToPixel2(14));
        go.setBackgroundDrawable(goBg);
        go.setPadding(p12, Util.dipToPixel2(5), p12, Util.dipToPixel2(5));
        root.addView(go);

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        close.setPadding(p12, 0, 0, 0);
        root.addView(close);

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in order: hide, report, complete the task, navigate. The tip is
                // detached even if starting the activity throws.
                hide();
                track("去看看");
                RecommendManager.INSTANCE.completeTask(source);
                Intent intent = new Intent(context, NovelRecommendActivity.class);
                intent.putExtra("from_source", source);
                // A context that is not an activity can only start an activity with
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added just in that case.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                track("关闭");
            }
        });
        return root;
    }

    @Override
    public void show() {
        // The attached state is compared before and after. A call that finds no parent, or finds
        // the tip already shown, sends nothing, and only a real change from hidden to shown sends
        // expose_window.
        boolean wasShowing = isShowing();
        super.show();
        if (!wasShowing && isShowing()) {
            track(null);
        }
    }

    /**
     * A null button marks an exposure. Any other value is the button label and makes a
     * click_window event: track("关闭") sends click_window with button 关闭.
     */
    private void track(String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "荐书引导");
            if (page != null) {
                json.put("page", page.getFirst());
                json.put("page_type", page.getSecond());
            }
            if (button != null) {
                json.put("button", button);
            }
            SensorsDataHelper.trackEvent2(button == null ? "expose_window" : "click_window", json);
        } catch (Exception ignore) {
        }
    }
}
