/*
 * Shared base for the message-list screens. It builds a pull-to-refresh RecyclerView whose items
 * come from a subclass adapter, wrapped in a HeaderAndFooterAdapter with a LoadMoreView footer. It
 * reacts to callbacks from a MessagePresenter, which owns the item list, the unread count and the
 * requests. Refresh gestures, footer events and scroll preloading go to the presenter; its success
 * and failure callbacks set the footer state, the adapter and the empty page. Delete and mark-read
 * actions edit mPresenter.items directly, then notify the listeners. List contents, scroll
 * position and tip visibility are saved in the instance state and replayed in onViewStateRestored.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.PreLoadRecyclerViewScrollListener;
import com.torbedor.iReader.message.MessageImageLoader;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.adapter.HeaderAndFooterAdapter;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgResult;
import com.torbedor.iReader.online.ThemeColorUtil;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessagePresenter;
import com.torbedor.iReader.ui.view.message.LoadMoreView;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Subclasses supply the group type, the adapter, the page name and an optional host view. The
 * presenter is created in the constructor, so mPresenter is set before any lifecycle method runs.
 */
public abstract class MessageBaseFragment extends BaseFragment<MessagePresenter> implements android.view.View.OnClickListener {

    /**
     * Keys for the result Intent passed to setResult and for the Bundle written in
     * onSaveInstanceState; the reading side must use the same constants.
     */
    private static final String groupTypeKey = "GroupType";
    private static final String lastItemPositionKey = "LastItemPosition";
    private static final String msgCountKey = "MsgCount";
    private static final String hasSendShowEventKey = "HasSendShowEvent";
    private static final String dataKey = "data";
    private static final String lastItemOffsetKey = "LastItemOffset";


    private static final String TAG = "MessageBaseFragment";

    /**
     * Footer view appended to the adapter. Its numeric state is set to 1 in loadMore, 3 after a
     * failed load-more, and 0 or 2 depending on whether the last result held messages.
     */
    private LoadMoreView stateView;

    /**
     * Scroll preloader whose loadingMore and noMore flags are reset in onRefreshSuccess and
     * onLoadMoreFailed.
     */
    private PreLoadRecyclerViewScrollListener scrollListener;

    protected RecyclerView recyclerView;

    private RelativeLayout listWrapper;



    private MultiSwipeRefreshLayout swipeRefreshLayout;



    /**
     * Cached so onCreateView builds the hierarchy only once; later calls return the same view.
     */
    private View rootView;

    private View closeTipHintView;

