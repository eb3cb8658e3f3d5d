/*
 * Builds the cloud shelf screen in code: a row of three tabs, a status line and a list backed by
 * one shared items list. Tab clicks ask the presenter to load a type with that tab's filter.
 * Replies arrive later through showLoading and the show methods, and any reply whose request id or
 * type no longer matches the current state is dropped. Item clicks open books through the
 * presenter and long clicks delete cloud books. A handler message adds a book to the shelf on a
 * BookShelfAddThread, and results are posted back through the fragment's handler.
 */
package com.torbedor.iReader.cloud3.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.cihuai.cloud.CloudBookAdapter;
import com.dj.cihuai.cloudsync.BookShelfAddThread;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.BaseBook;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 云书架：三个标签——书籍（0）、听书（1）、预约（2）。点一本书时先问服务端书是否还在，
 * 在则加入书架；长按书籍从云端删除。列表数据由 CloudPresenter / CloudBookLoader 给出，
 * 每次请求带一个序号，过期的回复丢弃。
 */
public class CloudFragment extends BaseFragment<CloudPresenter> {

    /** 账号换过时，下次进入要重新同步 */
    public static boolean sAccountChanged;

    /**
     * Each type equals its tab index in TAB_TITLES and tabs, and selects which filter
     * currentFilter returns.
     */
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_RESERVE = 2;
    private static final int PAGE_SIZE = 20;
    private static final String[] TAB_TITLES = {"书籍", "听书", "预约"};

    /** 状态：0 开始，1 取消，2 完成 */
    public interface ShelfAddListener {
        void onStateChange(int state);
    }

    /**
     * These hold the latest request id per type, and the show methods ignore replies whose id
     * differs. This class only reads them.
     */
    public int bookRequestId;
    public int albumRequestId;
    public int reserveRequestId;
    /** 听书筛选：0 全部，2 未在书架 */
    public int albumTab;
    /** 预约筛选：0 全部，1 已预约，2 其他 */
    public int reserveTab;
    /** 书籍筛选：0 全部，1 已在书架，2 未在书架，3 未上架 */
    private int bookType;
    private int currentType = TYPE_BOOK;

    /**
     * Shared by ItemAdapter and the click listeners. It is changed only through setItems and the
     * removal in deleteFromCloud.
     */
    private final List<BaseBook> items = new ArrayList<>();
    private ItemAdapter adapter;
    private TextView statusView;
    private final TextView[] tabs = new TextView[TAB_TITLES.length];

