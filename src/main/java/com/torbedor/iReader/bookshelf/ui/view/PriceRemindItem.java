/*
 * Builds a price-reminder list row entirely in code: a book cover on the left, three stacked text
 * views to its right (name, current price, reminder price) and a fixed-size pay button pinned to
 * the bottom-right corner. Every constructor chains to the three-argument one, which creates all
 * children once through initViews. The public fields expose the children so the owner can fill in
 * cover, text and clicks, since the only content set here is the pay label.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.tools.Util;

public class PriceRemindItem extends RelativeLayout {
    /**
     * Its id R.id.id_book_cover is the anchor for every RIGHT_OF rule below, so it must keep that
     * id.
     */
    public BookCoverView coverView;
    public TextView nameView;
    public TextView currentPriceView;
    public TextView remindPriceView;
    /**
     * The pay button has no id and is placed only by parent-edge rules, so no sibling can anchor
     * to it.
     */
    public TextView payButton;

    public PriceRemindItem(Context context) {
        // The one- and two-argument constructors pass null attrs and a zero style down the chain.
        this(context, null);
    }

    public PriceRemindItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceRemindItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // All spacing is in dp converted to pixels. Several children use differences of these
        // values rather than the values themselves.
        int right = Util.dipToPixel(getContext(), 20);
        int bottom = Util.dipToPixel(getContext(), 16);
        int itemDstTopDistance = Util.dipToPixel(getContext(), 12);
        int itemDstBottomDistance = Util.dipToPixel(getContext(), 4);
        int buttonDstBottomDistance = Util.dipToPixel(getContext(), 10);
        int itemDstLeftDistance = Util.dipToPixel(getContext(), 6);
        // The padding works out to 13.3dp left, 12−4 = 8dp top, 20dp right and 16−10 = 6dp bottom.
        setPadding(Util.dipToPixel(getContext(), 13.3f), itemDstTopDistance - itemDstBottomDistance, right, bottom - buttonDstBottomDistance);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_water_wave_rectangle));

        coverView = new BookCoverView(getContext());
        coverView.setId(R.id.id_book_cover);
        coverView.setShowShadow(true);
        // The cover is a fixed 94.37dp wide, and its height comes from the cover view's own
        // measuring.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(Util.dipToPixel(getContext(), 94.37f), LayoutParams.WRAP_CONTENT);
        addView(coverView, coverParams);

        nameView = new TextView(getContext());
        nameView.setId(R.id.id_book_name);
        nameView.setTextColor(0xFF222222);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Long book names are kept to one line and cut with an ellipsis at the end.
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameViewPramas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameViewPramas.addRule(RelativeLayout.RIGHT_OF, R.id.id_book_cover);
        // The top padding of 8dp plus this 4dp margin puts the name 12dp below the row's top edge.
        // The left margin is 12−6 = 6dp.
        nameViewPramas.topMargin = itemDstBottomDistance;
        nameViewPramas.leftMargin = itemDstTopDistance - itemDstLeftDistance;
        addView(nameView, nameViewPramas);

        currentPriceView = new TextView(getContext());
        currentPriceView.setId(R.id.id_book_cur_price);
        currentPriceView.setTextColor(0xFFE8554D);
        currentPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        currentPriceView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams currentPriceViewPramas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentPriceViewPramas.addRule(RelativeLayout.RIGHT_OF, R.id.id_book_cover);
        // BELOW resolves through id_book_name, which is set on nameView above, so this price line
        // sits under the name.
        currentPriceViewPramas.addRule(RelativeLayout.BELOW, R.id.id_book_name);
        currentPriceViewPramas.leftMargin = itemDstTopDistance - itemDstLeftDistance;
        // The 12dp top margin separates the current price from the name, and the same gap is used
        // below it.
        currentPriceViewPramas.topMargin = itemDstTopDistance;
        addView(currentPriceView, currentPriceViewPramas);

        remindPriceView = new TextView(getContext());
        remindPriceView.setId(R.id.id_book_remind_price);
        remindPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        remindPriceView.setTextColor(0xFFEEBB45);
        RelativeLayout.LayoutParams remindPricePramas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remindPricePramas.addRule(RelativeLayout.RIGHT_OF, R.id.id_book_cover);
        // This chains under the current price, making the reminder price the third line in the
        // text column.
        remindPricePramas.addRule(RelativeLayout.BELOW, R.id.id_book_cur_price);
        remindPricePramas.leftMargin = itemDstTopDistance - itemDstLeftDistance;
        remindPricePramas.topMargin = itemDstTopDistance;
        addView(remindPriceView, remindPricePramas);

        payButton = new TextView(getContext());
        payButton.setGravity(Gravity.CENTER);
        payButton.setTextColor(0xFFFFFFFF);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        payButton.setText(R.string.price_remind_pay_now);
        payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_price_remind_pay_btn_selector));
        // The pay button has a fixed size of 80×28dp regardless of the label length.
        RelativeLayout.LayoutParams payButtonParams = new RelativeLayout.LayoutParams(Util.dipToPixel(getContext(), 80), Util.dipToPixel(getContext(), 28));
        payButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        payButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The 6dp bottom padding plus this 10dp margin leaves the button 16dp above the row's
        // bottom edge.
        payButtonParams.bottomMargin = buttonDstBottomDistance;
        addView(payButton, payButtonParams);
    }
}
