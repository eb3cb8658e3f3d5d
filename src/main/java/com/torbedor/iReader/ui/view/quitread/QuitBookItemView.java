/*
 * Builds a vertical book card in code: a rounded cover with a coin tag drawn over it, a name of up
 * to two lines, and a one-line rating. bind fills these views from a RecommendBookInfo but leaves
 * the name invisible. getNameLineCount then reports how many lines the name needs, and
 * setNameLines fixes that number of lines and shows the name. Splitting the work this way lets the
 * name's line count be measured before its final height is set.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.task.CoinTagLayout;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

/**
 * 书籍推荐样式：1封面+2书名
 */
public class QuitBookItemView extends LinearLayout {
    private CoinTagLayout coinTagLayout;
    private RatioCoverView coverView;
    private TextView ratingView;
    public FixLastLineSpaceTextView nameView;

    public QuitBookItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int margin4 = Util.dipToPixel(context, 2);
        int margin5 = Util.dipToPixel(context, 6);
        int margin10 = Util.dipToPixel(context, 8);
        int margin15 = Util.dipToPixel2(15);
        int cover_height = Util.dipToPixel2(95);

        setOrientation(LinearLayout.VERTICAL);

        // The cover and the coin tag share a FrameLayout, so the tag is drawn on top of the
        // cover's top-left corner.
        FrameLayout coverLayout = new FrameLayout(context);
        coverLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(coverLayout);

        RatioCoverView coverView = new RatioCoverView(context);
        coverView.setId(R.id.iv_quit_book_cover);
        coverView.setCornerRadius(margin5);
        coverView.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        // The cover fills the card's width at a fixed height of 95 dp.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, cover_height);
        coverLayout.addView(coverView, lp1);
        this.coverView = coverView;

        CoinTagLayout coinTagLayout = new CoinTagLayout(context);
        coinTagLayout.setSize(Util.dipToPixel2(54), Util.dipToPixel2(21), margin5);
        coinTagLayout.setIconAndTextSize(margin15, 13);
        coverLayout.addView(coinTagLayout);
        this.coinTagLayout = coinTagLayout;

        FixLastLineSpaceTextView bookName = new FixLastLineSpaceTextView(context);
        bookName.setId(R.id.id_quit_book_name);
        bookName.setMaxLines(2);
        bookName.setEllipsize(TextUtils.TruncateAt.END);
        bookName.setIncludeFontPadding(false);
        bookName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        bookName.setLineSpacing(0, 1.2f);
        bookName.setTextColor(ConstraintColor.Companion.getText().getStrong());

        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = margin10;
        addView(bookName, lp2);
        nameView = bookName;

        TextView rate = new TextView(context);
        rate.setMaxLines(1);
        rate.setEllipsize(TextUtils.TruncateAt.END);
        rate.setTextColor(ConstraintColor.Companion.getAccent().getColor());
        rate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp3.topMargin = margin4;
        addView(rate, lp3);
        this.ratingView = rate;
    }

    public void bind(RecommendBookInfo bookInfo) {
        Util.setCover(coverView, bookInfo.getPicUrl());
        // Resetting the name to between 1 and 2 lines clears any fixed count left by an earlier
        // setNameLines, so the new name is measured afresh.
        nameView.setMinLines(1);
        nameView.setMaxLines(2);
        nameView.setText(bookInfo.getBookName());
        // The name is hidden rather than GONE, so it keeps its space until setNameLines shows it.
        nameView.setVisibility(INVISIBLE);

        // The rating is shown only when it is above zero; its text is still set while it is
        // hidden.
        ratingView.setVisibility(bookInfo.getBookRating().floatValue() > 0 ? VISIBLE : GONE);
        ratingView.setText(bookInfo.getBookRating() + "分");

        if (bookInfo.getCoinNum() > 0) {
            coinTagLayout.setVisibility(VISIBLE);
            coinTagLayout.setCount(bookInfo.getCoinNum());
        } else {
            // INVISIBLE hides the tag but keeps its size inside the cover frame.
            coinTagLayout.setVisibility(INVISIBLE);
        }
    }

    public int getNameLineCount() {
        // TextView.getLineCount returns 0 while no text layout exists, so onPreDraw is called
        // first to make the view build one from the current text.
        nameView.onPreDraw();
        return nameView.getLineCount();
    }

    public void setNameLines(int lineCount) {
        // setLines sets both the minimum and the maximum to lineCount; for example, 2 keeps a
        // one-line name two lines tall.
        nameView.setLines(lineCount);
        nameView.setVisibility(VISIBLE);
    }
}