    public CloudFragment() {
        // Attaches the presenter at construction, before any view exists.
        setPresenter(new CloudPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(getActivity());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Copied into a final local so each click listener captures its own tab index.
            final int type = i;
            TextView tab = text(16);
            tab.setGravity(Gravity.CENTER);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only requests data. The highlighted tab changes when setCurrentType
                    // or showLoading is called later.
                    mPresenter.loadData(type, currentFilter(type));
                }
            });
            tabs[i] = tab;
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabRow);
        statusView = text(14);
        statusView.setGravity(Gravity.CENTER);
        root.addView(statusView);
        ListView listView = new ListView(getActivity());
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes items directly.
                BaseBook book = items.get(position);
                if (book instanceof CloudBook || book instanceof CloudReserveBean.ReserveBook) {
                    mPresenter.openBook(book);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BaseBook book = items.get(position);
                // Long click handles only CloudBook entries. For others it returns false and does
                // not consume the event.
                if (book instanceof CloudBook) {
                    deleteFromCloud((CloudBook) book);
                    return true;
                }
                return false;
            }
        });
        // Height 0 with weight 1 makes the list fill the space left below the tabs and the status
        // line.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        updateTabs();
        return root;
    }

    private int currentFilter(int type) {
        // Example: type 1 returns albumTab, while type 2 or any other value returns reserveTab.
        return type == TYPE_BOOK ? bookType : type == TYPE_ALBUM ? albumTab : reserveTab;
    }

    private TextView text(int sp) {
        TextView tv = new TextView(getActivity());
        // Converts 12dp to pixels. At density 3 the padding is 36 pixels.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.DKGRAY);
        return tv;
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].setTextColor(i == currentType ? Color.rgb(0xE8, 0x55, 0x4D) : Color.DKGRAY);
            }
        }
    }

    private void setStatus(String text) {
        // Does nothing before onCreateView has created statusView. A null text hides the status
        // line, and any other text shows it.
        if (statusView != null) {
            statusView.setText(text);
            statusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Copies into items, so later changes to the caller's list do not alter the adapter's rows. A
     * null list counts as empty and shows the empty message.
     */
    private void setItems(List<? extends BaseBook> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setStatus(items.isEmpty() ? "暂无内容" : null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------------ 给 Presenter / Loader 的接口

    public void setCurrentType(int type) {
        currentType = type;
        updateTabs();
    }

    public void showLoading(int type) {
        setCurrentType(type);
        setStatus("加载中…");
    }

    public boolean isSearching() {
        // Searching means the presenter's static keyword is non-null and non-empty.
        String keyword = CloudPresenter.searchKeyword;
        return keyword != null && keyword.length() > 0;
    }

    public int getBookType() {
        return bookType;
    }

    public int getAlbumMode() {
        return albumTab;
    }

    public int getReserveType() {
        return reserveTab;
    }

    public int getBookPageSize() {
        return PAGE_SIZE;
    }

    public int getReservePageSize() {
        return PAGE_SIZE;
    }

    /**
     * 书籍列表：来自本地云书库的游标（shelfIds 为已在书架上的书），或直接给出的列表
     */
    public void showAlbums(Cursor cursor, List<?> books, boolean success, int requestId) {
        // Stale replies are dropped when the id differs or the user has left the book tab, and the
        // cursor is closed before returning.
        if (requestId != bookRequestId || currentType != TYPE_BOOK) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // On failure the previous items stay, and only the status line changes.
        if (!success) {
            setStatus("加载失败");
            return;
        }
        List<CloudBook> list = new ArrayList<>();
        if (cursor != null) {
            List<CloudBook> read = CloudBookAdapter.readBookList(cursor);
            cursor.close();
            if (read != null) {
                for (CloudBook book : read) {
                    // In the cursor case, books holds shelf book ids as strings. A book with
                    // mBookId 42 is marked as on the shelf when books contains "42".
                    book.mIsInBookShelf = books != null && books.contains(String.valueOf(book.mBookId));
                    list.add(book);
                }
            }
        } else if (books != null) {
            // Without a cursor, books is taken as the book list itself, and entries that are not
            // CloudBook are skipped.
            for (Object o : books) {
                if (o instanceof CloudBook) {
                    list.add((CloudBook) o);
                }
            }
        }
        setItems(list);
    }

    /** 听书搜索结果 */
    public void showAlbums(List<BaseBook> albums, boolean success, boolean hasMore, int requestId) {
        if (requestId != albumRequestId || currentType != TYPE_ALBUM) {
            return;
        }
        if (!success) {
            setStatus("加载失败");
            return;
        }
        setItems(albums);
    }

    public void showBooks(Cursor cursor, List<?> books, boolean success, int requestId) {
        // Same path as showAlbums with a cursor, including the bookRequestId and book-tab checks.
        showAlbums(cursor, books, success, requestId);
    }

    /** 听书列表（分页） */
    public void showReserveBooks(List<BaseBook> albums, boolean success, boolean isEnd, int requestId) {
        // Forwards to the audiobook overload, so it is checked against albumRequestId and
        // TYPE_ALBUM, with hasMore set to the inverse of isEnd.
        showAlbums(albums, success, !isEnd, requestId);
    }

    public void showReserve(CloudReserveBean reserve, boolean loaded) {
        // No request id check here; only the current type must be the reserve tab.
        if (currentType != TYPE_RESERVE) {
            return;
        }
        if (!loaded) {
            setStatus("加载失败");
            return;
        }
        setItems(reserve == null ? null : reserve.mBookList);
        // The tip replaces the status line only when there are items, so an empty result keeps the
        // empty message.
        if (reserve != null && reserve.mTipMessage != null && !items.isEmpty()) {
            setStatus(reserve.mTipMessage);
        }
    }

    public void showSearchedReserve(CloudReserveBean reserve, boolean loaded, int requestId) {
        if (requestId != reserveRequestId) {
            return;
        }
        // Adds the reserveRequestId check in front of showReserve.
        showReserve(reserve, loaded);
    }

    // ------------------------------------------------------------------ 操作

    @Override
    public boolean handleMessage(Message msg) {
        // A message with what 920016 whose obj is a CloudBook starts a shelf add. All other
        // messages go to the base class.
        if (msg.what == 920016 && msg.obj instanceof CloudBook) {
            addToShelf((CloudBook) msg.obj);
            return true;
        }
        return super.handleMessage(msg);
    }

    private void addToShelf(final CloudBook book) {
        // Books already on the shelf stop here with a toast and no request.
        if (book.mIsInBookShelf) {
            APP.showToast("已在书架");
            return;
        }
        // mSelect is set before the one-book list goes to the thread, and it is cleared when the
        // add completes.
        book.mSelect = true;
        List<CloudBook> list = new ArrayList<>();
        list.add(book);
        new BookShelfAddThread(new ShelfAddListener() {
            @Override
            public void onStateChange(final int state) {
                // Only state 2 (done) updates the book and the list. Start and cancel states are
                // ignored.
                if (state != 2) {
                    return;
                }
                // The update is posted through the fragment's handler, so the list change and
                // toast run on that handler's thread rather than the callback's.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        book.mIsInBookShelf = true;
                        book.mSelect = false;
                        APP.showToast("已加入书架");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, list).start();
    }

    private void deleteFromCloud(final CloudBook book) {
        CloudSyncManager.getInstance().deleteBooks(1, String.valueOf(book.mBookId), null, new ResultCallback() {
            @Override
            public void onFinish(ArrayList results) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // items is changed first, then a copy is passed. setItems clears items
                        // before adding, so passing items itself would clear it and add nothing
                        // back.
                        items.remove(book);
                        setItems(new ArrayList<>(items));
                        APP.showToast("已从云端删除");
                    }
                });
            }

            @Override
            public void onError(int errType) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast("删除失败");
                    }
                });
            }
        });
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView row; otherwise it builds a new one with 15sp text.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : text(15);
            BaseBook book = items.get(position);
            String name = book.getBookName();
            tv.setText(book.mIsInBookShelf ? name + "  [已在书架]" : name);
            return tv;
        }
    }
}
