/*
 * Base activity for book-list detail screens: it holds the paging state, the shared "replenish"
 * section views and the shared actions (add book, share, load more), and leaves layout, the first
 * request, the list id and click handling to subclasses. onCreate calls initView, which binds the
 * subclass layout, looks up the shared views, wires the no-network view and then either shows that
 * view or calls requestData. Each load-more scroll sends pageIndex to the presenter, parses the
 * JSON body into books, hands them to the adapter and adds their count to loadedCount. When
 * loadedCount reaches totalCount or a page comes back empty, hasMore is cleared and
 * refreshReplenish attaches the replenish section below the main list.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.BookShareHelper;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单详情的关联类，在这里获取每个详情页的共享代码
 */
public abstract class AbsActivityDetail extends ActivityBase {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Upper bound checked in checkBookLimit: a list whose total book count is already 300 or more
     * cannot open the add-book screen.
     */
    public static final int MAX_BOOK_COUNT = 300; //单个书单书本容量限制

    protected static final String CAN_SHARE_KEY = "canShare";

    /**
     * Sent with every load-more request and advanced in appendReplenishBooks once a page reaches
     * the adapter; resetState puts it back to 1.
     */
    protected int pageIndex = 1; //当前加载条目
    /**
     * Never assigned in this class apart from the reset to 0; onLoadCount compares the running
     * loadedCount against it.
     */
    protected int totalCount;   //加载更多总数
    /**
     * Cleared by an empty page or by loadedCount reaching totalCount; once false, onLoadMore
     * returns at once and onLoadCount ignores further counts.
     */
    protected boolean hasMore = true;  //是否有更多可以加载
    /**
     * Stops overlapping requests: set before the request and cleared on the UI thread after a
     * type-0 failure, an empty page, a parsed page or any parse failure.
     */
    protected boolean loadingMore;
    /**
     * Running total of the sizes of the pages handed over by the load-more path.
     */
    protected int loadedCount = 0;

    protected BooklistApi presenter;
    protected String bookListId;

    protected BeanDetail bookListDetail;   //书单详情bean

    /**
     * Shared by the no-network view and the load-more footer, so both reach the subclass's
     * onItemClick before the click is reported to the analytics helper.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onItemClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    protected TextView nameTv;
    protected TextView descTv;
    protected TextView summaryTv;
    protected TextView timeTv;
    protected TextView authorTv;
    protected TextView ratingTv;
    protected ViewLoadMore loadMoreView;
    protected BookListAdapter adapter;
    /**
     * Fired by ViewLoadMore when the list wants the next page; it does nothing while a request is
     * running or after the last page.
     */
    protected ViewLoadMore.OnLoadMoreListener2 loadMoreListener = new ViewLoadMore.OnLoadMoreListener2() {
        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }

            if (loadingMore) {
                return;
            }
            loadingMore = true;

