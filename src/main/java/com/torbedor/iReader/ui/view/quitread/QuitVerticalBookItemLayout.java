/*
 * Builds a horizontal book row in code on a ConstraintLayout: a 3:4 cover on the left with a coin
 * tag over its corner, a title and a description to its right, a tag line and an extra label along
 * the bottom, and a read label with a more icon at the top right. bind copies a
 * QuitBookData.BookInfo2 into these views, keeps it for later clicks, and then notifies the
 * BookBindListener. A tap anywhere on the row hands the stored book to the BookClickListener.
 * Views are added in an order where each view a constraint points at already has its id.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.CoinTagLayout;
import com.torbedor.iReader.read.task.QuitBookData;
import com.torbedor.iReader.tools.Util;

/**
 * 书籍推荐：直接一个
 */
public class QuitVerticalBookItemLayout extends ConstraintLayout {
    private BookBindListener bindListener;
    private BookClickListener clickListener;

    private RatioCoverView coverView;
    private TextView titleView, descriptionView, tagTextView, extraTextView, readButton;
    private ImageView moreIcon;
    private CoinTagLayout coinTagLayout;

    /**
     * Holds the last bound book, which the row's click handler reads; it is null until bind runs.
     */
    private QuitBookData.BookInfo2 bookInfo;

    public QuitVerticalBookItemLayout(Context context){
        super(context);
        initViews(context);
    }

