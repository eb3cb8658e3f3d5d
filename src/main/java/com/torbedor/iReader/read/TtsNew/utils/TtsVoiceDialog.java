/*
 * Builds a voice picker in code. Two tabs switch between local (mode 0) and online (mode 1)
 * voices, and a scrolling list below shows that mode's voices, with the selected id colored and
 * bold. Callers set the data, mode and listener, call initViews, then place getView in their own
 * container. A tab click asks onModeChange before switching. A voice click goes to onVoiceChange,
 * and the dialog redraws the highlight itself only when no listener is set.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 选发音人：上面切换本地/在线，下面列出这一类的发音人，当前的加粗
 */
public class TtsVoiceDialog {

    public interface VoiceChangeListener {
        /** 切换本地（0）/在线（1）；返回 false 表示不许切 */
        boolean onModeChange(int mode, String voice);

        void onVoiceChange(int mode, String name, String voiceName);
    }

    /**
     * ARGB colors for the active tab and the selected voice, and for all other text.
     */
    private static final int COLOR_SELECTED = 0xFFFF6A3D;
    private static final int COLOR_NORMAL = 0xFF333333;

    private Activity activity;
    private LinearLayout rootView;
    private LinearLayout listLayout;
    private TextView localTab;
    private TextView onlineTab;
    private VoiceChangeListener listener;

    private String[] localIds;
    private String[] localNames;
    private String[] onlineIds;
    private String[] onlineNames;

    private int mode;
    private String selectedVoice;
    private String selectedName;

    public TtsVoiceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The parameter order differs from the field order: the second array is the online names and
     * the fourth is the online ids. localNames falls back to localNamesAll when it is null.
     */
    public void setVoiceData(String[] localIds, String[] onlineNames, String[] localNames, String[] onlineIds,
                             String[] localNamesAll) {
        this.localIds = localIds;
        this.onlineNames = onlineNames;
        this.localNames = localNames != null ? localNames : localNamesAll;
        this.onlineIds = onlineIds;
    }

    /**
     * Only stores the values and redraws nothing, so call it before initViews or call refreshViews
     * afterwards.
     */
    public void setMode(int mode, String voice, String voiceName) {
        this.mode = mode;
        this.selectedVoice = voice;
        this.selectedName = voiceName;
    }

    public void setListener(VoiceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws at once. The highlight matches by id with equals, so the value should be one of the
     * current mode's ids.
     */
    public void setSelectedVoice(String voice) {
        selectedVoice = voice;
        refreshViews();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Returns early with no activity, e.g. after release. Until it runs, getView returns null and
     * refreshViews does nothing.
     */
    public void initViews() {
        if (activity == null) {
            return;
        }
        int pad = dp(16);
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        LinearLayout tabs = new LinearLayout(activity);
        tabs.setPadding(pad, pad, pad, dp(8));
        localTab = createTab("本地语音", 0);
        onlineTab = createTab("在线语音", 1);
        // A width of zero with weight 1 on both tabs splits the row evenly between them.
        tabs.addView(localTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(onlineTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(tabs);

        ScrollView scroll = new ScrollView(activity);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(pad, 0, pad, pad);
        scroll.addView(listLayout);
        // The list is fixed at 280dp tall and scrolls when there are more voices.
        rootView.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(280)));
        refreshViews();
    }

    private TextView createTab(String text, final int tabMode) {
        TextView tab = new TextView(activity);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(16);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing and does not ask the
                // listener.
                if (tabMode == mode) {
                    return;
                }
                // With no listener the switch always happens. If the listener returns false, the
                // mode and the list stay as they were.
                if (listener == null || listener.onModeChange(tabMode, selectedVoice)) {
                    mode = tabMode;
                    refreshViews();
                }
            }
        });
        return tab;
    }

    public void refreshViews() {
        if (listLayout == null) {
            return;
        }
        styleTab(localTab, mode == 0);
        styleTab(onlineTab, mode == 1);
        listLayout.removeAllViews();
        final String[] ids = mode == 0 ? localIds : onlineIds;
        final String[] names = mode == 0 ? localNames : onlineNames;
        if (ids == null || names == null) {
            return;
        }
        // Ids and names pair by index, and entries past the shorter array are dropped, e.g. 5 ids
        // and 4 names give 4 rows.
        int count = Math.min(ids.length, names.length);
        for (int i = 0; i < count; i++) {
            final String id = ids[i];
            final String name = names[i];
            TextView item = new TextView(activity);
            item.setText(name);
            item.setTextSize(15);
            item.setPadding(0, dp(12), 0, dp(12));
            // When selectedVoice is null, no row is highlighted.
            boolean selected = id.equals(selectedVoice);
            item.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            item.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the highlight moves only when the caller later calls
                    // setSelectedVoice. selectedName is updated either way.
                    selectedName = name;
                    if (listener != null) {
                        listener.onVoiceChange(mode, id, name);
                    } else {
                        setSelectedVoice(id);
                    }
                }
            });
            listLayout.addView(item);
        }
    }

    private void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Drops the activity, listener and views but keeps the arrays and the selection. getView
     * returns null afterwards.
     */
    public void release() {
        listener = null;
        rootView = null;
        listLayout = null;
        activity = null;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 12dp at density 2.625 is 31.5, plus 0.5 is 32.0, cast
        // to 32.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
