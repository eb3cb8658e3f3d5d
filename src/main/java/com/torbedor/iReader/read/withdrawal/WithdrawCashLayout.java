/*
 * Builds the content of a withdrawal dialog in code: a large text line, an optional tips line and
 * a vertical column of rounded buttons. Each show method rewrites the text, sets whether the tips
 * line is shown and rebuilds the buttons from nothing, so the methods can be called in any order
 * and only the latest state's buttons remain. Clicks reach the single stored WithdrawClickListener
 * as the button's type constant. Without a listener a click does nothing.
 */
package com.torbedor.iReader.read.withdrawal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提现弹窗的内容区：可提现金额与微信/支付宝提现按钮、提现完成、无可提现金额三种状态
 */
public class WithdrawCashLayout extends LinearLayout {

    /**
     * These are the type codes handed to the listener: the two payment buttons, and the confirm
     * button that every other state uses.
     */
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_ALIPAY = 2;
    public static final int TYPE_CONFIRM = 3;

    private final TextView mContentView;
    private final TextView mTipsView;
    private final LinearLayout mButtons;
    private WithdrawClickListener mListener;

    public WithdrawCashLayout(Context context) {
        this(context, null);
    }

    public WithdrawCashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mContentView.setTextColor(0xFF222222);
        mContentView.setGravity(Gravity.CENTER);
        addView(mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTipsView = new TextView(context);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTipsView.setTextColor(0xFF888888);
        mTipsView.setGravity(Gravity.CENTER);
        LayoutParams tipsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLp.topMargin = dp(8);
        addView(mTipsView, tipsLp);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(VERTICAL);
        LayoutParams btnsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnsLp.topMargin = dp(16);
        addView(mButtons, btnsLp);
    }

    private int dp(float v) {
        // Converts dp to pixels, rounding to the nearest pixel. For example, 8 dp at density 1.5
        // gives 12 + 0.5 = 12.5, which is cast to 12... 8 × 1.5 = 12.0, plus 0.5 is 12.5, and the
        // cast gives 12.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Both setters write the same field, so whichever one is called later wins, whatever its name.
     */
    public void setWithdrawClickListener(WithdrawClickListener listener) {
        mListener = listener;
    }

    public void setButtonClickListener(WithdrawClickListener listener) {
        mListener = listener;
    }

    /**
     * 可提现：显示金额和两个提现按钮
     *
     * @param cashAmountText 可提现金额文字
     * @param bindFlag       需要先绑定账号
     * @param giftFlag       提现成功有礼包
     */
    public void showNormal(String cashAmountText, boolean bindFlag, boolean giftFlag) {
        mContentView.setText(cashAmountText);
        // When both flags are set, the two tips are joined by a comma. When neither is set, the
        // tips line is hidden rather than left as an empty gap.
        StringBuilder tips = new StringBuilder();
        if (bindFlag) {
            tips.append("首次提现需绑定账号");
        }
        if (giftFlag) {
            if (tips.length() > 0) {
                tips.append("，");
            }
            tips.append("提现成功再送礼包");
        }
        mTipsView.setText(tips);
        mTipsView.setVisibility(tips.length() > 0 ? VISIBLE : GONE);
        // The old buttons are removed first. Without this, each call would stack another pair
        // under the previous ones.
        mButtons.removeAllViews();
        addButton("微信提现", TYPE_WEIXIN, 0xFF07C160);
        addButton("支付宝提现", TYPE_ALIPAY, 0xFF1677FF);
    }

    /**
     * 提现已完成
     */
    public void showCompleted(String desc) {
        mContentView.setText(desc);
        mTipsView.setVisibility(GONE);
        mButtons.removeAllViews();
        addButton("确定", TYPE_CONFIRM, 0xFFFF6A2B);
    }

    /**
     * 没有可提现的金额
     */
    public void showEmpty() {
        mContentView.setText("暂无可提现金额");
        mTipsView.setVisibility(GONE);
        mButtons.removeAllViews();
        addButton("确定", TYPE_CONFIRM, 0xFFFF6A2B);
    }

    /**
     * 只有一段文字和一个按钮
     */
    public void setContent(String contentText, String btnText) {
        // Unlike showEmpty, the button text here comes from the caller, but the button still
        // reports TYPE_CONFIRM.
        mContentView.setText(contentText);
        mTipsView.setVisibility(GONE);
        mButtons.removeAllViews();
        addButton(btnText, TYPE_CONFIRM, 0xFFFF6A2B);
    }

    private void addButton(String text, final int type, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(22));
        button.setBackground(bg);
        // The type is fixed for each button, while mListener is read only when the button is
        // clicked. A listener set after the buttons were built therefore still receives their
        // clicks.
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(type);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        // Only the buttons after the first get a 10 dp gap above them, because the column itself
        // already sits 16 dp below the tips line.
        lp.topMargin = mButtons.getChildCount() > 0 ? dp(10) : 0;
        mButtons.addView(button, lp);
    }
}
