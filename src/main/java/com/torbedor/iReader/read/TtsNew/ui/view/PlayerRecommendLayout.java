/*
 * Shows a recommendation block built in code: a title row with a refresh text, a list of book
 * names rebuilt on each setBooks, and a footer text. Row taps go to the ItemClickListener with
 * type 0 and that row's bean, while the refresh and footer texts share one plain click listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;

/**
 * 听书页下面的相似书推荐：标题、“换一换”、书名列表、“更多精彩内容”
 */
public class PlayerRecommendLayout extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(int type, TTSPlayPage.RecommendItemBean itemBean);
    }

    public TextView refreshView;
    public TextView moreView;

    private final TextView titleView;
    private final LinearLayout listLayout;
    private ItemClickListener itemClickListener;

    public PlayerRecommendLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleRow.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        refreshView = new TextView(context);
        refreshView.setText("换一换");
        titleRow.addView(refreshView);
        addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(VERTICAL);
        addView(listLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        moreView = new TextView(context);
        moreView.setText("更多精彩内容");
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(0, pad / 2, 0, 0);
        addView(moreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * bookId 是正在听的书，推荐里不再列出它
     */
    public void setBooks(TTSPlayPage.RecommendBean bean, int bookId) {
        titleView.setText(bean.title);
        // Rows from the previous call are removed first, so each call replaces the list; a null
        // books list leaves it empty with only the title updated.
        listLayout.removeAllViews();
        if (bean.books == null) {
            return;
        }
        for (final TTSPlayPage.RecommendItemBean item : bean.books) {
            // Ids are compared as strings: bookId 1024 skips an item whose id is "1024", and a
            // null id never matches.
            if (TextUtils.equals(item.id, String.valueOf(bookId))) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.name);
            row.setPadding(0, dp(10), 0, dp(10));
            // Each row captures its own item, and the listener field is read at tap time, so a
            // listener set after setBooks still receives the taps.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(0, item);
                    }
                }
            });
            listLayout.addView(row);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        refreshView.setOnClickListener(listener);
        moreView.setOnClickListener(listener);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 truncates to 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
