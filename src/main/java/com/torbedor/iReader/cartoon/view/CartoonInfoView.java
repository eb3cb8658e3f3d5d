/*
 * Builds a horizontal strip of four white text views in code: a title that takes the remaining
 * width, then status, time and battery, each sized to its text. Callers push values in through the
 * setters. The time is set at creation and changes only when updateTime is called again, and the
 * battery text changes only through updateBattery.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 阅读页底部的信息条：章节名与页码、阅读状态（网络等）、时间、电量
 */
public class CartoonInfoView extends LinearLayout {

    private TextView titleView;
    private TextView statusView;
    private TextView timeView;
    private TextView batteryView;

    public CartoonInfoView(Context context) {
        super(context);
        init(context);
    }

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Translucent black, about 60% opaque, so the page shows through behind the text.
        setBackgroundColor(0x99000000);
        titleView = newText(context);
        titleView.setSingleLine(true);
        // Zero width with weight 1 gives the title all the space the other three leave, and
        // single-line keeps a long chapter name from making the strip taller.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        statusView = newText(context);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeView = newText(context);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        batteryView = newText(context);
        addView(batteryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateTime();
    }

    private TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    public void setChapterTitle(String title) {
        titleView.setText(title == null ? "" : title);
    }

    public void setReadStatus(String status) {
        statusView.setText(status == null ? "" : status);
    }

    public void updateTime() {
        // Shows 24-hour hours and minutes, for example 09:05; a new formatter is built on each
        // call.
        timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
    }

    /** level/scale 换算成百分比 */
    public void updateBattery(int level, int scale) {
        // Example: level 45 of scale 50 shows 90%. A scale of zero or less shows level unchanged,
        // which avoids dividing by zero.
        int percent = scale > 0 ? level * 100 / scale : level;
        batteryView.setText(percent + "%");
    }
}