    /**
     * Wires three ways of asking for the next page (a footer event, a footer re-layout and scroll
     * preloading) plus the pull-to-refresh gesture. It must run after onCreateView has found
     * stateView, recyclerView and swipeRefreshLayout.
     */
    private void initListeners() {
        stateView.setListener(position -> {
            // Only footer position 3, the same value set after a failed load-more, retries
            // loading.
            if (position == 3) {
                loadMore();
            }
        });

        stateView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // While the footer is in state 0, which is set after a result that had messages,
                // any re-layout of it asks for the next page.
                if (stateView.getState() == 0) {
                    loadMore();
                }
            }
        });

        scrollListener = new PreLoadRecyclerViewScrollListener(() -> loadMore());

        // The listener is attached to the RecyclerView through the image loader rather than added
        // directly.
        MessageImageLoader.bindScroll(recyclerView, scrollListener);
        // Results of this refresh come back through onRefreshSuccess or onRefreshFailed, which
        // stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> mPresenter.refreshData());
    }

    /**
     * Used as both the request code and the result code; onFragmentResult acts only when both
     * equal this value.
     */
    public static final int REQUEST_CODE = 1000;



    public static final String recommendKey = "recommend";

    private boolean loadingMore;

    public DataChangedListener dataChangedListener;

    public abstract int getGroupType();

    public abstract boolean isDeleteEnabled();

    protected abstract BaseRecyclerViewAdapter createAdapter();

    public abstract String getPageName();

    public abstract ViewGroup getRootView();

    private EmptyUI emptyUI;

    /**
     * No-op hook; subclasses may override it.
     */
    public void onRefreshStateChanged(boolean isOnRefresh) {

    }

    /**
     * Picks between the list and the empty page after the current layout pass by posting to the
     * view. Both the outer check and the posted check on getView() stop the work once the view is
     * gone.
     */
    private void updateEmptyView() {
        if (this.getView() == null) {
            return;
        }
        this.getView().post(new Runnable() {
            @Override
            public void run() {
                if (MessageBaseFragment.this.getView() == null) {
                    return;
                }
                HeaderAndFooterAdapter headerAndFooterAdapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
                // The list counts as empty when the wrapped adapter has no items, or when the only
                // item has style read_header. For example, items = [read_header] still shows the
                // empty page.
                if (headerAndFooterAdapter != null && headerAndFooterAdapter.getWrappedAdapter() != null && headerAndFooterAdapter.getWrappedAdapter().getItemCount() > 0) {
                    if (mPresenter != null && mPresenter.items != null && mPresenter.items.size() == 1 && "read_header".equals(mPresenter.items.get(0).getStyle())) {
                        recyclerView.setVisibility(View.GONE);
                        if (emptyUI != null) {
                            emptyUI.onNone();
                            // The empty page becomes the swipeable child, so pull-to-refresh keeps
                            // working while the list is hidden.
                            swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                        }
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (emptyUI != null) {
                            emptyUI.hide();
                        }
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    if (emptyUI != null) {
                        emptyUI.onNone();
                        swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                    }
                }
                // Every branch ends by reporting the unread state to emptyStateListener.
                notifyEmptyState();
            }
        });
    }

    /**
     * Scans only the leading run of msg_group items, stops at the first item of another style, and
     * deletes the last match on type. For example, with [msg_group A, msg_group B, text, msg_group
     * B] and groupType B, only index 1 is removed.
     */
    private void removeGroupByType(String groupType) {
        if (TextUtils.isEmpty(groupType) || mPresenter == null || mPresenter.items == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mPresenter.items.size(); i++) {
            MsgItemData data = mPresenter.items.get(i);
            if (!"msg_group".equals(data.getStyle())) {
                break;
            }
            if (groupType.equals(data.getType())) {
                index = i;
            }
        }
        if (index > -1) {
            deleteItemAt(index);
        }
    }

    /**
     * Each bulk edit below refreshes the whole adapter and then notifyDataChanged, so the listener
     * sees the new counts.
     */
    public void deleteAllItems() {
        mPresenter.deleteAll();
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyDataChanged();
    }


    public void setItemChecked(int position, boolean checked) {
        mPresenter.setChecked(position, checked);
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyDataChanged();
    }

    /**
     * Only opens the progress dialog. It stays until a callback hides it, such as onDataLoaded
     * with refresh_type_by_delete or onCheckedDeleteFail.
     */
    public void deleteCheckedItems() {
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        mPresenter.deleteChecked();
    }

    public void selectAllItems() {
        mPresenter.selectAll();
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyDataChanged();
    }

    public boolean isInEditMode() {
        return loadingMore;
    }

    /**
     * Returns 0 while the presenter has no list yet.
     */
    public int getMsgCount() {
        return mPresenter.items == null ? 0 : mPresenter.items.size();
    }

    /**
     * Removes one item locally and reports the remaining count through setResult. The progress
     * dialog is hidden first, even when the index is past the end and nothing is removed.
     */
    public void deleteItemAt(int index) {
        APP.hideProgressDialog();
        if (mPresenter.items != null && mPresenter.items.size() > 0 && index < mPresenter.items.size()) {
            MsgItemData deleteItem = mPresenter.items.remove(index);
            // A single-row removal notice keeps the change local. The full refresh 800 ms later
            // rebinds the rows that shifted position, and it checks recyclerView and its adapter
            // again in case they are gone by then.
            recyclerView.getAdapter().notifyItemRemoved(index);
            recyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }, 800);
            // The unread count drops by one only when the removed item was unread.
            if (deleteItem.getIsRead() == 0) {
                int unreadCount = mPresenter.getUnreadCount() - 1;
                mPresenter.setUnreadCount(unreadCount);

            }
            updateEmptyView();
            // The count comes from the wrapped adapter, so the header and footer are excluded. A
            // zero count makes the receiving fragment's onFragmentResult drop this group through
            // removeGroupByType.
            int count = ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getWrappedAdapter().getItemCount();
            Intent intent = new Intent();
            intent.putExtra(msgCountKey, count);
            intent.putExtra(groupTypeKey, mPresenter.getGroupType());
            MessageBaseFragment.this.setResult(REQUEST_CODE, intent);
        }
    }

    /**
     * isFirstLoad is passed as handleLoadResult's third argument, so the empty view is rechecked
     * only on a first load. A refresh started by deleteGroup also notifies the listener, closes
     * the dialog and shows the success toast.
     */
    public void onDataLoaded(MsgResult<MsgBody> result, List<MsgItemData> msgItems, String refreshType, boolean isFirstLoad) {
        handleLoadResult(result, msgItems,  isFirstLoad);
        if ("refresh_type_by_delete".equals(refreshType)) {
            notifyDataChanged();
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.message_checked_delete_success));
        }
    }

    /**
     * Re-renders the list and the counts as they stand and closes the dialog opened by
     * deleteCheckedItems.
     */
    public void onCheckedDeleteFail() {
        recyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
        notifyDataChanged();
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * The dialog is closed by onMarkReadSuccess or onMarkReadFail.
     */
    public void markAllAsRead() {
        APP.showProgressDialog(APP.getString(R.string.message_has_been_read_process));
        mPresenter.markAllAsReadRequest();
    }

    /**
     * A JSONCodeException with code 50000 runs a refresh after AccountHelper.checkLoginThen. Any
     * other code only stops the spinner. Other exceptions show the error page when no items are
     * held, otherwise they keep the items and show a toast.
     */
    public void onRefreshFailed(Exception e) {
        LOG.D(TAG, getClass().getSimpleName() + "onRefreshFailed");
        swipeRefreshLayout.setRefreshing(false);
        if (e instanceof JSONCodeException) {
            if (((JSONCodeException) e).mCode == 50000) {
                AccountHelper.checkLoginThen(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.refresh();
                    }
                });
                return;
            }
        } else {
            if (emptyUI != null && (mPresenter.items == null || mPresenter.items.isEmpty())) {
                emptyUI.onError();
                recyclerView.setVisibility(View.GONE);
                return;
            }
            updateEmptyView();
            APP.showToast(APP.getString(R.string.message_refresh_fail));
        }
    }

    /**
     * Passes true only when there are unread messages and the wrapped adapter holds at least one
     * item. For example, unread 3 with 0 items, or unread 0 with 10 items, both pass false.
     */
    public void notifyEmptyState() {
        if (mPresenter.getUnreadCount() > 0 && ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getWrappedAdapter().getItemCount() > 0) {
            if (emptyStateListener != null) {
                emptyStateListener.onEmptyVisibilityChanged(true);
            }

        } else {
            if (emptyStateListener != null) {
                emptyStateListener.onEmptyVisibilityChanged(false);
            }
        }
    }


    public void onEmptyStateChanged() {
        notifyEmptyState();

    }

    /**
     * The footer state changes only when isDeleteEnabled() is true: a missing or empty message
     * list sets 2, any other list sets 0, which lets the footer layout listener ask for more. The
     * third parameter decides whether updateEmptyView runs.
     */
    public void handleLoadResult(MsgResult<MsgBody> result, List<MsgItemData> data, boolean hasMore) {
        if (isDeleteEnabled()) {
            if (result == null || result.body == null || result.body.getMsgList() == null || result.body.getMsgList().size() == 0) {
                stateView.setState(2);
            } else {
                stateView.setState(0);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        if (hasMore) {
            updateEmptyView();
        }
    }

    public void onMarkReadFail() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_has_been_read_fail));
    }

    /**
     * Marks every local item read and then lets the presenter update its own state. The unread
     * count is zeroed before notifyEmptyState, so the listener receives false.
     */
    public void onMarkReadSuccess() {
        APP.hideProgressDialog();
        for (int i = 0; i < mPresenter.items.size(); i++) {
            mPresenter.items.get(i).setIsRead(1);
        }
        mPresenter.markAllRead();
        recyclerView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        notifyEmptyState();
    }

    public StateChangeListener stateChangeListener;

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Returns false when called before onCreateView has found the refresh layout.
     */
    public boolean setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            if (refreshing) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
            return true;
        } else {
            return false;
        }
    }

    public interface EmptyStateListener {
        void onEmptyVisibilityChanged(boolean isEmpty);
    }

    private EmptyStateListener emptyStateListener;

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    public void updateEmptyState() {
        notifyEmptyState();
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    /**
     * The arguments are filled in by notifyDataChanged from the presenter's getTotalCount, hasMore
     * and getItemCount.
     */
    public interface DataChangedListener {

        void onDataChanged(int totalCount, int moreStatus, int unreadCount);
    }

    public interface StateChangeListener {

        void onStateChanged(int newState);
    }

    /**
     * Flags the scroll listener as loading and puts the footer in state 1 before the request goes
     * out. onLoadMoreFailed undoes both.
     */
    public void loadMore() {
        if (scrollListener != null) {
            scrollListener.setLoadingMore(true);
        }
        stateView.setState(1);
        mPresenter.loadMore();
    }

    public void onDeleteFail() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * The refresh_type_by_delete tag is what onDataLoaded checks before it shows the
     * delete-success toast.
     */
    public void deleteGroup(String groupType) {
        mPresenter.deleteAndRefresh("refresh_type_by_delete", groupType);
    }

    private ZYMenuPopWindow menuPopWindow;

    /**
     * Returns while the menu is already showing, so repeated presses don't stack menus, and logs
     * an event each time it opens. The pop window is created once at 120 dp wide, but its click
     * listener is replaced on every call so it captures the current position.
     */
    public void showItemMenu(View view, int position, int x, int y) {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            return;
        }
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("type", getGroupType() + "");
        BEvent.event("news_neDel", args);

        if (menuPopWindow == null) {
            menuPopWindow = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), WindowManager.LayoutParams.WRAP_CONTENT);
            menuPopWindow.setMenu(IMenu.initMessageMenu());
        }
        menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int menuId, long id) {
                // Only the menu entry with id 3 deletes; the presenter gets both the position and
                // the item's id.
                if (id == 3L) {
                    MsgItemData deleteItem = mPresenter.items.get(position);
                    mPresenter.deleteItem(position, deleteItem.getId());
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, menuId);
            }
        });
        menuPopWindow.showMenuAt(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Clears all local items when the adapter had any, zeroes the unread count and rechecks the
     * empty page.
     */
    public void onRefreshAfterDelete(String deleteType, Object deleteParams) {
        APP.hideProgressDialog();
        int count = ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getWrappedAdapter().getItemCount();
        if (count > 0) {
            mPresenter.items.clear();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        updateEmptyView();
    }

    public void markAllIfNeeded() {
        mPresenter.applyMarkAll();
    }

    /**
     * Returns null when no EmptyUI.Factory is registered, which is why every use of emptyUI checks
     * it for null. Group type 0 gets the no_notify tip and every other type gets no_msg.
     */
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI emptyUIComponent = factory.create(listWrapper);
        emptyUIComponent.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                // Shows the loading state before the refresh, so the error page doesn't linger
                // while the request runs.
                emptyUI.onLoading();
                mPresenter.refreshData();
                return null;
            }
        });
        String noneTipText = ThemeManager.getInstance().getString(getGroupType() == 0 ? R.string.no_notify : R.string.no_msg);
        emptyUIComponent.setNoneTipText(noneTipText);
        return emptyUIComponent;
    }

    public void showLoadingView() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
    }

    /**
     * Clears both scroll flags so scrolling can ask again, and sets the footer to 3 so a tap on it
     * retries through the listener in initListeners.
     */
    public void onLoadMoreFailed(Exception e) {
        swipeRefreshLayout.setRefreshing(false);
        LOG.D(TAG, getClass().getSimpleName() + "onLoadMoreFailed");
        APP.showToast(APP.getString(R.string.message_load_fail));
        scrollListener.setLoadingMore(false);
        scrollListener.setNoMore(false);
        stateView.setState(3);
        updateEmptyView();
    }

    public void onDeleteFailAt(int position) {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_delete_fail));
        updateEmptyView();
    }

    /**
     * A missing or empty message list marks noMore and sets the footer to 2; otherwise noMore is
     * cleared and the footer set to 0. onViewStateRestored also calls this with the restored
     * result.
     */
    public void onRefreshSuccess(MsgResult<MsgBody> data) {

        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoadingMore(false);
        if (data == null || data.body == null || data.body.getMsgList() == null || data.body.getMsgList().size() == 0) {
            scrollListener.setNoMore(true);
            stateView.setState(2);
        } else {
            scrollListener.setNoMore(false);
            stateView.setState(0);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Does nothing until a listener is set.
     */
    protected void notifyDataChanged() {
        if (dataChangedListener == null) {
            return;
        }
        dataChangedListener.onDataChanged(mPresenter.getTotalCount(), mPresenter.hasMore(), mPresenter.getItemCount());
    }

    /**
     * Subtracts the footer and, when present, the header from the wrapping adapter's count. For
     * example, 12 rows with a header give 10, and 12 without a header give 11.
     */
    public int getRealItemCount() {
        HeaderAndFooterAdapter headerAndFooterAdapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
        View headView = headerAndFooterAdapter.getHeaderView();
        int count = headerAndFooterAdapter.getItemCount();
        if (headView == null) {
            count -= 1;
        } else {
            count -= 2;
        }
        return count;
    }

    /**
     * Positions outside 0..size-1 are ignored. The unread count drops only on a 0-to-1 change, so
     * marking an already read item again doesn't lower it twice. PushManager is then told the
     * count for this group type is 0.
     */
    public void setItemReadState(int position, int readState) {
        if (mPresenter.items != null && position < mPresenter.items.size() && position >= 0) {
            MsgItemData data = mPresenter.items.get(position);
            if (data.getIsRead() == 0 && readState == 1) {
                int unreadCount = mPresenter.getUnreadCount() - 1;
                mPresenter.setUnreadCount(unreadCount);
                notifyEmptyState();
            }
            data.setIsRead(readState);
            recyclerView.getAdapter().notifyItemChanged(position);
            PushManager.getInstance().updateMsgCount(0, getGroupType());
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE && data != null) {

            // A missing extra defaults to 1, so a result without a count removes nothing; a count
            // of 0 or less removes the group whose type came back.
            int count = data.getIntExtra(msgCountKey, 1);
            if (count <= 0) {
                removeGroupByType(data.getStringExtra(groupTypeKey));
            }
        }
    }

    /**
     * Holds a refresh asked for before the view was attached. onViewCreated runs it once and
     * clears it.
     */
    private Runnable pendingRunnable;

    public MessageBaseFragment() {
        setPresenter(new MessagePresenter(this));
    }

    /**
     * Refreshes at once when the presenter's view is attached. Otherwise it stores one pending
     * refresh, and a second call before attach replaces the first.
     */
    public void loadWhenAttached() {
        if (mPresenter.isViewAttached()) {
            mPresenter.refresh();
        } else {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    mPresenter.refresh();
                }
            };
        }

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The close button hides the tip row; the tracking call runs for every click.
        if (v.getId() == R.id.close_hint) {
            closeTipHintView.setVisibility(View.GONE);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds the views only on the first call. If getRootView() returns null, the inflated layout
     * becomes the root. If it is a RelativeLayout, the inflated layout and a shadow strip are
     * added below toolbar_layout_id. Any other view is used as it is, and it must contain the ids
     * looked up below itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getRootView();
            View root = inflater.inflate(R.layout.frag_msg_list_common, container, false);
            if (rootView == null) {
                rootView = root;
            } else if (rootView instanceof RelativeLayout) {
                // -1 is MATCH_PARENT in both directions, so the list fills the host below the
                // toolbar.
                root.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                root.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
                ((ViewGroup) rootView).addView(root);
                View shadow = new View(getContext());
                shadow.setLayoutParams(new RelativeLayout.LayoutParams(-1, getContext().getResources().getDimensionPixelSize(R.dimen.theme_shadow_up_height)));
                shadow.setBackgroundResource(R.drawable.cloud_slid_bar_layer);
                RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams) shadow.getLayoutParams();
                shadowParam.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                ((ViewGroup) rootView).addView(shadow);
            }
            listWrapper = rootView.findViewById(R.id.list_wrapper);
            recyclerView = rootView.findViewById(R.id.list_view);
            swipeRefreshLayout = rootView.findViewById(R.id.pull_to_refresh);
            // The list starts as the swipeable child; updateEmptyView switches this to the empty
            // page when the list is hidden.
            swipeRefreshLayout.setSwipeableChildren(recyclerView);
            stateView = new LoadMoreView(getActivity());
            stateView.setState(0);
            stateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            swipeRefreshLayout.setColorSchemeColors(ThemeColorUtil.getSchemeColors());

            closeTipHintView = rootView.findViewById(R.id.ll_close_tip_hint);
            closeTipHintView.setOnClickListener(this);
            rootView.findViewById(R.id.close_hint).setOnClickListener(this);

            // Hidden until updateEmptyView finds content to show.
            recyclerView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            BaseRecyclerViewAdapter adapter = createAdapter();
            HeaderAndFooterAdapter headerAndFooterAdapter = new HeaderAndFooterAdapter(adapter);
            // stateView is the only footer, which getRealItemCount relies on when it subtracts one
            // for it.
            headerAndFooterAdapter.setFooter(stateView);
            recyclerView.setAdapter(headerAndFooterAdapter);
            //关闭item动画
            recyclerView.setItemAnimator(null);
            initListeners();

            if (mPresenter.shouldShowTip()) {
                closeTipHintView.setVisibility(View.VISIBLE);
            }
            // When saved data exists, the presenter is only flagged as restoring here; the data
            // itself is applied in onViewStateRestored.
            if (savedInstanceState != null) {
                if (savedInstanceState.getSerializable(dataKey) != null) {
                    mPresenter.setRestoring(true);
                    mPresenter.setHasSendShowEvent(savedInstanceState.getBoolean(hasSendShowEventKey));
                }
            }
            // Created last, because the factory attaches the empty page to listWrapper, which must
            // already be found.
            emptyUI = createEmptyPageComponent();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing when the list is empty, so a restore then goes through the normal load
        // path.
        if (mPresenter != null && mPresenter.items != null && mPresenter.items.size() > 0) {
            MsgBody msgBody = new MsgBody();
            msgBody.setMsgList(mPresenter.items);
            if (mPresenter.items.size() > 0) {
                // The last item's id and the presenter's total count travel with the list inside
                // the serialized MsgBody.
                msgBody.setLastId(mPresenter.items.get(mPresenter.items.size() - 1).getId());
                msgBody.setTotalCount(mPresenter.getTotalCount());
            }
            outState.putSerializable(dataKey, msgBody);
            outState.putBoolean(hasSendShowEventKey, mPresenter.hasSendShowEvent());
            // Records the last visible position and the gap between the list's bottom and its last
            // child's bottom. For example, a list bottom of 1800 and a child bottom of 1750 store
            // an offset of 50.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            outState.putInt(lastItemPositionKey, position);
            if (recyclerView.getChildCount() > 0) {
                outState.putInt(lastItemOffsetKey, recyclerView.getBottom() - recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom());
            }
            outState.putBoolean("CloseTipHintIsShow", closeTipHintView.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onThemeChanged(boolean isRestart) {
        super.onThemeChanged(isRestart);
        // Re-reads the scheme colors so the refresh spinner follows the new theme.
        swipeRefreshLayout.setColorSchemeColors(ThemeColorUtil.getSchemeColors());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs a refresh stored by loadWhenAttached and clears it, so it runs only once.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    /**
     * Gives the saved list to the presenter and replays onRefreshSuccess with its last result,
     * which sets the footer, the adapter and the empty page as a live refresh would.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mPresenter == null || savedInstanceState == null) {
            return;
        }
        MsgBody msgBody = (MsgBody) savedInstanceState.getSerializable(dataKey);
        if (msgBody == null) {
            return;
        }
        mPresenter.setData(msgBody);
        mPresenter.setHasSendShowEvent(savedInstanceState.getBoolean(hasSendShowEventKey));
        onRefreshSuccess(mPresenter.getLastResult());
        final int lastItemPosition = savedInstanceState.getInt(lastItemPositionKey);
        final int lastItemOffset = savedInstanceState.getInt(lastItemOffsetKey);
        // Scrolling is restored in two delayed steps: the position jump at 100 ms, then the stored
        // offset at 200 ms, so the offset applies after the jump has taken effect. Each step
        // checks for a null recyclerView.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(lastItemPosition);
                }
            }
        }, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, lastItemOffset);
                }
            }
        }, 200);
        if (closeTipHintView != null) {
            // A missing key reads as false, which hides the tip.
            boolean isShow = savedInstanceState.getBoolean("CloseTipHintIsShow");
            closeTipHintView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
