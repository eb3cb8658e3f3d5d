/*
 * Shows a pill-shaped text tip at the end side of a full-width row. updateProgress formats minutes
 * and coins into the text through a string resource. show makes the row visible and fades it in.
 * The layout starts invisible and has no hide method of its own. Clicks are set on the pill only.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;

/**
 * The tip above the welfare tab: how long to read for how many coins. A tap goes to the welfare
 * page.
 */
public class ShelfGoldTipLayout extends FrameLayout {

    private final TextView mTipView;
    private int mTime;
    private int mGold;

    public ShelfGoldTipLayout(Context context) {
        this(context, null);
    }

    public ShelfGoldTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTipView = new TextView(context);
        mTipView.setTextColor(Color.WHITE);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipView.setGravity(Gravity.CENTER);
        // Padding of 10 dp at the sides and 6 dp above and below, around 12 sp white text.
        mTipView.setPadding((int) (10 * density), (int) (6 * density), (int) (10 * density), (int) (6 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF5A3C);
        bg.setCornerRadius(14 * density);
        mTipView.setBackground(bg);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pill hugs the end edge of a row that spans the parent's width.
        lp.gravity = Gravity.END;
        addView(mTipView, lp);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // INVISIBLE keeps the row's height in the layout, so show does not shift the views around
        // it.
        setVisibility(INVISIBLE);
    }

    public void setOnTipClickListener(OnClickListener listener) {
        // Only taps on the pill reach the listener; taps on the rest of the row do nothing here.
        mTipView.setOnClickListener(listener);
    }

    /**
     * @param time 还需阅读的分钟数
     * @param gold 可得的金币数
     */
    public void updateProgress(int time, int gold) {
        // Stored so show can rebuild the text if it is found empty.
        mTime = time;
        mGold = gold;
        mTipView.setText(getResources().getString(R.string.shelf_gold_tip, time, gold));
    }

    public void show() {
        // Rebuilds the text when it is empty. If updateProgress was never called, the text is
        // formatted with 0 minutes and 0 coins.
        if (mTipView.getText() == null || mTipView.getText().length() == 0) {
            updateProgress(mTime, mGold);
        }
        setVisibility(VISIBLE);
        // Starts from alpha 0 on each call, so showing it again replays the 200 ms fade.
        setAlpha(0f);
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(200).start();
    }
}
