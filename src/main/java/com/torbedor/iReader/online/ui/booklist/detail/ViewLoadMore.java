/*
 * List for a book list page that asks for more rows at the end and drives a collapsing header. Its
 * own scroll listener does two jobs on each scroll: updateHeader turns the first row's offset into
 * a progress from 0 to 1, and reaching the last item calls requestMore. The footer text shows
 * loading, error or no-more, and the footer's visibility gates every request. applyProgress moves
 * the head container up and fades the title bar in; the views it works on are set by
 * setHeadContainer and setTitleBounds.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.CustomListView;

/**
 * The book list page's list: it asks for the next page when scrolled to the end (footer shows
 * loading / error / end), and drives the collapsing header: the header container moves up with the
 * list and the title bar fades in over the scroll range.
 */
public class ViewLoadMore extends CustomListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** 旧接口（评论、补充页） */
    public interface OnLoadMoreListener2 {
        void onLoadMore();
    }

    private final TextView mFooter;
    private OnLoadMoreListener mLoadMoreListener;
    private OnLoadMoreListener2 mLoadMoreListener2;
    private boolean mLoadMoreEnabled = true;
    private boolean mFooterAdded;
    private View mTitleView;
    private View mTitleShader;
    private View mHeadContainer;
    private boolean mSupportStatusBar;
    private int mTopOffset;
    private float mProgress;

    public ViewLoadMore(Context context) {
        this(context, null);
    }

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mFooter.setTextColor(0xFF999999);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, padding, 0, padding);
        // Tapping the footer asks again, which is how a failed page is retried.
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMore();
            }
        });
        resetFooter();
        // The listener is set on super, so header tracking and load-more run on every scroll; the
        // callers' start and stop events go through setScrollListener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader();
                // totalItemCount includes the footer, so this fires once the footer comes into
                // view, and again on each scroll callback while it stays visible.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mLoadMoreEnabled) {
                    requestMore();
                }
            }
        });
    }

    private void requestMore() {
        // A hidden footer blocks all requests, so hideFooter and setFooterVisible(false) stop
        // loading.
        if (mFooter.getVisibility() != VISIBLE) {
            return;
        }
        mFooter.setText(R.string.loading_more);
        // When both listener kinds are set, both are called.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
        if (mLoadMoreListener2 != null) {
            mLoadMoreListener2.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener2 listener) {
        mLoadMoreListener2 = listener;
    }

    /** 滚动开始 / 停止 */
    public void setScrollListener(OnListScrollListener listener) {
        setOnListScrollListener(listener);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** 加载更多的底部条放回列表末尾 */
    public void resetFooter() {
        // Removing first keeps a single copy and moves it after any footer added since, such as
        // the placeholder.
        if (mFooterAdded) {
            removeFooterView(mFooter);
        }
        // Added with isSelectable false, so the list does not treat the footer as a selectable
        // item.
        addFooterView(mFooter, null, false);
        mFooterAdded = true;
        mFooter.setVisibility(VISIBLE);
        mFooter.setText(R.string.loading_more);
    }

    /** 底部留白（补充区之前的占位） */
    public void addFooterView_placeholder() {
        View placeholder = new View(getContext());
        placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (12 * getResources().getDisplayMetrics().density)));
        addFooterView(placeholder, null, false);
    }

    public void hideFooter() {
        mFooter.setVisibility(GONE);
    }

    public void setFooterVisible(boolean visible) {
        mFooter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void loadMoreFailed() {
        // The footer is forced visible so that the error text shows and a tap can retry.
        mFooter.setVisibility(VISIBLE);
        mFooter.setText(R.string.online_net_error_tip);
    }

    public void showLoadError() {
        loadMoreFailed();
    }

    /** 没有更多 */
    public void showEmpty() {
        mFooter.setVisibility(VISIBLE);
        mFooter.setText(R.string.no_more_data);
    }

    public void refreshNightMode() {
        mFooter.setTextColor(PluginRely.getEnableNight() ? 0xFF666666 : 0xFF999999);
        // Rebuilds the visible rows so they pick up the night colours too.
        invalidateViews();
    }

    /*------------------------------ 折叠头部 ------------------------------*/

    /** 标题栏与其背景：随滚动淡入 */
    public void setTitleBounds(View title, View shader) {
        mTitleView = title;
        mTitleShader = shader;
        // Applies the current scroll state at once instead of waiting for the next scroll.
        updateHeader();
    }

    /** 列表后面的头部（封面），随列表上移 */
    public void setHeadContainer(View headContainer) {
        mHeadContainer = headContainer;
    }

    public void setSupportStatusBar(boolean support) {
        mSupportStatusBar = support;
    }

    public void setTopOffset(int offset) {
        mTopOffset = offset;
    }

    /** 头部折叠进度，0 展开，1 折叠 */
    public float getScrollProgress() {
        return mProgress;
    }

    public void restoreProgress(float progress) {
        // Applies a saved progress directly, without scrolling the list to match.
        mProgress = progress;
        applyProgress();
    }

    private void updateHeader() {
        if (mHeadContainer == null) {
            return;
        }
        // The range is the header height minus the title height plus mTopOffset, kept at least 1
        // so the division never divides by zero. With a 600px head and a 150px title it is 450px.
        int range = Math.max(1, mHeadContainer.getHeight() - (mTitleView != null ? mTitleView.getHeight() : 0) + mTopOffset);
        float progress;
        View first = getChildAt(0);
        // Once the header row has scrolled out, progress is 1; with no child laid out, the old
        // value is kept.
        if (getFirstVisiblePosition() > 0 || first == null) {
            progress = getFirstVisiblePosition() > 0 ? 1f : mProgress;
        } else {
            // A first row at top -225 in a 450px range gives 0.5.
            progress = Math.min(1f, Math.max(0f, -first.getTop() / (float) range));
        }
        // Views are touched only when the value changes.
        if (progress != mProgress) {
            mProgress = progress;
            applyProgress();
        }
    }

    private void applyProgress() {
        if (mHeadContainer != null) {
            int range = Math.max(1, mHeadContainer.getHeight());
            // The head moves up by half its height times progress, so a 600px head at 0.5 moves
            // 150px, slower than the list.
            mHeadContainer.setTranslationY(-range * mProgress / 2f);
        }
        if (mTitleShader != null) {
            mTitleShader.setAlpha(mProgress);
        }
        if (mTitleView != null && mSupportStatusBar) {
            // With status bar support the title never drops below 30% opacity.
            mTitleView.setAlpha(Math.max(0.3f, mProgress));
        }
    }
}
