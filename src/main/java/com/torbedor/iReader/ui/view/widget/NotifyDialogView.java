/*
 * Builds a notice card in code: a white rounded panel holding a centered title, description and
 * full-width rounded button, with a close icon pinned to the frame's top-right corner. The panel
 * sits 36dp below the frame's top, so the 28dp close icon fits in the gap above it. By default a
 * button tap calls performClick on this view, so a click listener set on the whole view handles
 * it; bindBtn with a non-null listener replaces that forwarding. Each bind method hides its title,
 * description or button when given empty text.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;

/**
 * Content of the notice dialogs: title, description and one button. A tap on the button counts as
 * a click on this view; the close icon has its own listener.
 */
public class NotifyDialogView extends FrameLayout {

    private final TextView mTitleView;
    private final TextView mDescView;
    private final TextView mButton;
    private final ImageView mCloseView;

    public NotifyDialogView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * density);
        content.setBackground(bg);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTextColor(0xFF222222);
        mTitleView.setGravity(Gravity.CENTER);
        content.addView(mTitleView);

        mDescView = new TextView(context);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescView.setTextColor(0xFF666666);
        mDescView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.topMargin = (int) (10 * density);
        content.addView(mDescView, descLp);

        mButton = new TextView(context);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mButton.setTextColor(Color.WHITE);
        mButton.setGravity(Gravity.CENTER);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(0xFFFF5A3C);
        btnBg.setCornerRadius(22 * density);
        mButton.setBackground(btnBg);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (44 * density));
        btnLp.topMargin = (int) (20 * density);
        content.addView(mButton, btnLp);
        // Forwards button taps as clicks of this frame; only a non-null listener passed to bindBtn
        // replaces this.
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 36dp top margin leaves a strip above the panel, and the 28dp close icon at END|TOP
        // of the frame lands inside it.
        contentLp.topMargin = (int) (36 * density);
        addView(content, contentLp);

        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.off);
        int closeSize = (int) (28 * density);
        LayoutParams closeLp = new LayoutParams(closeSize, closeSize);
        closeLp.gravity = Gravity.END | Gravity.TOP;
        addView(mCloseView, closeLp);
    }

    /**
     * @param show     是否显示关闭按钮
     * @param listener 关闭按钮的点击
     */
    public void bindClose(boolean show, OnClickListener listener) {
        mCloseView.setVisibility(show ? VISIBLE : GONE);
        // The listener is attached even when the icon is hidden, so changing the visibility later
        // is enough to make it active.
        mCloseView.setOnClickListener(listener);
    }

    public void bindTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void bindDesc(CharSequence desc) {
        mDescView.setText(desc);
        mDescView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /**
     * @param listener 按钮点击，为 null 时按钮的点击即本视图的点击
     */
    public void bindBtn(CharSequence text, final OnClickListener listener) {
        mButton.setText(text);
        // Empty text removes the button from the layout, together with its 20dp top margin.
        mButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // A null listener leaves the button's current listener in place: either the forwarding to
        // performClick or whatever an earlier bindBtn call set.
        if (listener != null) {
            mButton.setOnClickListener(listener);
        }
    }

    public View getCloseView() {
        return mCloseView;
    }
}
