/*
 * Builds, in code, a white vertical panel with rounded top corners. It holds a title row with a
 * close mark at its right, a body text, and a row of two equal-width buttons, grey on the left and
 * coloured on the right. All three clickable views use the panel itself as their click listener,
 * and onClick maps whichever was tapped to the matching DialogClickListener callback. Texts are
 * filled in afterwards by setTitle and setContent; setTitleText and setListener are other names
 * for the same setters.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.DialogClickListener;

/**
 * 底部提示框的内容：标题、右上角关闭、说明文字、左右两个按钮
 */
public class TtsSyncDialog extends LinearLayout implements View.OnClickListener {

    private final TextView titleView;
    private final TextView closeView;
    private final TextView contentView;
    private final TextView leftButton;
    private final TextView rightButton;
    private DialogClickListener listener;

    public TtsSyncDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(20);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        float r = dp(12);
        // Radii come in x,y pairs starting top-left and going clockwise, so only the two top
        // corners are rounded.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        setBackground(bg);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF222222);
        // Width 0 with weight 1 lets the title take all the space the close mark leaves, which
        // pushes the mark to the right edge.
        titleRow.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeView = new TextView(context);
        closeView.setText("✕");
        closeView.setTextColor(0xFF999999);
        closeView.setOnClickListener(this);
        titleRow.addView(closeView);
        addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(0xFF555555);
        // Puts 16 dp above the body and 24 dp below it, before the buttons.
        contentView.setPadding(0, dp(16), 0, dp(24));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        leftButton = createButton(context, 0xFFF2F2F2, 0xFF333333);
        rightButton = createButton(context, 0xFFFF6A3D, Color.WHITE);
        // Both buttons have weight 1 over a zero width, so they split the row equally; the 6 dp
        // margins on their facing sides make a 12 dp gap.
        LayoutParams left = new LayoutParams(0, dp(44), 1);
        left.rightMargin = dp(6);
        LayoutParams right = new LayoutParams(0, dp(44), 1);
        right.leftMargin = dp(6);
        buttons.addView(leftButton, left);
        buttons.addView(rightButton, right);
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(Context context, int bgColor, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        // A 22 dp radius on a button 44 dp tall rounds its ends fully into a pill shape.
        bg.setCornerRadius(dp(22));
        button.setBackground(bg);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Leaves the title as it is; setTitle sets it separately.
     */
    public void setContent(String content, String leftText, String rightText) {
        contentView.setText(content);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setOnButtonClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void setListener(DialogClickListener listener) {
        setOnButtonClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are ignored.
        if (listener == null) {
            return;
        }
        // Compared by identity, since the three views share this one handler.
        if (v == closeView) {
            listener.onClickClose(v);
        } else if (v == leftButton) {
            listener.onClickLeftBtn(v);
        } else if (v == rightButton) {
            listener.onClickRightBtn(v);
        }
    }

    private int dp(int value) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 20 dp at density
        // 2.625 is 52.5, which gives 53.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
