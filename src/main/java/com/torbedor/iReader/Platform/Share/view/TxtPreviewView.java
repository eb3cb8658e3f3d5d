/*
 * Builds a white card in code with three stacked lines: title, body text and a book line. setData
 * fills them from a share Bundle, choosing the body by type. The finished view is captured as the
 * shared image.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Share.UIShareCard;

/**
 * 文字分享的预览卡片（章评、书评、想法、书摘），截图后作为分享图片
 */
public class TxtPreviewView extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mContentView;
    private final TextView mBookView;

    public TxtPreviewView(Context context, String type) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 20 dp converted to pixels, truncated; at density 3 this gives 60 px of padding on each
        // side.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTitleView = addText(context, 16, 0xFF222222);
        mContentView = addText(context, 15, 0xFF333333);
        mBookView = addText(context, 13, 0xFF888888);
    }

    private TextView addText(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
        tv.setTextColor(color);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 10 dp gap under every line, including the last one.
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(tv, lp);
        return tv;
    }

    /**
     * @param type   comment_chapter、comment_book、comment_idea、book_txt
     * @param bundle 内容，键同 UIShareCard.buildShareBundle
     */
    public void setData(String type, Bundle bundle) {
        // A null bundle leaves whatever text was shown before.
        if (bundle == null) {
            return;
        }
        String title = bundle.getString(UIShareCard.KEY_TITLE);
        mTitleView.setText(title);
        // An empty title hides the line rather than leaving blank space; the other two lines stay
        // visible even when empty.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        // 书摘显示原文，其余显示评论/想法
        String content = "book_txt".equals(type) ? bundle.getString(UIShareCard.KEY_DIGEST) : bundle.getString(UIShareCard.KEY_IDEA);
        mContentView.setText(content);
        String bookName = bundle.getString(UIShareCard.KEY_BOOK_NAME);
        String author = bundle.getString(UIShareCard.KEY_AUTHOR);
        // Example: book "三体" with author "刘慈欣" gives 《三体》 刘慈欣; with only the author set, the line
        // starts with a space.
        StringBuilder book = new StringBuilder();
        if (!TextUtils.isEmpty(bookName)) {
            book.append("《").append(bookName).append("》");
        }
        if (!TextUtils.isEmpty(author)) {
            book.append(' ').append(author);
        }
        mBookView.setText(book);
    }
}
