/*
 * Shows recommended books as a scrolling column of text lines built in code, under a title and a
 * single state line. The presenter, attached in the constructor, drives the page through
 * showRefreshView, showListView and showErrorView. Each of these returns early while its views are
 * still null, that is, before onCreateView has run. The state line serves as the loading text, the
 * empty notice and the retry button, and its click listener is cleared in the states that should
 * not respond. Tapping a book's line opens that book by its id.
 */
package com.torbedor.iReader.recommend.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.recommend.bean.RecommendResult;
import com.torbedor.iReader.recommend.presenter.NovelRecommendPresenter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The books recommended to a new user, one line each; a tap opens the book. While loading a
 * loading line shows, on failure a retry line.
 */
public class NovelRecommendFragment extends BaseFragment<NovelRecommendPresenter> {

    public static final String KEY_FROM_USER_GUIDE = "is_from_user_guide";
    public static final String KEY_FROM_SOURCE = "from_source";

    private LinearLayout listLayout;
    private TextView stateView;

    public NovelRecommendFragment() {
        // The presenter is attached in the constructor, so it exists before newInstance sets the
        // arguments and before any view is built.
        setPresenter(new NovelRecommendPresenter(this));
    }

    public static NovelRecommendFragment newInstance(boolean fromUserGuide, int fromSource) {
        NovelRecommendFragment fragment = new NovelRecommendFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_USER_GUIDE, fromUserGuide);
        args.putInt(KEY_FROM_SOURCE, fromSource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page was opened by the new-user guide (not by the user).
     */
    public boolean isFromUserGuide() {
        // Without arguments, the page counts as opened by the user.
        return getArguments() != null && getArguments().getBoolean(KEY_FROM_USER_GUIDE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int p16 = Util.dipToPixel2(16);
        // The top padding adds the status bar height, so the title is kept below the status bar's
        // area.
        root.setPadding(p16, Util.getStatusBarHeight() + p16, p16, p16);

        TextView title = new TextView(getContext());
        title.setText("为你推荐");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTextColor(Color.BLACK);
        title.getPaint().setFakeBoldText(true);
        root.addView(title);

        stateView = new TextView(getContext());
        stateView.setGravity(Gravity.CENTER);
        stateView.setPadding(0, p16, 0, p16);
        stateView.setTextColor(0xFF999999);
        root.addView(stateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(getContext());
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // A height of 0 with a weight of 1 gives the list the space left over after the title and
        // the state line. A long list then scrolls instead of running past the screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public void showRefreshView() {
        if (stateView == null) {
            return;
        }
        stateView.setVisibility(View.VISIBLE);
        stateView.setText("加载中…");
        // The click listener is cleared so that a tap during loading cannot start another retry.
        stateView.setOnClickListener(null);
    }

    /**
     * @param append    the books are added after the ones shown
     * @param fromCache the books come from the cache
     */
    public void showListView(RecommendResult result, boolean append, boolean fromCache) {
        if (listLayout == null) {
            return;
        }
        // Old lines are removed before the empty check. An empty result that does not append
        // therefore clears the list and shows the notice. An empty result that appends keeps the
        // existing lines but still shows the notice above them.
        if (!append) {
            listLayout.removeAllViews();
        }
        if (result == null || result.items == null || result.items.isEmpty()) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText("暂无推荐");
            stateView.setOnClickListener(null);
            return;
        }
        stateView.setVisibility(View.GONE);
        for (final RecommendResult.Item item : result.items) {
            // Null items are skipped. A book with neither a name nor a description still gets an
            // empty line that can be tapped.
            if (item == null) {
                continue;
            }
            TextView line = new TextView(getContext());
            String text = TextUtils.isEmpty(item.name) ? "" : item.name;
            if (!TextUtils.isEmpty(item.desc)) {
                // The description goes on a second line of the same text view. For example, the
                // name "A" with the description "B" gives "A\nB".
                text += "\n" + item.desc;
            }
            line.setText(text);
            line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            line.setTextColor(0xFF333333);
            int p12 = Util.dipToPixel2(12);
            line.setPadding(0, p12, 0, p12);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A line without a book id ignores taps.
                    if (!TextUtils.isEmpty(item.bookId)) {
                        BookEntrance.openBook(item.bookId, null);
                    }
                }
            });
            listLayout.addView(line);
        }
    }

    public void showErrorView(boolean fromCache) {
        if (stateView == null) {
            return;
        }
        stateView.setVisibility(View.VISIBLE);
        stateView.setText("加载失败，点击重试");
        // Only in the failure state does the state line respond to taps, and each tap is handed to
        // the presenter's clickToRefresh.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.clickToRefresh();
                }
            }
        });
    }
}