            // Passes the bookListId field and also the subclass's getBookListId() result, together
            // with the current page number.
            presenter.getBooklistDetail(bookListId,
                    pageIndex, getBookListId(),
                    new OnHttpsEventListener() {
                        @Override
                        public void onHttpEvent(int type, Object obj) {
                            // Type 0 is treated as a network failure and type 5 as a response
                            // whose payload is the body string; any other type is ignored.
                            switch (type) {
                                case 0:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Puts the footer into its failed state and clears the
                                            // flag so a later scroll can retry the same page.
                                            loadMoreView.loadMoreFailed();
                                            loadingMore = false;
                                        }
                                    });
                                    break;
                                case 5:
                                    if (obj == null) {
                                        showLoadFailed();
                                        return;
                                    }

                                    try {
                                        // The payload must be a JSON object with "msg" and "body";
                                        // a missing key or a malformed string throws and ends in
                                        // the catch below.
                                        JSONObject json = new JSONObject((String) obj);
                                        JSONArray booksJson = new JSONArray();

                                        // The "OK" check ignores case; any other msg counts as a
                                        // failure and leaves hasMore unchanged, so the page can be
                                        // asked for again.
                                        if ("OK".equalsIgnoreCase(json.getString("msg"))) {
                                            booksJson = json.getJSONArray("body");
                                        } else {
                                            showLoadFailed();
                                            return;
                                        }

                                        if (booksJson == null) {
                                            showLoadFailed();
                                            return;
                                        } else if (booksJson.length() == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hasMore = false;
                                                    refreshReplenish();
                                                    loadingMore = false;
                                                }
                                            });
                                            return;
                                        }
                                        ArrayList books = BookListParser.parseBooks(booksJson);
                                        if (books != null && books.size() > 0) {
                                            // The adapter update is posted through getHandler(),
                                            // while the count update goes through runOnUiThread
                                            // with this page's size.
                                            appendReplenishBooks(books);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onLoadCount(books.size());
                                                    loadingMore = false;
                                                }
                                            });
                                        } else {
                                            // A non-empty array that parses to no books is handled
                                            // like a failure, so hasMore stays true.
                                            showLoadFailed();
                                        }
                                    } catch (Exception e) {
                                        showLoadFailed();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    };

    /**
     * JSON field names of the book-list object; total and totalCount both map to "total".
     */
    class BookListKeys {
        static final String id = "id";
        static final String name = "name";
        static final String avatar = "avatar";
        static final String tags = "tags";
        static final String description = "description";
        static final String commentNum = "comment_num";
        static final String total = "total";
        static final String count = "count";
        static final String likableList = "likable";
        static final String type = "type";
        static final String userName = "user_name";
        static final String favoriteAble = "favorite_able";
        static final String additionBooks = "addition_books";
        static final String books = "books";
        static final String totalCount = "total";
        static final String createTime = "create_time";
        static final String updateTime = "update_time";
        static final String status = "status";
        static final String favNum = "fav_num";
        static final String like = "like";
        static final String userNick = "user_nick";
        static final String userLevel = "user_level";
        static final String isPublic = "is_public";
        static final String canAdd = "can_add";
    }

    /**
     * JSON field names of each book entry in a list.
     */
    class BookKeys {
        static final String id = "id";
        static final String name = "name";
        static final String author = "author";
        static final String cover = "cover";
        static final String description = "description";
        static final String copyright = "copyright";
        static final String bookType = "book_type";
        static final String isRemoved = "is_removed";
        static final String feeUnit = "fee_unit";
        static final String readable = "readable";
        static final String like = "like";
        static final String likable = "likable";
        static final String isIsbn = "is_isbn";
        static final String canAddBookshelf = "can_add_bookshelf";
    }

    /**
     * JSON field names of comment entries.
     */
    class CommentKeys {
        static final String bookId = "book_id";
        static final String commentId = "cmnt_id";
        static final String name = "name";
        static final String author = "author";
        static final String likeNum = "like_num";
        static final String nickName = "nick_name";
    }

    /**
     * Only clears loadingMore on the UI thread. Unlike the type-0 path, it does not call
     * loadMoreFailed, so the footer is left as it is.
     */
    private void showLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
            }
        });
    }

    /**
     * Returns paging to the first page, then reruns initView, which rebinds the layout and reloads
     * through loadData.
     */
    protected void resetState() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalCount = 0;
        loadingMore = false;
        initView();
    }

    protected void bindNoNetListener() {
        noNetView.setOnClickListener(itemClickListener);
    }

    /**
     * Opens the add-book screen for a result. It stops with a message if the device is offline, if
     * the detail has not loaded yet, or if the list is at MAX_BOOK_COUNT.
     */
    protected void startAddBook(int fromSource, int requestCode) {
        if (BookDetailNavigator.showNetErrorIfOffline()) {
            return;
        }
        if (bookListDetail == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (checkBookLimit()) {
            return;
        }
        //跳转添加页面
        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        // A null or non-numeric id makes parseInt throw; the exception is caught and the extra is
        // sent as 0.
        int bookListId = 0;
        try {
            bookListId = Integer.parseInt(this.bookListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("BOOK_LIST_ID", bookListId);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", bookListDetail.mBeanUpdate.mName);
        // Tells the add screen how many books the list already holds.
        intent.putExtra("BOOK_LIST_BOOK_COUNT", bookListDetail.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);

    }


    /**
     * getNetType returning -1 is treated as offline: the no-network view is shown, the
     * onReloadEmpty hook runs and no request is made.
     */
    protected void loadData() {
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onReloadEmpty();
            return;
        }
        requestData();
    }

    /**
     * Empty hook that subclasses may override to clear their content when loading is skipped for
     * lack of network.
     */
    protected void onReloadEmpty() {
    }


    /**
     * Subclass fetch of the first page, called only from loadData when a network is present.
     */
    protected abstract void requestData();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the subclass layout from bindLayout exists before the
        // views are looked up.
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this,
                R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 初始化view
     */
    protected abstract void bindLayout();

    protected TextView hotTv;

    /**
     * When the detail holds replenish books, it builds a fresh adapter for them and binds it to
     * the inner list. It adds a click-to-load footer only when mTotalRepNum exceeds 3 (5 gives a
     * footer reading 5, 3 gives none), then appends the section under the main list. On the edit
     * screen with no replenish books, it appends the section showing the default text instead.
     */
    protected void refreshReplenish() {
        if (bookListDetail != null) {
            if (bookListDetail.mReplenishBookList != null && bookListDetail.mReplenishBookList.size() > 0) {
                replenishAdapter = new ReplenishBookAdapter(this, bookListDetail.mReplenishBookList, bookListId, bookListDetail.mBeanUpdate.mName, bookListDetail.mBeanUpdate.mCanAdd);
                replenishList.setAdapter(replenishAdapter);
                replenishAdapter.notifyDataSetChanged();
                int totalRepNum = bookListDetail.mBeanUpdate.mTotalRepNum;
                if (totalRepNum > 3) {
                    moreLayout = addLoadMoreFooter(replenishList, totalRepNum);
                }
                loadMoreView.addFooterView_placeholder();
                defaultTv.setVisibility(View.GONE);
                loadMoreView.addFooterView(replenishHeaderView);
                loadMoreView.setLoadMoreEnabled(true);
            } else if (this instanceof ActivityDetailEdit) {
                loadMoreView.addFooterView_placeholder();
                defaultTv.setVisibility(View.VISIBLE);
                loadMoreView.addFooterView(replenishHeaderView);
            }
        }

    }

    /**
     * The order is required: bindLayout supplies the layout that initReplenishViews searches,
     * initReplenishViews sets noNetView before bindNoNetListener uses it, and loadData may show
     * that view.
     */
    protected final void initView() {
        bindLayout();
        initReplenishViews();
        bindNoNetListener();
        loadData();
    }

    /**
     * For example, with totalCount 45 and pages of 20, 20 and 5, loadedCount goes 20, 40, 45. Only
     * the third call clears hasMore and attaches the replenish section.
     */
    protected void onLoadCount(int count) {
        if (!hasMore) {
            return;
        }
        loadedCount += count;
        if (loadedCount < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
            refreshReplenish();
        }
    }

    protected abstract String getBookListId();

    /**
     * Expects bookListDetail to be non-null, as startAddBook checks first; the limit applies only
     * when mDetailBookList exists, so a total of 300 blocks and 299 passes.
     */
    protected boolean checkBookLimit() {
        if (bookListDetail.mDetailBookList != null && bookListDetail.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    protected ViewCenterDrawableTV defaultTv;
    protected ViewCenterDrawableTV drawableTv;
    protected TextView titleTv;
    protected TextView rightContentTv;

    protected ListLayoutView replenishList;
    protected TextView moreTv;
    private LinearLayout titleLayout;
    private View dividerView;
    private TextView countTv;
    protected View replenishFooter;
    protected TextView readCountTv;
    protected TextView commentTv;
    protected TextView shareTv;
    protected TextView likeTv;
    protected ReplenishBookAdapter replenishAdapter;
    protected View replenishHeaderView;
    protected int replenishLimit;
    protected RelativeLayout moreLayout;
    protected View noNetView;

    /**
     * loadMoreView and noNetView come from the activity layout, and the rest from the replenish
     * layout, which is only inflated here. refreshReplenish attaches it later as a footer of the
     * main list.
     */
    protected void initReplenishViews() {
        loadMoreView = (ViewLoadMore) findViewById(R.id.listView_lv);

         replenishHeaderView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = (TextView) replenishHeaderView.findViewById(R.id.common_right_content_tv);
        titleLayout = (LinearLayout) replenishHeaderView.findViewById(R.id.replenish_title_ll);
        replenishList = (ListLayoutView) replenishHeaderView.findViewById(R.id.booklist_replenish_book_lv);
        titleTv = (TextView) replenishHeaderView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishHeaderView.findViewById(R.id.hot_tv);
        dividerView = replenishHeaderView.findViewById(R.id.divide_line);
        defaultTv = (ViewCenterDrawableTV) replenishHeaderView.findViewById(R.id.replenish_default_tv);
        titleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);

        // The edit screen drops the title padding and shows the divider line.
        if (this instanceof ActivityDetailEdit) {
            titleLayout.setPadding(0, 0, 0, 0);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the load-more text with the count through IMenu.file2ShelfHTML and adds the footer
     * full width at 45dp high. It returns the footer so refreshReplenish can keep it in
     * moreLayout.
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup listview, int count) {
        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.booklist_detail_item_load_more, null);
        TextView loadTv = (TextView) footer.findViewById(R.id.click_load_more_tv);
        loadTv.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), count));
        listview.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(APP.getAppContext(), 45)));
        footer.setOnClickListener(itemClickListener);
        return footer;
    }

    /**
     * The share event is logged with the list id before any check, so it is recorded even when
     * sharing is refused.
     */
    protected void share() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("id", bookListId);
        map.put("pos", "bklist");
        BEvent.event("share", map);
        if (BookDetailNavigator.showNetErrorIfOffline()) return;
        // Lists still under "check" status, and lists whose mIsPublic is not "public", are refused
        // with a message.
        if (bookListDetail != null && "check".equalsIgnoreCase(bookListDetail.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        } else if (bookListDetail != null && !"public".equalsIgnoreCase(bookListDetail.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }
        //分享处理
        if (bookListDetail != null && bookListDetail.mDetailBookList != null && bookListDetail.mDetailBookList.size() > 0) {
            BeanDetailBook bookInfo = (BeanDetailBook) bookListDetail.mDetailBookList.get(0);
            if (bookInfo != null) {
                String url = URL.URL_BOOKLIST_SHARE + bookListDetail.mBeanUpdate.mId
                        + "&id=" + bookListDetail.mBeanUpdate.mId + "&act=" + "share";
                url = URL.appendURLParam(url);
                JSONObject jsonObject = BookDetailNavigator.buildBookshopActivityJson(APP.getString(R.string.my_booklist_my) + ":" + bookListDetail.mBeanUpdate.mName, bookListDetail.mBeanUpdate.mDescription, url, bookInfo.mBookCoverUrl);
                Share.getInstance().shareWeb(AbsActivityDetail.this, jsonObject, new BookShareHelper());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }

        } else if (bookListDetail == null) {
            APP.showToast(R.string.tip_net_error);
        } else if (bookListDetail.mDetailBookList == null || bookListDetail.mDetailBookList.size() == 0) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }

    }

    /**
     * Posted through getHandler(). If no adapter exists yet the page is dropped and pageIndex does
     * not advance, so the same page is requested again next time.
     */
    protected void appendReplenishBooks(final ArrayList books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }
                adapter.setData(books);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0x1103 returns "commentCount"; if that extra is absent, the current count
        // is kept. The edit screen then writes the number into shareTv.
        if (requestCode == 0x1103 && data != null && bookListDetail != null) {
            bookListDetail.mCommentNum = data.getIntExtra("commentCount", bookListDetail.mCommentNum);
            if (this instanceof ActivityDetailEdit && shareTv != null) {
                shareTv.setText(bookListDetail.mCommentNum + "");
            }
        }
    }

    /**
     * Receives clicks from the no-network view, the replenish load-more footer and any other view
     * given itemClickListener.
     */
    protected abstract void onItemClick(View view);
}
