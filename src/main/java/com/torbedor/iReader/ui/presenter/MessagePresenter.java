/*
 * Loads one message group from the server page by page, keeps the merged list with its paging and
 * unread counters, and carries out read marks and deletions. Every request goes through an
 * HttpChannel whose listener hands the outcome to PluginRely.runOnUiThread. All list changes and
 * view callbacks happen inside that runnable, and a detached view is skipped there. A fresh load
 * replaces the list and clears the checked positions, while a later page appends and follows the
 * lastId cursor from the previous response. A mark-all request made before the first page has
 * arrived waits until a page has been delivered.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgResult;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Messages of one group (notices, reminders, or a message group) from the app server: pages of
 * messages ({"code":0,"body":{"msgList":[...],"lastId":..,"totalCount":..,"unreadCount":..}}),
 * read marks and deletion.
 */
public class MessagePresenter extends FragmentPresenter<MessageBaseFragment> {

    /**
     * The endpoints carry a trailing "?" so query pairs can be appended directly, and
     * URL.appendURLParam adds the shared parameters when each request is sent.
     */
    public static final String URL_MSG_LIST = URL.URL_BASE_PHP + "/zyapi/msg/list?";
    public static final String URL_MSG_DELETE = URL.URL_BASE_PHP + "/zyapi/msg/delete?";
    public static final String URL_MSG_MARK_READ = URL.URL_BASE_PHP + "/zyapi/msg/markRead?";
    public static final String REFRESH_TYPE_NORMAL = "refresh_type_normal";
    public static final String KEY_GROUP_TYPE = "groupType";
    public static final String KEY_TITLE = "title";
    /**
     * Sent as pageSize, and also used by onPageLoaded: a page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    /** 当前列表（与 dataList 是同一个列表，适配器显示它） */
    public final List<MsgItemData> items = new ArrayList<>();
    /**
     * dataList is the same object as items, not a copy, so clearing or filling one changes the
     * other.
     */
    public final List<MsgItemData> dataList = items;

    /**
     * Holds positions in items, not message ids, so it is cleared whenever items is replaced by a
     * fresh load, by deleteAll, or after a successful checked delete.
     */
    private final Set<Integer> mChecked = new HashSet<>();
    private int mTotalCount;
    private int mUnreadCount;
    private boolean mHasMore;
    /**
     * Lets exactly one refresh call be skipped after restored data has been set, and then resets
     * itself.
     */
    private boolean mRestoring;
    private boolean mHasSendShowEvent;
    private boolean mMarkAllPending;
    /**
     * Cleared only when a page is parsed successfully, so a failed first load keeps a mark-all
     * request waiting.
     */
    private boolean mFirstLoad = true;
    /**
     * The paging cursor; it stays empty until a response supplies lastId and is sent only for
     * pages after the first.
     */
    private String mLastId = "";
    private MsgResult<MsgBody> mLastResult;

    public MessagePresenter(MessageBaseFragment view) {
        super(view);
    }