    public void setBindListener(BookBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setClickListener(BookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bind(QuitBookData.BookInfo2 bookInfo) {
        this.bookInfo = bookInfo;

        Util.setCover(coverView, bookInfo.coverUrl);
        titleView.setText(bookInfo.name);
        descriptionView.setText(bookInfo.description);
        tagTextView.setText(Util.appendTagStr(bookInfo.tagText, 0, 0));
        // Clearing the text when there is no label stops a reused row from showing the previous
        // book's label.
        if (bookInfo.label != null) {
            extraTextView.setText(bookInfo.label.text);
        } else {
            extraTextView.setText(null);
        }

        if (bookInfo.coinNum > 0) {
            coinTagLayout.setVisibility(VISIBLE);
            coinTagLayout.setCount(bookInfo.coinNum);
        } else {
            // Books without coins hide the tag without removing it from the layout.
            coinTagLayout.setVisibility(INVISIBLE);
        }

        // The listener runs after every view is filled, so it sees the row in its bound state.
        if (bindListener != null) {
            bindListener.onBind(bookInfo);
        }
    }

    public void initViews(Context context) {
        int tag_top_margin = Util.dipToPixel2(context, 3);
        int cover_radius = Util.dipToPixel2(context, 6);
        int margin10 = Util.dipToPixel2(context, 8);
        int go_read_top_margin = Util.dipToPixel2(9.33f);

        int more_icon_size = Util.dipToPixel2(context, 10);

        int margin15 = Util.dipToPixel2(context, 12);
        int margin16 = Util.dipToPixel2(context, 13);
        int margin17 = Util.dipToPixel2(context, 14);

        int margin23 = Util.dipToPixel2(context, 20);

        int cover_height = Util.dipToPixel2(context, 88);

        // The constraints below point at this layout through getId(), so it gets a generated id
        // before any child is added.
        setId(generateViewId());

        RatioCoverView coverView = new RatioCoverView(context);
        coverView.setId(generateViewId());
        coverView.setCornerRadius(cover_radius);
        // The 0.75 ratio and the 3:4 dimension ratio agree: with the height fixed at 88 dp, the
        // width becomes 88 * 3 / 4 = 66 dp.
        coverView.setRatio(0.75f);
        coverView.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        LayoutParams lp1 = new LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, cover_height);
        lp1.dimensionRatio = "3:4";
        lp1.topMargin = margin10;
        lp1.bottomMargin = margin10;
        lp1.startToStart = getId();
        lp1.topToTop = getId();
        lp1.bottomToBottom = getId();
        addView(coverView, lp1);
        this.coverView = coverView;

        CoinTagLayout coinTagLayout = new CoinTagLayout(context);
        // The tag is 34 by 13 dp and pinned to the cover's top-left corner.
        coinTagLayout.setSize(Util.dipToPixel2(34), Util.dipToPixel2(13), tag_top_margin);
        coinTagLayout.setIconAndTextSize(Util.dipToPixel2(9), 8);
        LayoutParams lp2 = new LayoutParams(Util.dipToPixel2(34), Util.dipToPixel2(13));
        lp2.leftToLeft = this.coverView.getId();
        lp2.topToTop = this.coverView.getId();
        addView(coinTagLayout, lp2);
        this.coinTagLayout = coinTagLayout;

        ImageView moreIcon = new ImageView(context);
        moreIcon.setId(generateViewId());
        moreIcon.setImageDrawable(PluginRely.getDrawable(R.drawable.ic_exit_recommend_book_dialog_more));
        // The icon is a 10 dp square at the top right, and the read label is placed directly to
        // its left.
        LayoutParams lp = new LayoutParams(more_icon_size, more_icon_size);
        lp.topMargin = margin16;
        lp.endToEnd = getId();
        lp.topToTop = getId();
        addView(moreIcon, lp);
        this.moreIcon = moreIcon;

        TextView readBtn = new TextView(context);
        readBtn.setId(generateViewId());
        readBtn.setText("去阅读");
        readBtn.setGravity(Gravity.CENTER);
        readBtn.setTextColor(ConstraintColor.Companion.getText().getSoft());
        readBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams p5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p5.topMargin = go_read_top_margin;
        // moreIcon must already exist at this point, because its id anchors the label's right
        // edge.
        p5.rightToLeft = this.moreIcon.getId();
        p5.topToTop = getId();
        addView(readBtn, p5);
        this.readButton = readBtn;


        TextView titleView = new TextView(context);
        titleView.setId(generateViewId());
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ConstraintColor.Companion.getText().getStrong());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A width of 0 stretches the title between the cover's end and the read label's start, so
        // a long name is cut with an ellipsis before it reaches the label.
        LayoutParams lp3 = new LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp3.constrainedWidth = true;
        lp3.leftMargin = margin15;
        lp3.rightMargin = margin17;
        lp3.topMargin = margin10;
        lp3.startToEnd = this.coverView.getId();
        lp3.endToStart = this.readButton.getId();
        lp3.topToTop = getId();
        addView(titleView, lp3);
        this.titleView = titleView;

        TextView descriptionView = new TextView(context);
        descriptionView.setId(generateViewId());
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setLineSpacing(0, 1.2f);
        descriptionView.setTextColor(ConstraintColor.Companion.getText().getSoft());
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The description wraps its content, but constrainedWidth keeps it between the cover and
        // the parent's end, so it wraps to at most two lines below the title.
        LayoutParams lp4 = new LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp4.constrainedWidth = true;
        lp4.leftMargin = margin15;
        lp4.topMargin = margin10;
        lp4.startToEnd = this.coverView.getId();
        lp4.endToEnd = getId();
        lp4.topToBottom = this.titleView.getId();
        addView(descriptionView, lp4);
        this.descriptionView = descriptionView;

        TextView extraText = new TextView(context);
        extraText.setId(generateViewId());
        extraText.setGravity(Gravity.CENTER);
        extraText.setTextColor(ConstraintColor.Companion.getText().getSoft());
        extraText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // extraText is added before tagTextView because the tag line's end is anchored to this
        // view's start.
        LayoutParams lp6 = new LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp6.rightMargin = margin23;
        lp6.bottomMargin = margin10;
        lp6.endToEnd = getId();
        lp6.bottomToBottom = getId();
        addView(extraText, lp6);
        this.extraTextView = extraText;

        TextView tagTextView = new TextView(context);
        tagTextView.setId(generateViewId());
        tagTextView.setMaxLines(1);
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        tagTextView.setTextColor(ConstraintColor.Companion.getText().getSoft());
        tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagTextView.setIncludeFontPadding(false);
        // The tag line fills the bottom edge between the cover and the extra label and is cut to
        // one line when the label leaves too little room.
        LayoutParams lp5 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp5.constrainedWidth = true;
        lp5.leftMargin = margin15;
        lp5.bottomMargin = margin10;
        lp5.startToEnd = this.coverView.getId();
        lp5.endToStart = this.extraTextView.getId();
        lp5.bottomToBottom = getId();
        addView(tagTextView, lp5);
        this.tagTextView = tagTextView;

        // No child gets a click listener here, so this row-level handler is the one that reports
        // book taps.
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the book held at click time, which is null if bind has not been
                    // called.
                    clickListener.onBookClick(bookInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
