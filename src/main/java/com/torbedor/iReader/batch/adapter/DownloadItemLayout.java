package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;

/**
 * The row of the downloaded-books list, built in code: tick box, cover, title / subtitle / size,
 * status icon and tip, the action (menu) icon, and a divider below.
 */
public class DownloadItemLayout extends LinearLayout {

    final TextView titleView;
    final TextView subtitleView;
    final TextView sizeView;
    final BookCoverView coverView;
    final LinearLayout statusLayout;
    final View divider;
    final ThreeStateCheckBox checkBox;
    final ImageView actionIcon;
    final ImageView statusIcon;
    final TextView tipView;

    public DownloadItemLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        float d = context.getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * d), (int) (12 * d), (int) (8 * d), (int) (12 * d));

        // The tick box lies under the left edge of statusLayout; while editing the holder slides
        // statusLayout right by CHECK_OFFSET to uncover it.
        FrameLayout content = new FrameLayout(context);
        row.addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        checkBox = new ThreeStateCheckBox(context);
        checkBox.setVisibility(GONE);
        content.addView(checkBox, new FrameLayout.LayoutParams((int) (35 * d), (int) (30 * d),
                Gravity.START | Gravity.CENTER_VERTICAL));

        statusLayout = new LinearLayout(context);
        statusLayout.setOrientation(HORIZONTAL);
        statusLayout.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(statusLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        coverView = new BookCoverView(context);
        statusLayout.addView(coverView, new LayoutParams((int) (45 * d), (int) (60 * d)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding((int) (12 * d), 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        subtitleView.setSingleLine(true);
        sizeView = new TextView(context);
        sizeView.setTextColor(Color.parseColor("#999999"));
        texts.addView(titleView);
        texts.addView(subtitleView);
        LinearLayout statusRow = new LinearLayout(context);
        statusRow.setOrientation(HORIZONTAL);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusIcon = new ImageView(context);
        tipView = new TextView(context);
        tipView.setTextColor(Color.parseColor("#999999"));
        statusRow.addView(sizeView);
        statusRow.addView(statusIcon);
        statusRow.addView(tipView);
        texts.addView(statusRow);
        statusLayout.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        actionIcon = new ImageView(context);
        actionIcon.setImageResource(android.R.drawable.ic_menu_more);
        row.addView(actionIcon, new LayoutParams((int) (36 * d), (int) (36 * d)));

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }
}
