/*
 * Reminder tab of the message center, built on the shared message fragment base. It reports group
 * type 1, uses the reminder tab name as page name, screen name and title, and keeps deletion off.
 * It supplies no root view of its own and creates its adapter once over the presenter's dataList.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

public class MessageRemindFragment extends MessageBaseFragment {
    private BaseRecyclerViewAdapter adapter;

    @Override
    public BaseRecyclerViewAdapter createAdapter() {
        // The adapter is built on the first call and the same instance is returned afterwards;
        // mPresenter must be a MessagePresenter for the cast.
        if (adapter == null) {
            adapter = new BaseRecyclerViewAdapter(getActivity(), mPresenter, ((MessagePresenter) mPresenter).dataList);
        }
        return adapter;
    }

    @Override
    public String getPageName() {
        return APP.getString(R.string.tab_reminder);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_reminder);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_reminder);
    }

    @Override
    public int getGroupType() {
        return 1;
    }

    @Override
    public boolean isDeleteEnabled() {
        return false;
    }

    @Override
    public ViewGroup getRootView() {
        return null;
    }
}
