/*
 * A notes-list row whose whole view is one TextView. It shows the item's toString text and sends
 * taps, with the row's position, to the callback. As in the base class, createHolder runs inside
 * the super constructor, before color is set.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.read.ui.chap.ChapNoteListener;
import com.torbedor.iReader.tools.Util;

/**
 * 阅读页目录：精彩想法（其他读者公开的想法）。点击交给列表的监听。
 */
public class WonderfulNoteHolder extends BaseHolder<IdeaBaseBean> implements View.OnClickListener {

    private TextView contentView;
    private int color;

    public WonderfulNoteHolder(Context context, ChapNoteListener listener) {
        super(context, createView(context));
        if (listener != null) {
            color = listener.getTextColor();
        }
    }

    /**
     * Static, because it builds the view passed to super before the holder exists.
     */
    private static View createView(Context context) {
        TextView view = new TextView(context);
        int pad = Util.dipToPixel2(context, 16);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextSize(15);
        return view;
    }

    @Override
    protected void createHolder(View rootView) {
        contentView = (TextView) rootView;
        rootView.setOnClickListener(this);
    }

    @Override
    protected void applyColors() {
        // A color of 0 keeps the default text color.
        if (color != 0) {
            contentView.setTextColor(color);
        }
    }

    @Override
    public void bindData(IdeaBaseBean data, int position) {
        super.bindData(data, position);
        // For a non-null item, String.valueOf calls its toString, so the row shows whatever that
        // returns.
        contentView.setText(data == null ? "" : String.valueOf(data));
        applyColors();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(position);
        }
    }
}
