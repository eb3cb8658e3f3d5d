/*
 * Shows a message list page under its own top bar. It builds a root layout that holds the common
 * top bar and creates one adapter over the presenter's dataList. It asks the presenter to load
 * once the view exists. A toolbar menu tap asks for confirmation before marking every message
 * read, and theme changes repaint the top bar with the current title-bar background.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.presenter.MessagePresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class MessageListFragment extends MessageBaseFragment {

    private BaseRecyclerViewAdapter adapter;
    private View titleBarView;

    /** 确认全部已读 */
    private void confirmMarkAllRead() {
        // The prompt is the mark-all format string filled with the system-notice tab name; it is
        // built before the unread count is checked.
        String tip = String.format(APP.getString(R.string.mark_all_messages_as_read), APP.getString(R.string.tab_sys_notifi));
        // A count of zero or less means there is nothing to mark, so a toast replaces the dialog.
        if (mPresenter.getUnreadCount() <= 0) {
            APP.showToast(R.string.no_unread_notify);    //没有未读通知
        } else {
            APP.showDialog(tip, new IDefaultFooterListener() {
                @Override
                public void onEvent(int whichBtn, Object obj) {
                    // 仅在确认时标记全部已读
                    if (whichBtn == 11) {
                        markAllAsRead();
                    }
                }
            }, null);
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mPresenter.getTitle());
        mToolbar.onThemeChanged(true);
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        // The adapter is created once and reused on later calls, so the list keeps a single
        // adapter bound to the presenter's dataList; the cast needs mPresenter to be a
        // MessagePresenter.
        if (adapter == null) {
            adapter = new BaseRecyclerViewAdapter(getActivity(), mPresenter, ((MessagePresenter) mPresenter).dataList);
        }
        return adapter;
    }

    @Override
    protected String getFragmentTitle() {
        if (mPresenter != null) {
            return ((MessagePresenter) mPresenter).getTitle();
        }
        return super.getFragmentTitle();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public ViewGroup getRootView() {
        // The top bar is inflated straight into a full-size RelativeLayout; titleBarView is kept
        // so onThemeChanged can repaint it later.
        RelativeLayout fra_layout = new RelativeLayout(getContext());
        fra_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.common_topbar_layout, fra_layout, true);
        titleBarView = fra_layout.findViewById(R.id.toolbar_layout_id);
        titleBarView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        return fra_layout;
    }

    @Override
    public int getGroupType() {
        // This list reports group 2, while the reminder and system-notice fragments report 1 and
        // 0; it is also the only one of the three with deletion enabled.
        return 2;
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected String getFragmentScreenName() {
        return "消息集合列表";
    }

    @Override
    public void onThemeChanged(boolean recreate) {
        super.onThemeChanged(recreate);
        titleBarView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Any toolbar menu item opens the mark-all-read confirmation before the base handling
        // runs.
        confirmMarkAllRead();
        return super.onToolMenuItemClick(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is asked to refresh only after the base view setup has finished.
        mPresenter.refresh();
    }
}