    /** 分组类型：页面参数里的 groupType，没有时用页面自己的 */
    public String getGroupType() {
        // A non-empty groupType argument takes precedence. Otherwise the fragment's own value is
        // turned into text, or "" is used when there is no view. The result is put into query
        // strings as it is.
        MessageBaseFragment view = getView();
        Bundle args = view == null ? null : view.getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(KEY_GROUP_TYPE))) {
            return args.getString(KEY_GROUP_TYPE);
        }
        return view == null ? "" : String.valueOf(view.getGroupType());
    }

    public String getTitle() {
        MessageBaseFragment view = getView();
        Bundle args = view == null ? null : view.getArguments();
        String title = args == null ? null : args.getString(KEY_TITLE);
        return title == null ? "" : title;
    }

    /*------------------------------ 加载 ------------------------------*/

    /** 显示加载中并重新加载 */
    public void refresh() {
        // When restoring is set, this call returns without loading and clears the flag, so the
        // next refresh loads normally.
        if (mRestoring) {
            mRestoring = false;
            return;
        }
        if (isViewAttached()) {
            getView().showLoadingView();
        }
        refreshData();
    }

    /** 下拉刷新：从第一页加载 */
    public void refreshData() {
        load(true, REFRESH_TYPE_NORMAL);
    }

    public void loadMore() {
        load(false, REFRESH_TYPE_NORMAL);
    }

    private void load(final boolean fromStart, final String refreshType) {
        // For example, a first page asks for groupType=G&pageSize=20, and a later page adds
        // &lastId= followed by the cursor saved from the last response.
        String url = URL_MSG_LIST + "groupType=" + getGroupType() + "&pageSize=" + PAGE_SIZE
                + (fromStart ? "" : "&lastId=" + mLastId);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Event 0 is reported as a network failure, event 5 carries the response text, and
                // any other event is ignored.
                if (event == 0) {
                    deliverFailure(fromStart, new Exception("network error"));
                } else if (event == 5) {
                    onPageLoaded((String) data, fromStart, refreshType);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * Failures go to the refresh or load-more callback depending on fromStart. The list, counters
     * and mFirstLoad stay as they were.
     */
    private void deliverFailure(final boolean fromStart, final Exception e) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (fromStart) {
                    getView().onRefreshFailed(e);
                } else {
                    getView().onLoadMoreFailed(e);
                }
            }
        });
    }

    private void onPageLoaded(String json, final boolean fromStart, final String refreshType) {
        final MsgResult<MsgBody> result;
        final JSONObject body;
        try {
            JSONObject root = JSON.parseObject(json);
            // A missing root or a non-zero code counts as a failure, and the server's msg becomes
            // the exception text.
            if (root == null || root.getIntValue("code") != 0) {
                deliverFailure(fromStart, new Exception(root == null ? "empty" : root.getString("msg")));
                return;
            }
            // The same text is read twice: the raw body supplies the counters and lastId, and the
            // typed result supplies the message list. A parse error in either one is reported as a
            // failure.
            body = root.getJSONObject("body");
            result = JSON.parseObject(json, new TypeReference<MsgResult<MsgBody>>() {
            });
        } catch (Exception e) {
            deliverFailure(fromStart, e);
            return;
        }
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MsgItemData> page = result.body == null ? null : result.body.getMsgList();
                // A fresh load clears the checked positions together with the list, because those
                // positions point into the old list.
                if (fromStart) {
                    items.clear();
                    mChecked.clear();
                }
                if (page != null) {
                    items.addAll(page);
                }
                // When the body is missing, the previous counters and cursor are kept.
                if (body != null) {
                    mTotalCount = body.getIntValue("totalCount");
                    mUnreadCount = body.getIntValue("unreadCount");
                    String lastId = body.getString("lastId");
                    mLastId = lastId == null ? "" : lastId;
                }
                // For example, a full page of 20 with 40 items held and totalCount 45 leaves more
                // to load. The same page with totalCount 40 does not. A page of 12 ends paging
                // whatever the total is.
                mHasMore = page != null && page.size() >= PAGE_SIZE && items.size() < mTotalCount;
                mLastResult = result;
                // The flag is captured before it is cleared, so the view learns whether this is
                // the first delivery.
                boolean firstLoad = mFirstLoad;
                mFirstLoad = false;
                // State is updated before the attach check, so a view that attaches later still
                // finds the latest list and counters.
                if (!isViewAttached()) {
                    return;
                }
                if (fromStart) {
                    getView().onDataLoaded(result, items, refreshType, firstLoad);
                    getView().onRefreshSuccess(result);
                } else {
                    getView().handleLoadResult(result, items, mHasMore);
                }
                // A deferred mark-all is sent after the first page, or the first load-more, that
                // reaches an attached view.
                if (mMarkAllPending) {
                    mMarkAllPending = false;
                    markAllAsReadRequest();
                }
            }
        });
    }

    /** 恢复保存的数据 */
    public void setData(MsgBody body) {
        // Replaces the list with saved data. The cursor, the hasMore flag and the checked
        // positions are left unchanged. totalCount only rises, for example from 0 to 15 when 15
        // items are restored.
        items.clear();
        if (body != null && body.getMsgList() != null) {
            items.addAll(body.getMsgList());
        }
        mTotalCount = Math.max(mTotalCount, items.size());
    }

    public MsgResult<MsgBody> getLastResult() {
        return mLastResult;
    }

    public void setRestoring(boolean restoring) {
        mRestoring = restoring;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /** 1 还有更多，0 没有 */
    public int hasMore() {
        return mHasMore ? 1 : 0;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        // Negative counts are stored as 0.
        mUnreadCount = Math.max(0, unreadCount);
    }

    /** 通知权限关闭时提示打开 */
    public boolean shouldShowTip() {
        // True when the app's notifications are turned off, which is when the tip should be shown.
        return !NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }

    public boolean hasSendShowEvent() {
        return mHasSendShowEvent;
    }

    public void setHasSendShowEvent(boolean hasSend) {
        mHasSendShowEvent = hasSend;
    }

    /*------------------------------ 已读 ------------------------------*/

    /** 请求服务器把本组全部标为已读，结果交给页面 */
    public void markAllAsReadRequest() {
        // Only the server marks the group as read here; mUnreadCount is reset separately by
        // markAllRead.
        request(URL_MSG_MARK_READ + "groupType=" + getGroupType(), new Result() {
            @Override
            public void onResult(boolean success) {
                if (!isViewAttached()) {
                    return;
                }
                if (success) {
                    getView().onMarkReadSuccess();
                } else {
                    getView().onMarkReadFail();
                }
            }
        });
    }

    /** 本地全部已读 */
    public void markAllRead() {
        mUnreadCount = 0;
    }

    /** 有未读时全部标为已读（数据未到时等数据到了再做） */
    public void applyMarkAll() {
        // Before the first page has arrived, the request is only recorded. After that it is sent
        // only when something is unread, so with an unread count of 0 nothing happens.
        if (mFirstLoad) {
            mMarkAllPending = true;
        } else if (mUnreadCount > 0) {
            markAllAsReadRequest();
        }
    }

    /*------------------------------ 删除 ------------------------------*/

    public void setChecked(int position, boolean checked) {
        // Positions form a set, so checking the same position twice keeps one entry.
        if (checked) {
            mChecked.add(position);
        } else {
            mChecked.remove(position);
        }
    }

    public boolean isChecked(int position) {
        return mChecked.contains(position);
    }

    public void selectAll() {
        // Adds every current index from 0 to size-1 and keeps any positions already checked.
        for (int i = 0; i < items.size(); i++) {
            mChecked.add(i);
        }
    }

    public void deleteItem(final int position, Object id) {
        // The view is told the outcome for the same position, so it removes the row or restores
        // it.
        request(URL_MSG_DELETE + "groupType=" + getGroupType() + "&ids=" + id, new Result() {
            @Override
            public void onResult(boolean success) {
                if (!isViewAttached()) {
                    return;
                }
                if (success) {
                    getView().deleteItemAt(position);
                } else {
                    getView().onDeleteFailAt(position);
                }
            }
        });
    }

    public void deleteChecked() {
        StringBuilder ids = new StringBuilder();
        // The ids are joined with commas in the set's iteration order, and out-of-range positions
        // are skipped. For example, positions 0 and 2 holding ids 11 and 13 give "11,13", possibly
        // in the other order.
        for (int position : mChecked) {
            if (position >= 0 && position < items.size()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(items.get(position).getId());
            }
        }
        // When no checked position is valid, the failure callback runs and no request is made.
        if (ids.length() == 0) {
            if (isViewAttached()) {
                getView().onCheckedDeleteFail();
            }
            return;
        }
        request(URL_MSG_DELETE + "groupType=" + getGroupType() + "&ids=" + ids, new Result() {
            @Override
            public void onResult(boolean success) {
                // After a successful delete the list is loaded again from the first page with a
                // delete-specific refresh type. load checks the view itself when its reply
                // arrives.
                if (success) {
                    mChecked.clear();
                    load(true, "refresh_type_by_delete");
                } else if (isViewAttached()) {
                    getView().onCheckedDeleteFail();
                }
            }
        });
    }

    /** 删除全部（本地先清空） */
    public void deleteAll() {
        // The local list and counters are emptied before the reply comes back. A failure only
        // tells the view and does not restore them.
        items.clear();
        mChecked.clear();
        mTotalCount = 0;
        mUnreadCount = 0;
        request(URL_MSG_DELETE + "groupType=" + getGroupType() + "&all=1", new Result() {
            @Override
            public void onResult(boolean success) {
                if (!success && isViewAttached()) {
                    getView().onDeleteFail();
                }
            }
        });
    }

    /** 删除一个分组后刷新 */
    public void deleteAndRefresh(final String refreshType, String groupType) {
        // The group to delete comes from the caller, but the reload that follows fetches this
        // presenter's own group.
        request(URL_MSG_DELETE + "groupType=" + groupType + "&all=1", new Result() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    load(true, refreshType);
                } else if (isViewAttached()) {
                    getView().onDeleteFail();
                }
            }
        });
    }

    /**
     * Called on the UI thread with the outcome of one request.
     */
    private interface Result {
        void onResult(boolean success);
    }

    private void request(String url, final Result result) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Event 0 gives false. Event 5 gives true only when the reply parses and its code
                // is 0. Other events are ignored.
                if (event != 0 && event != 5) {
                    return;
                }
                boolean ok = false;
                if (event == 5) {
                    try {
                        JSONObject root = JSON.parseObject((String) data);
                        ok = root != null && root.getIntValue("code") == 0;
                    } catch (Exception e) {
                        ok = false;
                    }
                }
                final boolean success = ok;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(success);
                    }
                });
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }
}
