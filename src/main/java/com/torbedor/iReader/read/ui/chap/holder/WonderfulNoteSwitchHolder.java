/*
 * Shows the on/off switch for the "wonderful notes" row in the reader's chapter list, and tints
 * its title and top shadow from the listener's text color. The book and color are captured once
 * from the listener in the constructor. The open state is reloaded from the listener on every
 * bind. A tap flips the state locally, swaps the icon, forwards the position to the inherited
 * callback and logs an analytics click event.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.idea.bean.WonderfulNoteBean;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.ui.chap.ChapNoteListener;

/**
 * 阅读页目录：精彩想法开关
 */
public class WonderfulNoteSwitchHolder extends BaseHolder<IdeaBaseBean> implements View.OnClickListener {

    private ImageView      switchButton;
    private TextView       titleView;
    private View           topShadow;
    /**
     * Local mirror of the switch state; bindData overwrites it with the listener's value, so the
     * listener stays the source of truth after a rebind.
     */
    private boolean        open        = false;
    private ChapNoteListener listener;
    private int               color;
    /**
     * Set in bindData and read by trackClick for block_id.
     */
    private WonderfulNoteBean noteBean;
    private AbstractBook book;

    public WonderfulNoteSwitchHolder(Context context, View rootView) {
        super(context, rootView);
    }

    /**
     * book and color stay unset when listener is null; color 0 then makes applyColors do nothing.
     */
    public WonderfulNoteSwitchHolder(Context context, ChapNoteListener listener) {
        this(context, View.inflate(context, R.layout.wonderful_note_switch_layout, null));
        this.listener = listener;
        if (listener != null) {
            book = listener.getBook();
            color = listener.getTextColor();
        }
    }

    @Override
    protected void applyColors() {
        // Color 0 means "no color supplied", so a fully transparent black is also skipped.
        if (color != 0) {
            titleView.setTextColor(color);
            // Keeps the RGB and takes 10% of the alpha, e.g. 0xFF333333 gives 255 * 0.1 = 25
            // (0x19), so the shadow is 0x19333333.
            final int alpha = (int) (0.1f * (color >>> 24));
            int color10 = (color & 0x00FFFFFF) + (alpha << 24);
            topShadow.setBackgroundColor(color10);
        }
    }

    @Override
    protected void createHolder(View rootView) {
        switchButton = (ImageView) rootView.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title);
        topShadow = (View) rootView.findViewById(R.id.top_shadow);
    }

    @Override
    public void bindData(IdeaBaseBean data, int position) {
        super.bindData(data, position);
        if (data != null) {
            // Assumes every bean bound to this holder is a WonderfulNoteBean; any other
            // IdeaBaseBean subtype throws here.
            noteBean = (WonderfulNoteBean) data;
            if (listener != null) {
                open = listener.isWonderfulNoteOpen();
            }
            updateSwitchIcon();
            applyColors();
        }
    }

    private void updateSwitchIcon() {
        if (open) {
            //关闭
            switchButton.setImageResource(R.drawable.icon_wonderful_note_close);
        } else {
            //展开
            switchButton.setImageResource(R.drawable.icon_wonderful_note_open);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == switchButton && callback != null) {
            // Toggles before the callback so the icon and the logged value already reflect the new
            // state.
            open = !open;
            updateSwitchIcon();
            callback.onClick(position);
            trackClick(open);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reads book and noteBean, so it expects a listener at construction and a prior bindData call.
     */
    private void trackClick(boolean open) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "read_note");
        arrayMap.put("page_name", "阅读页目录想法");
        arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
        // Logs the action the icon now offers: "close" after opening, "open" after closing.
        arrayMap.put("cli_res_type", open ? "close" : "open");
        arrayMap.put("cli_res_name", "");
        arrayMap.put("cli_res_id", "");
        arrayMap.put("cli_res_pos", "");
        arrayMap.put("block_type", "note");
        arrayMap.put("block_name", "精彩想法");
        arrayMap.put("block_id", noteBean.getId());
        arrayMap.put("block_pos", String.valueOf(position));
        BEvent.clickEvent(arrayMap, true, null);
    }
}
