/*
 * A notes-list row built in code as a vertical stack of three text views: the quoted text cut to
 * three lines, the reader's remark, and a date. The base constructor calls createHolder before
 * this class's constructor body runs, so the views are found there by child order while color is
 * still 0. color is set afterwards and first used in bindData. Taps and long presses send the
 * row's position to the callback.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.ui.chap.ChapNoteListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

/**
 * 阅读页目录：本人的笔记（原文、想法、时间）。点击跳到笔记所在处，长按打开笔记菜单。
 */
public class LocalNoteHolder extends BaseHolder<IdeaBaseBean> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned in createHolder during the base constructor; these fields must keep no initializer,
     * or Java would reset them to null once super returns.
     */
    private TextView summaryView;
    private TextView remarkView;
    private TextView timeView;
    private int color;

    public LocalNoteHolder(Context context, ChapNoteListener listener) {
        super(context, createView(context));
        if (listener != null) {
            color = listener.getTextColor();
        }
    }

    /**
     * Static, because it builds the view passed to super before the holder exists.
     */
    private static View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel2(context, 16);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView summary = new TextView(context);
        summary.setTextSize(14);
        summary.setMaxLines(3);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        root.addView(summary);
        TextView remark = new TextView(context);
        remark.setTextSize(15);
        root.addView(remark);
        TextView time = new TextView(context);
        time.setTextSize(11);
        root.addView(time);
        return root;
    }

    @Override
    protected void createHolder(View rootView) {
        LinearLayout root = (LinearLayout) rootView;
        // These indices follow the addView order in createView; a change there must be matched
        // here.
        summaryView = (TextView) root.getChildAt(0);
        remarkView = (TextView) root.getChildAt(1);
        timeView = (TextView) root.getChildAt(2);
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    protected void applyColors() {
        // color is 0 when no listener was given or getTextColor returned 0; the TextView defaults
        // then stay.
        if (color != 0) {
            remarkView.setTextColor(color);
            // Keeps the RGB and sets alpha to 0x80, about half: 0xFF333333 becomes 0x80333333,
            // dimming the quote and date beside the remark.
            int translucent = (color & 0x00FFFFFF) | 0x80000000;
            summaryView.setTextColor(translucent);
            timeView.setTextColor(translucent);
        }
    }

    @Override
    public void bindData(IdeaBaseBean data, int position) {
        super.bindData(data, position);
        if (data instanceof LocalIdeaBean) {
            LocalIdeaBean idea = (LocalIdeaBean) data;
            summaryView.setText(idea.summary == null ? "" : idea.summary);
            // Rows are reused, so visibility is set both ways; an empty or null remark hides its
            // line instead of leaving a blank gap.
            if (TextUtils.isEmpty(idea.remark)) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText(ZyEditorHelper.fromHtmlOnlyHandleEmot(idea.remark));
            }
            // idea.style is passed as the time to format, and only the day is shown.
            timeView.setText(DateFormat.format("yyyy-MM-dd", idea.style));
        }
        applyColors();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (callback != null) {
            callback.onSelected(position);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
