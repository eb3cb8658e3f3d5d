/*
 * Shows a book list's detail page: a header with covers, owner, counts and an expandable
 * introduction, a paged list of the list's books, and a footer of books other users suggested.
 * requestDetail fetches the detail JSON through BooklistApi; ReloadListener stores it in
 * cachedJson and posts to the main thread, where statusRefresh parses it into detailBean and
 * updateUi binds every view. Later pages come through loadMoreListener, which appends books and,
 * via updateLoadedCount, binds the suggestion footer once loadedCount reaches totalBookCount.
 * Clicks go through clickHandler to footerText, and onActivityResult reloads the page through
 * reloadAll when a child screen returns while online. A saved state is rebuilt from a serialized
 * detailBean without a request, guarded by the restoring flag.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.playtrends.FloatClickTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.EntranceBookListAdd;
import com.torbedor.iReader.Entrance.EntranceBookListEdit;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.BookShareHelper;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.extension.view.BookShelfMenuView;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.iReader.ui.presenter.BookListDetailPresenter;
import com.torbedor.iReader.ui.view.CustomListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TitleBarLayout;
import com.torbedor.iReader.widget.BitmapBlurUtil;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener in initViews, which is how onAnimation receives
 * the calls that release a deferred detail refresh.
 */
public class BookListDetailFragment
        extends BaseFragment<BookListDetailPresenter>
        implements CustomListView.OnListScrollListener {

    public static final int MODE_DEFAULT        = 1;
    public static final int MODE_ONE             = 1;
    public static final int MODE_TWO             = 2;
    /**
     * Total of suggested books read from addition_books.total in the last parsed detail; saved and
     * restored with the instance state under the key mTotalAddBooks.
     */
    protected           int totalAddBooks       = 0;
    /**
     * Number of books in the list as reported by the detail response. updateLoadedCount compares
     * loadedCount against it to decide whether more pages exist; reloadAll sets it to 0 until the
     * next parse.
     */
    protected           int totalBookCount      = 0;
    /**
     * Page number sent with the next load-more request. reloadAll sets it to 1, updateUi adds one
     * when it binds the first page, and appendBooks adds one per appended page, so after the first
     * bind the next request asks for page 2.
     */
    protected           int currentPage         = 1;
    /**
     * Turns false once loadedCount reaches totalBookCount or a page comes back empty; from then on
     * load-more returns at once and updateLoadedCount stops counting.
     */
    protected           boolean hasMore         = true;
    /**
     * Running count of books shown so far, summed over the first page and each appended page.
     */
    protected           int  loadedCount        = 0;
    protected View           noNetView;
    protected View           headerView;
    protected TextView       replenishRightText;
    protected DetailBookAdapter bookAdapter;
    protected             View                 replenishView;
    protected ReplenishBookAdapter                 replenishAdapter;
    /**
     * Main list of the page; headerView is added as its header in initViews and replenishView is
     * added as its footer by bindReplenishList.
     */
    protected ViewLoadMore listView;
    private BookShelfMenuView menuView;
    protected TextView       replenishLeftTitle;
    private   LinearLayout   addBookLayout;
    // 加载更多相关
    protected boolean loadingMore    = false;
    /**
     * Upper bound on books in one list; checkAddLimit blocks adding once the total count reaches
     * it, so a list with 300 books is blocked and one with 299 is not.
     */
    public static final int MAX_BOOK_COUNT = 300;
    private   Drawable          divider;
    private   int               dividerHeight;
    protected ViewCenterDrawableTV replenishEmptyView;
    protected ViewCenterDrawableTV defaultEmptyView;
    private   float              density;
    /**
     * Whether the blurred background has been set during the current load. setCoverBitmap sets it
     * after the first successful blur, and resetCoverLoaded clears it before each reload so the
     * blur is rebuilt from the new covers.
     */
    private   boolean            coverLoaded                  = false;
    /**
     * Raw JSON of the last successful detail request, written in the network callback and parsed
     * later on the main thread by statusRefresh.
     */
    String              cachedJson;
    protected BooklistApi       bookListApi;
    protected ListLayoutView    replenishListView;
    protected TextView          userNameText;
    protected TextView          userLevelText;
    protected TextView          introduceText;
    // 状态
    private   View              statusView;
    BallProgressBar             progressBar;
    /**
     * True only while onCreateView rebuilds from a saved state; during that time statusRefresh
     * binds the restored detailBean without parsing, and requestDetail makes no network call.
     */
    private   boolean           restoring;
    private   LinearLayout      editContainer;
    private   Button            editButton;
    private   ViewHeadDetail    headView;
    private   LinearLayout      replenishTitleLayout;
    protected TextView          commentNumText;
    protected TextView          userName;
    protected TextView          emptyText;
    protected TextView          askText;
    protected TextView          channelText;
    private   TextView          footerText;
    private   TextView          introduceDeployText;
    private   View              introduceLayout;
    private   TextView          introduceHideText;
    protected TextView          hotText;
    /**
     * Static, so the value is shared by all instances; onActivityResult sets it for request codes
     * 4354 and 4359, and onCreate clears it.
     */
    public    static boolean    sNeedRefresh = false;
    protected RelativeLayout    loadMoreFooter;
    /**
     * Parsed detail of the list; null until the first parse and replaced on every parse. Most
     * handlers return early while it is null.
     */
    protected BeanDetail        detailBean;
    protected String          bookListId;
    protected TextView        shareNumText;
    protected TextView        collectNumText;
    protected TextView        likeNumText;
    protected TextView        tagText;
    private   ViewReplenishContainer replenishContainer;
    private   CircleImageView                        avatarView;
    /**
     * Intent extra key whose string value is stored in mBeanUpdate.mIsPublic when request code
     * 4361 returns.
     */
    protected static final  String     canShare                              = "canShare";
    /**
     * Starts as 130dp in pixels; initViews replaces it with the header image height minus 50dp.
     */
    private                 int        scrollLimit                           = Util.dipToPixel(APP.getAppContext(), 130);
    private                 TitleBarLayout   titleBar;
    private                 PlayTrendsView   playTrendsView;
    private                 View             divideLine;
    private                 LinearLayout     introduceContainer;
    private                 boolean          useStatusBarBackground = true;
    /**
     * Set when a detail response arrives while the list is animating; onAnimation then runs the
     * deferred statusRefresh. statusBarRequest carries the silent flag of that response.
     */
    boolean pendingStatusBar = false;
    boolean statusBarRequest = false;
    /**
     * Last dark-mode flag passed to setStatusBarMode; onResume applies it again to the cover
     * fragment manager.
     */
    private                 boolean          statusBarMode          = true;
    private                 View             rootView;
    private                 View             selfDivideLine;

    /**
     * Attaches a presenter that is given this fragment.
     */
    public BookListDetailFragment() {
        setPresenter(new BookListDetailPresenter(this));
    }

    /**
     * Builds the fragment with the list id stored under the bookListId argument, which onCreate
     * copies into the bookListId field.
     */
    @Deprecated
    public static BookListDetailFragment newInstance(String bookListId) {
        BookListDetailFragment  fragment = new BookListDetailFragment();
        fragment.setPresenter(new BookListDetailPresenter(fragment));
        Bundle bundle = new Bundle();
        bundle.putString("bookListId", bookListId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * JSON field names of the detail response; this class reads books, addition_books and total
     * through them when parsing.
     */
    class BookListKeys {
        final static String ID           = "id";
        final static String NAME         = "name";
        final static String DESCRIPTION  = "description";
        final static String TAGS         = "tags";
        final static String FAV_NUM      = "fav_num";
        final static String COMMENT_NUM  = "comment_num";
        final static String LIKE         = "like";
        final static String USER_NAME    = "user_name";
        final static String USER_NICK    = "user_nick";
        final static String USER_LEVEL   = "user_level";
        final static String AVATAR       = "avatar";
        final static String TOTAL        = "total";
        final static String TYPE         = "type";
        final static String STATUS       = "status";
        final static String FAVORITE_ABLE = "favorite_able";
        final static String LIKABLE      = "likable";
        final static String CREATE_TIME  = "create_time";
        final static String UPDATE_TIME  = "update_time";
        final static String BOOKS        = "books";
        final static String IS_PUBLIC    = "is_public";
        final static String CAN_ADD      = "can_add";
        final static String COUNT        = "count";
        final static String ADDITION_BOOKS = "addition_books";
        final static String TOTAL_COUNT = "total";
    }

    /**
     * JSON field names of a single book entry.
     */
    class BookKeys {
        final static String ID        = "id";
        final static String COVER     = "cover";
        final static String LIKE      = "like";
        final static String NAME      = "name";
        final static String AUTHOR    = "author";
        final static String FEE_UNIT  = "fee_unit";
        final static String COPYRIGHT = "copyright";
        final static String BOOK_TYPE = "book_type";
        final static String IS_ISBN   = "is_isbn";
        final static String DESCRIPTION = "description";
        final static String READABLE    = "readable";
        final static String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
        final static String LIKABLE         = "likable";
        final static String IS_REMOVED      = "is_removed";
    }

    /**
     * JSON field names of user-related entries.
     */
    class UserKeys {
        final static String BOOK_ID = "book_id";
        final static String LIKE_NUM = "like_num";
        final static String AUTHOR  = "author";
        final static String NICK_NAME = "nick_name";
        final static String NAME    = "name";
        final static String CMNT_ID = "cmnt_id";
    }

    /**
     * Callback for the detail request. silent is true for reloads, which never showed the progress
     * bar, so a silent request that returns no body leaves the bar as it is.
     */
    class ReloadListener
            implements OnHttpsEventListener {
        final boolean silent;

        ReloadListener(boolean silent) {
            this.silent = silent;
        }

        @Override
        public void onHttpEvent(int code, Object result) {
            // Only code 5 is acted on; the body is stored here and parsed later on the main thread
            // instead of inside the callback.
            if (code == 5) {
                if (result != null) {
                    cachedJson = (String) result;
                    // Posting to a Handler on the main looper makes the refresh and every view
                    // change run on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new ReloadRunnable(this));
                }
                else {
                    // A non-silent request showed the progress bar in requestDetail, so it is
                    // hidden here when no body came back.
                    if (!silent) {
                        setViewHidden(progressBar, true);
                    }
                }

            }
        }


        /**
         * Runs on the main thread and either refreshes the page now or defers the refresh until
         * the list animation ends.
         */
        class ReloadRunnable
                implements Runnable {
            final ReloadListener listener;

            ReloadRunnable(ReloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // statusBarRequest is written before the branch so that a deferred refresh run
                // from onAnimation still knows whether the request was silent.
                statusBarRequest = listener.silent;
                // While isAnimating() is true the refresh is postponed; pendingStatusBar makes
                // onAnimation(false) call statusRefresh later with the saved flag.
                if (isAnimating()) {
                    pendingStatusBar = true;
                }
                else {
                    pendingStatusBar = false;
                    statusRefresh(statusBarRequest);
                }
            }
        }
    }

    /**
     * Adds the list to the user's collection or removes it, chosen by detailBean.mFavAble, where
     * "true" means not collected yet. Nothing is sent when there is no detail, when
     * BookDetailNavigator.showNetErrorIfOffline() returns true, or when
     * Util.doubleClickFilter(800) returns true.
     */
    private void toggleCollect() {
        if (detailBean == null || BookDetailNavigator.showNetErrorIfOffline() || Util.doubleClickFilter(800)) {
            return;
        }
        // A list whose mStatus is "check" (any case) cannot be collected; a toast is shown instead
        // of a request.
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus)) {
            APP.showToast(R.string.booklist_detail_collect_prompt);
            return;
        }
        // Add path: on response code 0 the local count rises by one and mFavAble becomes "false",
        // so the next tap takes the remove path.
        if ("true".equalsIgnoreCase(detailBean.mFavAble)) {
            BooklistApi booklistHttpRequest = new BooklistApi();
            booklistHttpRequest.addBooklistToCollect(bookListId, new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int code, Object result) {
                    if (code == 5) {
                        if (result != null) {
                            JSONObject jo;
                            try {
                                jo = new JSONObject((String) result);
                                int ret = jo.getInt("code");
                                if (0 == ret) {
                                    // The count and flag change in the network callback, while the
                                    // text, the pressed icon and the toast are applied on the UI
                                    // thread; ActivityMyBookList.needRefresh is raised too.
                                    detailBean.mFavNum++;
                                    detailBean.mFavAble = "false";
                                    ActivityMyBookList.needRefresh = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            collectNumText.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                                            unusedView(collectNumText, R.drawable.booklist_collect_press);
                                            APP.showToast(R.string.booklist_detail_add_collect_sucess);
                                        }
                                    });
                                }
                                else if (ret == 31201 || ret == 31202) {

                                }
                                else {
                                    // Remaining codes show the msg text from the response; a JSON
                                    // error is only printed.
                                    APP.showToast(jo.getString("msg"));
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        else {
            // Remove path mirrors the add path: on code 0 mFavNum drops by one, mFavAble returns
            // to "true" and the normal icon comes back.
            BooklistApi booklistHttpRequest = new BooklistApi();
            booklistHttpRequest.removeBooklistFromCollect(bookListId, new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int code, Object result) {
                    if (code == 5) {
                        if (result != null) {
                            JSONObject jo;
                            try {
                                jo = new JSONObject((String) result);
                                int ret = jo.getInt("code");
                                if (0 == ret) {
                                    detailBean.mFavNum--;
                                    detailBean.mFavAble = "true";
                                    ActivityMyBookList.needRefresh = true;
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            collectNumText.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                                            unusedView(collectNumText, R.drawable.booklist_collect_normal);
                                            APP.showToast(R.string.booklist_detail_cancle_collect_sucess);
                                        }
                                    });
                                }
                                else if (ret == 31201 || ret == 31202) {

                                }
                                else {
                                    APP.showToast(jo.getString("msg"));
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Clears loadingMore on the UI thread, so the network callbacks and the UI runnables all write
     * the flag from the same thread.
     */
    private void resetLoadingMore() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingMore = false;
            }
        });
    }

    /**
     * Returns the single-line pixel width of the view's current text, measured with a new Paint
     * that carries only the view's text size. updateUi compares it with the screen width to decide
     * whether the introduction needs the expand control.
     */
    public static float measureTextWidth(TextView textView)
    {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        String text = textView.getText().toString();
        return paint.measureText(text);

    }

    /**
     * Chooses between the owner's edit bar and the suggestion container. When the detail is
     * missing, has no user name or is not the signed-in user's list, only the suggestion container
     * is shown; for the owner the edit container is found and shown, the suggestion container is
     * hidden, and the edit and add-book clicks are wired.
     */
    private void bindEditEntry() {
        if (detailBean == null || TextUtils.isEmpty(detailBean.mUserName) || !isOwnBookList()) {
            replenishContainer.setVisibility(View.VISIBLE);
            return;
        }
        editContainer = (LinearLayout) rootView.findViewById(R.id.detail_edit_container);
        editButton = (Button) rootView.findViewById(R.id.booklist_edit_bt);
        addBookLayout = (LinearLayout) rootView.findViewById(R.id.detail_edit_add_book);
        editContainer.setVisibility(View.VISIBLE);
        replenishContainer.setVisibility(View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Editing needs a non-empty list name; the event records the list id under bklist
                // before EntranceBookListEdit opens.
                if (detailBean != null && !TextUtils.isEmpty(detailBean.mBeanUpdate.mName)) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("bklist", bookListId);
                    BEvent.event("bklist_edit", map);
                    EntranceBookListEdit.start(getActivity(), bookListId, detailBean.mBeanUpdate.mName);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        addBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Request code 4359 brings the result back to onActivityResult, which sets
                // sNeedRefresh and reloads the page when online.
                startAddBook(3, 4359);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Turns the detail JSON into detailBean. detailBean is replaced first, so a msg other than OK
     * leaves an empty BeanDetail, a null from BookListParser.parseDetail leaves null, and a
     * JSONException part-way keeps the fields set before it.
     */
    private void parseDetail(String result) {
        detailBean = new BeanDetail();
        JSONObject jo;
        JSONArray ja;
        JSONObject body;
        JSONArray jsonBooks;
        try {
            jo = new JSONObject(result);
            if ("OK".equalsIgnoreCase(jo.getString("msg"))) {
                // body
                body = jo.getJSONObject("body");
                BeanDetail tempBean = BookListParser.parseDetail(body);
                detailBean = tempBean;
                if (tempBean == null) {
                    return;
                }
                // The list's total book count drives paging through updateLoadedCount.
                totalBookCount = detailBean.mBeanUpdate.mTotalBookCount;

                // body.books
                jsonBooks = body.getJSONArray(BookListKeys.BOOKS);
                detailBean.mDetailBookList = BookListParser.parseBooks(jsonBooks);

                // body.addition_books
                JSONObject obj = body.getJSONObject(BookListKeys.ADDITION_BOOKS);
                // mTotalRepNum uses optInt, so a missing total becomes 0 there, while getInt two
                // lines below throws in that case and the parse stops before the suggested books
                // are read.
                detailBean.mBeanUpdate.mTotalRepNum = obj.optInt(BookListKeys.TOTAL);
                ja = obj.getJSONArray("addition_books");
                totalAddBooks = obj.getInt(BookListKeys.TOTAL);
                detailBean.mReplenishBookList = BookListParser.parseReplenishBooks(ja);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void resetCoverLoaded() {
        coverLoaded = false;
    }

    /**
     * Show a view
     */
    private void showView(View v) {
        // Null views are ignored, and visibility is written only when the view is not already
        // VISIBLE.
        if (v == null) {
            return;
        }
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the latest detail. While restoring it binds detailBean as restored; otherwise it
     * parses cachedJson first, and with nothing cached it returns without touching the views.
     * silent false hides the progress bar before either step.
     */
    final void statusRefresh(boolean silent)
    {
        if (!restoring)
        {
            if (!silent)
            {
                setViewHidden(progressBar, true);
            }
            if (STR.isEmpty(cachedJson))
            {
                return;
            }
            else
            {
                parseDetail(cachedJson);
            }
        }
        updateUi();
    }

    /**
     * Likes the list once; there is no unlike request, so a tap does nothing when mLikeAble is not
     * "true" or when BookDetailNavigator.showNetErrorIfOffline() returns true.
     */
    private void toggleLike() {
        if (detailBean == null) {
            return;
        }
        if (!BookDetailNavigator.showNetErrorIfOffline()) {
            if ("true".equalsIgnoreCase(detailBean.mLikeAble)) {
                BooklistApi booklistHttpRequest = new BooklistApi();
                booklistHttpRequest.likeBooklist(bookListId, new OnHttpsEventListener() {
                    @Override
                    public void onHttpEvent(int code, Object result) {
                        if (code == 5) {
                            if (result != null) {
                                JSONObject jo;
                                try {
                                    jo = new JSONObject((String) result);
                                    int ret = jo.getInt("code");
                                    if (0 == ret) {
                                        detailBean.mLikeAble = "false";
                                        detailBean.mLikeNum++;
                                        ActivityMyBookList.needRefresh = true;
                                    }
                                    else {
                                        // A nonzero code shows the server message and returns
                                        // before the UI update, leaving the count and icon
                                        // unchanged.
                                        APP.showToast(jo.getString("msg"));
                                        return;
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        unusedView(likeNumText, R.drawable.booklist_like_press);
                                        likeNumText.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detailBean.mLikeNum);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides a view only when it is currently VISIBLE; usedGone picks GONE, which frees the layout
     * space, over INVISIBLE, which keeps it. A null view is ignored.
     */
    final void setViewHidden(View v, boolean usedGone) {
        if (v == null) {
            return;
        }
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(usedGone ? View.GONE : View.INVISIBLE);
        }
    }


    /**
     * Puts a cover into header slot index, then, while coverLoaded is false, asks BitmapBlurUtil
     * for a blurred bitmap under the same cache key and places it in slot 4. The first cover that
     * yields a blur sets coverLoaded, so later covers of the same load keep that background. Any
     * Throwable from the blur is printed and ignored, leaving coverLoaded false so the next cover
     * tries again.
     */
    private void setCoverBitmap(int index, Bitmap bitmap, String cacheKey) {
        Drawable drawable = new BitmapDrawable(bitmap);
        headView.setCoverDrawable(index, drawable);
        headView.invalidate();

        if (!coverLoaded) {
            try {
                bitmap = BitmapBlurUtil.loadBlurBitmap(getActivity(), cacheKey, 13);

                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                    headView.setCoverDrawable(4, drawable);
                    coverLoaded = true;
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the list owner's user name with the signed-in account name, ignoring case; false
     * when the detail or the owner name is missing.
     */
    private boolean isOwnBookList() {
        return detailBean != null && detailBean.mUserName != null
               && detailBean.mUserName.equalsIgnoreCase(Account.getInstance().getUserName());
    }

    /**
     * Loads the cover of book index into the header. The slot's cache key is recorded first so a
     * late network response can be checked against it. A cached bitmap is used at once unless
     * BM.isRecycle(src) is true; otherwise VolleyLoader fetches it. An index past the end of the
     * book list is ignored.
     */
    private void loadCoverAt(final int index) {
        if ((detailBean == null) || (detailBean.mDetailBookList == null) || (index >= detailBean.mDetailBookList.size())) {
            return;
        }
        final BeanDetailBook bean = (BeanDetailBook) detailBean.mDetailBookList.get(index);
        final String cacheKey = FileDownloadConfig.getDownloadFullIconPathHashCode(bean.mBookCoverUrl);
        headView.setCoverKey(index, cacheKey);
        Bitmap src = VolleyLoader.getInstance().getCachedBitmap(cacheKey);

        if (!BM.isRecycle(src)) {
            setCoverBitmap(index, src, cacheKey);
            return;
        }

        VolleyLoader.getInstance().get(bean.mBookCoverUrl, cacheKey, new ImageListener() {

            @Override
            public void onErrorResponse(ErrorVolley volleyError) {
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (BM.isRecycle(container.mBitmap)) {
                    return;
                }
                // 检查cache Key
                if (container.mCacheKey.equals(headView.getCacheKey(index))) {
                    // A response whose key no longer matches the slot is dropped, for example when
                    // a reload has since put another book's cover there.
                    setCoverBitmap(index, container.mBitmap, container.mCacheKey);
                }

            }

        });
    }

    /**
     * 补充图书列表绑定数据
     */
    protected void bindReplenishList()
    {
        // Attaches the suggested-books section as the list footer after the last page of books.
        // Without suggestions, an ActivityDetailEdit host still shows the footer with its empty
        // view and any other host hides the footer. With suggestions, a new ReplenishBookAdapter
        // fills replenishListView and the empty view is hidden.
        if (null == detailBean)
        {
            return;
        }
        if ((null == detailBean.mReplenishBookList) || (detailBean.mReplenishBookList.size() <= 0))
        {
            if (getActivity() instanceof  ActivityDetailEdit)
            {
                listView.resetFooter();
                replenishEmptyView.setVisibility(View.VISIBLE);
                listView.addFooterView(replenishView);
            }
            else
            {
                listView.hideFooter();
            }
            return;
        }
        replenishAdapter = new ReplenishBookAdapter(getActivity(), detailBean.mReplenishBookList, bookListId,
                detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
        replenishListView.setAdapter(replenishAdapter);
        replenishAdapter.notifyDataSetChanged();
        int totalRepNum = detailBean.mBeanUpdate.mTotalRepNum;

        // 请求人数大于3才可显示加载更多
        if (totalRepNum > 3)
        {
            // With mTotalRepNum at 4 the load-more row is added and shows 4; with 3 or fewer no
            // row is added.
            loadMoreFooter = addLoadMoreFooter(replenishListView, totalRepNum);
        }

        listView.resetFooter();
        replenishEmptyView.setVisibility(View.GONE);
        listView.addFooterView(replenishView);
        listView.setFooterVisible(true);
    }

    /**
     * Inflates a 45dp-high row into container, formats the load-more label with total through
     * IMenu.file2ShelfHTML and routes its clicks to clickHandler. The returned view is the one
     * footerText compares against loadMoreFooter.
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup container, int total) {
        LayoutInflater layoutInflater = LayoutInflater.from(IreaderApplication.getInstance());
        RelativeLayout loadMore = (RelativeLayout) layoutInflater
                .inflate(R.layout.booklist_detail_item_load_more, null);
        TextView text = (TextView) loadMore.findViewById(R.id.click_load_more_tv);
        text.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), total));
        container.addView(loadMore, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(getActivity(), 45)));
        loadMore.setOnClickListener(clickHandler);
        return loadMore;
    }

    /**
     * 到达最大个数，弹 Toast
     */
    protected boolean checkAddLimit() {
        // Returns true to block adding. The count comes from mBeanUpdate.getTotalBookCount(), a
        // null book list never blocks, and detailBean must not be null.
        if (detailBean.mDetailBookList != null && detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }


    /**
     * Opens ActivityBookListAddBook for a result, passing the list id, the source mode, the list
     * name and the current book count. Nothing opens when offline or when checkAddLimit reports
     * the limit.
     */
    protected void startAddBook(int mode, int requestCode) {
        if (BookDetailNavigator.showNetErrorIfOffline()) {
            return;
        }

        if (checkAddLimit()) {
            return;
        }

        Intent intent = new Intent(getActivity(), ActivityBookListAddBook.class);
        int bookListId;
        // The extra carries the id as an int; an id that does not parse, including null, is sent
        // as 0.
        try {
            bookListId = Integer.parseInt(BookListDetailFragment.this.bookListId);
        }
        catch (Exception e) {
            bookListId = 0;
        }

        intent.putExtra("BOOK_LIST_ID", bookListId);
        intent.putExtra("FROM_SOURCE", mode);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detailBean.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * request data to fill listview
     */
    protected void requestDetail(boolean bReload) {
        // http request
        if (bookListApi == null) {
            bookListApi = new BooklistApi();
        }

        // The no-network view is hidden before every attempt, including a restore.
        setViewHidden(noNetView, true);

        if (restoring)
        {
            statusRefresh(false);
        }
        else
        {
            // bReload doubles as the silent flag: a reload keeps the current page visible with no
            // progress bar, while a first load shows the bar and ReloadListener hides it again
            // when the response arrives.
            if (!bReload)
            {
                showView(progressBar);
            }
            bookListApi.getBooklistInfo(bookListId, "false", new ReloadListener(bReload));
        }
    }

    /**
     * Refresh flag sent with each load-more page request; subclasses can override it.
     */
    protected String getRefreshFlag() {
        return "false";
    }

    /**
     * Restarts paging from page 1 with nothing counted, sets the shared click handler again and
     * fetches the detail silently. Every caller in onActivityResult clears coverLoaded first
     * through resetCoverLoaded.
     */
    protected void reloadAll() {
        currentPage = 1;
        hasMore = true;
        loadedCount = 0;
        totalBookCount = 0;
        loadingMore = false;
        unusedText();
        requestDetail(true);
    }

    /**
     * Registers the shared click handler on the clickable views.
     */
    protected void unusedText() {
        // Runs from onCreateView and again from each reloadAll; setting a listener again replaces
        // the previous one on that view.
        noNetView.setOnClickListener(clickHandler);
        collectNumText.setOnClickListener(clickHandler);
        commentNumText.setOnClickListener(clickHandler);
        likeNumText.setOnClickListener(clickHandler);
        shareNumText.setOnClickListener(clickHandler);
        headView.setOnClickListener(clickHandler);
        rootView.findViewById(R.id.head_intruduce_ll).setOnClickListener(clickHandler);
        titleBar.setOnClickListener(clickHandler);
    }

    /**
     * Single listener for the header buttons, the no-network view, the load-more row and the
     * introduction; each click is dispatched by footerText and then reported to
     * SensorsDataAutoTrackHelper.
     */
    protected View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            footerText(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Dispatches clicks of the detail page views.
     */
    protected void footerText(View v)
    {
        // Branches match the clicked view by reference against the fields set in initViews and
        // addLoadMoreFooter.
        if (v == collectNumText)
        {
            toggleCollect();
        }
        else if (v == shareNumText)
        {
            onShareClick();
        }
        else if (v == commentNumText)
        {
            // Suggesting a book needs a list id and a list name; mCanAdd is passed along with
            // them.
            if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detailBean.mBeanUpdate.mName))
            {
                return;
            }
            EntranceBookListAdd.start(getActivity(), bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
        }
        else if (v == likeNumText)
        {
            toggleLike();
        }
        else if (v == loadMoreFooter)
        {
            if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detailBean.mBeanUpdate.mName))
            {
                return;
            }
            // The full suggestion count goes to EntranceBookListEdit together with the list id,
            // name and mCanAdd.
            EntranceBookListEdit.start(APP.getCurrActivity(), detailBean.mBeanUpdate.mTotalRepNum, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
        }
        else if (v == noNetView)
        {
            // A getNetType result of -1 is handled as no network here and in statusView: a toast
            // instead of a retry.
            if (DeviceInfor.getNetType(getActivity()) == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            else
            {
                requestDetail(false);
            }
        }
        else if (v == headView)
        {
            // menuView's tag tracks the introduction panel: null means never opened, "true" open
            // and "false" closed. Null and "false" open it with the enter animation; "true" closes
            // it with the exit animation and also folds the long introduction back.
            Object tag = menuView.getTag();
            if (tag == null)
            {
                ArrayMap<String, String> map = new ArrayMap();
                map.put("tg", "1");
                BEvent.event("bklistDetail_click", map);
                menuView.setTag("true");
                introduceContainer.setVisibility(View.VISIBLE);
                menuView.startAnim();
                Animation menuAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                menuAnim.setInterpolator(new OvershootInterpolator(1.5f));
                menuAnim.setDuration(250);
                introduceContainer.startAnimation(menuAnim);
            }
            else
            {
                if ("true".equalsIgnoreCase((String) tag))
                {
                    ArrayMap<String, String> map = new ArrayMap();
                    map.put("tg", "0");
                    BEvent.event("bklistDetail_click", map);
                    menuView.setTag("false");
                    menuView.endAnim();
                    introduceDeployText.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideText.setVisibility(View.GONE);
                    Animation menuAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.options_panel_exit);
                    menuAnim.setInterpolator(new OvershootInterpolator(1.5f));
                    menuAnim.setDuration(250);
                    menuAnim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel is hidden only after the exit animation ends, and the hide
                            // is posted rather than done inside the callback.
                            getHandler().post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    introduceContainer.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    introduceContainer.startAnimation(menuAnim);
                }
                else
                {
                    ArrayMap<String, String> map = new ArrayMap();
                    map.put("tg", "1");
                    BEvent.event("bklistDetail_click", map);
                    menuView.setTag("true");
                    introduceContainer.setVisibility(View.VISIBLE);
                    menuView.startAnim();
                    Animation menuAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                    menuAnim.setInterpolator(new OvershootInterpolator(1.5f));
                    menuAnim.setDuration(250);
                    introduceContainer.startAnimation(menuAnim);
                }
            }

        }
        else if (v == introduceLayout)
        {
            // introduceLayout's tag uses the same null, "true" and "false" states; expanding
            // copies the full description into introduceHideText and switches the label to the
            // collapse text.
            Object tag = introduceLayout.getTag();
            if (tag == null)
            {
                introduceDeployText.setText(APP.getString(R.string.booklist_detail_up));
                introduceLayout.setTag("true");
                introduceHideText.setVisibility(View.VISIBLE);
                introduceHideText.setText(detailBean.mBeanUpdate.mDescription);
            }
            else {
                if ("true".equalsIgnoreCase((String) tag))
                {
                    introduceDeployText.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideText.setVisibility(View.GONE);
                }
                else
                {
                    introduceDeployText.setText(APP.getString(R.string.booklist_detail_up));
                    introduceLayout.setTag("true");
                    introduceHideText.setVisibility(View.VISIBLE);
                    introduceHideText.setText(detailBean.mBeanUpdate.mDescription);
                }
            }
        }
    }

    /**
     * Loads the detail, or shows the no-network view when offline and not restoring.
     */
    protected void statusView() {
        // Restoring skips the network check, since requestDetail then binds the saved detail
        // without a request.
        if (restoring || DeviceInfor.getNetType(getActivity()) != -1)
        {
            requestDetail(false);
        }
        else
        {
            showView(noNetView);
            setViewHidden(progressBar, false);
        }
    }

    /**
     * Adds a fetched page to the adapter through getHandler() and advances currentPage; without an
     * adapter the page is dropped and the page number stays.
     */
    protected void appendBooks(final ArrayList books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bookAdapter != null) {
                    bookAdapter.addItems(books);
                    bookAdapter.notifyDataSetChanged();
                    currentPage++;
                }
            }
        });
    }

    /**
     * Sets the given drawable as the top compound drawable of the view.
     */
    protected void unusedView(TextView view, int id) {
        // setCompoundDrawables draws a drawable only within its bounds, so bounds are set to its
        // intrinsic size first; the icon replaces any top drawable.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(null, drawable, null, null);
    }

    public BeanDetail getDetailBean() {
        return detailBean;
    }

    /**
     * Adds a page size to loadedCount and ends paging when it reaches totalBookCount. With a total
     * of 25 and pages of 10, 10 and 5, loadedCount goes 10, 20, 25; the third call sets hasMore
     * false and binds the suggestion footer, and any later call returns at once.
     */
    protected void updateLoadedCount(int booksSize) {
        if (!hasMore) {
            return;
        }

        loadedCount += booksSize;
        if (loadedCount < totalBookCount) {
            hasMore = true;
        }
        else {
            hasMore = false;
            bindReplenishList();
        }
    }

    /**
     * The share event is logged before any check, so it also counts taps that end in a toast.
     * Sharing requires being online, a status other than "check", a list whose mIsPublic is
     * "public", and at least one book, whose cover becomes the share image.
     */
    protected void onShareClick() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // id 书单 ID
        map.put("id", bookListId);
        // pos  需要页面埋点标识
        map.put("pos", "bklist");
        // 分享 埋点
        BEvent.event("share", map);
        if (BookDetailNavigator.showNetErrorIfOffline()) {
            return;
        }
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }
        if (detailBean != null && !"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }

        if (detailBean != null && detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0) {
            BeanDetailBook book = (BeanDetailBook) detailBean.mDetailBookList.get(0);
            if (book != null) {
                // The share link puts the list id after URL_BOOKLIST_SHARE and again as the id
                // parameter, then passes through URL.appendURLParam.
                String url0 =
                        URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId + "&id=" + detailBean.mBeanUpdate.mId + "&act=" +
                                "share";
                url0 = URL.appendURLParam(url0);
                JSONObject jsonObject = BookDetailNavigator
                        .buildBookshopActivityJson(detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mDescription, url0, book.mBookCoverUrl);
                Share.getInstance().shareWeb(getActivity(), jsonObject, new BookShareHelper());
                return;
            }
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
        else if (detailBean != null && (detailBean.mDetailBookList == null || detailBean.mDetailBookList.size() == 0)) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * Follows the immersive setting; initViews uses it to extend the header by the status bar
     * height, and needsetFitsSystemWindows returns the opposite.
     */
    @Override
    public boolean isTranslucentStatus() {
        return getIsImmersive();
    }

    /**
     * Stores the mode so onResume can apply it again, and forwards it to the cover fragment
     * manager.
     */
    @Override
    public void setStatusBarMode(boolean isDarkMode) {
        statusBarMode = isDarkMode;
        getCoverFragmentManager().setStatusBarMode(isDarkMode);
    }

    /**
     * Binds every view from detailBean on the UI thread: edit entry, up to four header covers,
     * suggestion controls, the first page of books, texts and counts, the introduction expander
     * and the avatar. A null detail returns early and leaves the current views as they were.
     */
    protected void updateUi() {
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (null == detailBean) {
                    return;
                }
                noNetView.setVisibility(View.GONE);
                bindEditEntry();

                if (null != detailBean.mDetailBookList)
                {
                    // Covers come from the first books of the list; one to three books set a
                    // matching cover count, while four or more load four covers.
                    int len = detailBean.mDetailBookList.size();
                    headView.clearCovers();

                    if (len == 0)
                    {

                    }
                    else if (len == 1)
                    {
                        loadCoverAt(0);
                        headView.setCoverCount(1);
                    }
                    else if (len == 2)
                    {
                        loadCoverAt(0);
                        loadCoverAt(1);
                        headView.setCoverCount(2);
                    }
                    else if (len == 3)
                    {
                        loadCoverAt(0);
                        loadCoverAt(1);
                        loadCoverAt(2);
                        headView.setCoverCount(3);
                    }
                    else if (len >= 4)
                    {
                        loadCoverAt(0);
                        loadCoverAt(1);
                        loadCoverAt(2);
                        loadCoverAt(3);
                    }
                }
                // mCanAdd must equal "yes", in any case, for the add control to be shown.
                boolean canAdd = "yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd);
                replenishContainer.setAddVisibility(canAdd ? View.VISIBLE : View.GONE);
                replenishContainer.bindData(bookListId, detailBean.mBeanUpdate.mName);

                ArrayList<?> books;
                int type = detailBean.mType;
                //分页
                {
                    // 设置列表数据
                    currentPage++;
                    // currentPage was advanced just above, so the next load-more asks for the page
                    // after this one.
                    books = detailBean.mDetailBookList;

                    // An empty first page shows the empty text, drops the adapter and calls
                    // updateLoadedCount(0); with totalBookCount 0 that ends paging at once and
                    // binds the suggestion footer.
                    if (null == books || books.size() <= 0)
                    {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setAdapter(null);
                        updateLoadedCount(0);
                        listView.showEmpty();
                        listView.setDivider(null);
                        selfDivideLine.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setDivider(divider);
                        listView.setDividerHeight(dividerHeight);
                        // A new adapter is built on every bind, so a reload replaces the earlier
                        // pages instead of appending to them.
                        bookAdapter = new DetailBookAdapter(getCoverFragmentManager(),
                                detailBean.mDetailBookList, getActivity(), false, bookListId);
                        listView.setAdapter(bookAdapter);
                        listView.setOnLoadMoreListener(loadMoreListener);
                        updateLoadedCount(detailBean.mDetailBookList.size());
                        bookAdapter.setListType(detailBean.mType);
                        bookAdapter.notifyDataSetChanged();
                    }
                }

                // 设置文本
                userNameText.setText(detailBean.mUserNick);
                // The level follows the nickname as " / LV" plus the number, for example " / LV5".
                userLevelText.setText(" / LV" + detailBean.mUserLevel);
                tagText.setText(APP.getString(R.string.booklist_detail_tag) + detailBean.mTag);
                commentNumText.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detailBean.mCommentNum);
                titleBar.getToolbar().setTitle(detailBean.mBeanUpdate.mName);

                // Lists that can no longer be collected or liked get the pressed icons.
                if (!"true".equalsIgnoreCase(detailBean.mFavAble)) {
                    unusedView(collectNumText, R.drawable.booklist_collect_press);
                }

                if (!"true".equalsIgnoreCase(detailBean.mLikeAble)) {
                    unusedView(likeNumText, R.drawable.booklist_like_press);
                }
                collectNumText.setText(APP.getString(R.string.booklist_detail_collect) + " " + detailBean.mFavNum);
                likeNumText.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detailBean.mLikeNum);
                if (TextUtils.isEmpty(detailBean.mBeanUpdate.mDescription))
                {
                    introduceText.setText(APP.getString(R.string.booklist_detail_default_tag));
                }
                else
                {
                    introduceText.setText(detailBean.mBeanUpdate.mDescription);
                }

                // When the one-line width of the introduction exceeds the screen width minus 75dp,
                // the expand label shows and introduceLayout starts taking clicks; with a 1080px
                // screen and 75dp converting to 225px, text wider than 855px gets the control.
                float len2 = measureTextWidth(introduceText);
                Activity context = getActivity();
                if (len2 > (DeviceInfor.DisplayWidth() - Util.dipToPixel(context, 75)))
                {
                    introduceDeployText.setVisibility(View.VISIBLE);
                    introduceDeployText.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setOnClickListener(clickHandler);
                }
                else
                {
                    introduceDeployText.setVisibility(View.GONE);
                }

                // The default avatar shows until the download finishes; the cache key stored in
                // the view tag lets a late response from an earlier bind be ignored.
                avatarView.setImageResource(R.drawable.profile_default_avatar);
                final String usrid = detailBean.mAvatarUrl;
                final String cacheKey = PATH.getUsrHeadPicPath(usrid);
                avatarView.setTag(R.id.bitmap_str_key, cacheKey);
                VolleyLoader.getInstance().get(detailBean.mAvatarUrl, cacheKey, new ImageListener() {

                    @Override
                    public void onErrorResponse(ErrorVolley volleyError) {
                    }

                    @Override
                    public void onResponse(final ImageContainer container, boolean isImmediate) {
                        if (BM.isRecycle(container.mBitmap)) {
                            return;
                        }
                        if (container.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key))) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    avatarView.setImageBitmap(container.mBitmap);
                                }
                            });
                        }
                    }

                });
            }

        });
    }

    /**
     * Fetches the next page of books, returning at once when paging is finished or a request is
     * already running.
     */
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }
            if (loadingMore) {
                return;
            }
            loadingMore = true;

            bookListApi.getBooklistDetail(bookListId, currentPage, getRefreshFlag(), new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int code, Object result) {
                    // Code 0 shows the list's load-error state and clears loadingMore, so a later
                    // scroll can retry.
                    if (code == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.showLoadError();
                                loadingMore = false;
                            }
                        });
                    }
                    else if (code == 5) {
                        if (result == null) {
                            resetLoadingMore();
                        }
                        else {
                            final ArrayList books;
                            JSONObject jo;
                            JSONArray ja = new JSONArray();


                            String strResult = (String) result;
                            try {
                                jo = new JSONObject(strResult);
                                if ("OK".equalsIgnoreCase(jo.getString("msg"))) {
                                    // body
                                    ja = jo.getJSONArray("body");
                                    if (ja != null) {
                                        // An empty page ends paging: hasMore turns false and the
                                        // suggestion footer is bound, even if fewer than
                                        // totalBookCount books arrived.
                                        if (ja.length() == 0) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hasMore = false;
                                                    bindReplenishList();
                                                    loadingMore = false;
                                                }
                                            });
                                            return;
                                        }
                                        else {
                                            books = BookListParser.parseBooks(ja);
                                            if (books != null && books.size() > 0) {
                                                // The page is appended through getHandler() and
                                                // counted on the UI thread; when the count reaches
                                                // the total, for example 5 more books making 25 of
                                                // 25, updateLoadedCount binds the suggestion footer.
                                                appendBooks(books);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateLoadedCount(books.size());
                                                        loadingMore = false;
                                                    }
                                                });
                                            }
                                            else {
                                                resetLoadingMore();
                                            }
                                        }
                                    }
                                    else {
                                        resetLoadingMore();
                                        return;
                                    }
                                }
                                else {
                                    resetLoadingMore();
                                }

                            }
                            catch (Exception e) {
                                // A parse failure only clears loadingMore; currentPage is
                                // unchanged, so the next load-more asks for the same page.
                                resetLoadingMore();
                                return;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Finds and configures every view. It must run after rootView is inflated and before
     * unusedText and statusView, which use the fields it sets.
     */
    protected void initViews() {
        //-----------------------------------list
        listView = (ViewLoadMore) rootView.findViewById(R.id.listView_lv);
        // replenishView is inflated without a parent; bindReplenishList adds it to the list as the
        // footer later.
        replenishView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_replenish_part, null);
        replenishRightText = (TextView) replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        replenishLeftTitle = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotText = (TextView) replenishView.findViewById(R.id.hot_tv);
        divideLine = replenishView.findViewById(R.id.divide_line);
        replenishEmptyView = (ViewCenterDrawableTV) replenishView.findViewById(R.id.replenish_default_tv);
        replenishLeftTitle.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = rootView.findViewById(R.id.booklist_channel_no_net);

        // Inside ActivityDetailEdit the suggestion title loses its padding and shows a divider;
        // inside ActivityOnline the hot label is shown.
        if (getActivity() instanceof ActivityDetailEdit)
        {
            replenishTitleLayout.setPadding(0,0,0,0);
            divideLine.setVisibility(View.VISIBLE);
        }

        if (getActivity() instanceof ActivityOnline)
        {
            hotText.setVisibility(View.VISIBLE);
        }

        //---------------------------------header
        headerView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_head, null);
        shareNumText = (TextView) headerView.findViewById(R.id.booklist_share_num_tv);
        collectNumText = (TextView) headerView.findViewById(R.id.booklist_collect_num_tv);
        commentNumText = (TextView) headerView.findViewById(R.id.booklist_comment_num_tv);
        likeNumText = (TextView) headerView.findViewById(R.id.booklist_like_num_tv);
        tagText = (TextView) headerView.findViewById(R.id.booklist_tag_tv);
        userNameText = (TextView) headerView.findViewById(R.id.booklist_username_tv);
        userLevelText = (TextView) headerView.findViewById(R.id.booklist_user_level_tv);
        introduceText = (TextView) headerView.findViewById(R.id.booklist_intruduce_tv);
        introduceDeployText = (TextView) headerView.findViewById(R.id.booklist_intruduce_deploy);
        askText = (TextView) headerView.findViewById(R.id.ask_booklist_tv);
        selfDivideLine = headerView.findViewById(R.id.self_default_divide_h_line);
        avatarView = (CircleImageView) headerView.findViewById(R.id.avatar_iv);
        menuView = (BookShelfMenuView) headerView.findViewById(R.id.intuduce_iv);
        menuView.setData(Util.dipToPixel(getActivity(), 75), Util.dipToPixel(getActivity(), 10), VolleyLoader.getInstance().get(getActivity(), R.drawable.booklist_intuduce_iv));
        introduceContainer = (LinearLayout) headerView.findViewById(R.id.head_intruduce_ll);
        headView = (ViewHeadDetail) headerView.findViewById(R.id.head_view_iv);
        introduceHideText = (TextView) headerView.findViewById(R.id.booklist_intrudcue_hide_tv);
        defaultEmptyView = (ViewCenterDrawableTV) headerView.findViewById(R.id.replenish_default_tv);
        // The header becomes the list's first row, so it scrolls together with the books.
        listView.addHeaderView(headerView);
        // 折叠
        introduceLayout = headerView.findViewById(R.id.booklist_intruduce_ll);
        scrollLimit = (int) (headView.headHeight - Util.dipToPixel(getActivity(), 50));
        titleBar = (TitleBarLayout) rootView.findViewById(R.id.detail_title_bar);
        // 空
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);


        // navigationIcon
        titleBar.getToolbar().setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        titleBar.getToolbar().setTitleTextColor(Color.BLACK);
        titleBar.getToolbar().setIconColor(Color.BLACK);
        titleBar.getToolbar().setImmersive(getIsImmersive());
        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        titleBar.setShaderVisible(true);
        titleBar.getToolbar().setImmersive(getIsImmersive());
        // A PlayTrendsView is added to the toolbar and registered with FloatClickTracker;
        // onDestroy unregisters it.
        playTrendsView = new PlayTrendsView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        playTrendsView.setLayoutParams(layoutParams);
        playTrendsView.setDefaultPadding();
        playTrendsView.setApplyTheme(false);
        titleBar.getToolbar().addTrendsView(playTrendsView);

        FloatClickTracker
                .register(playTrendsView);




        //--------------------------------补充
        replenishContainer = (ViewReplenishContainer) rootView.findViewById(R.id.replenish_container_ll);
        replenishContainer.setHost(this);
        replenishContainer.setVisibility(View.GONE);
        //--------------------------------加载
        progressBar = (BallProgressBar) rootView.findViewById(R.id.loading_progressBar);

        // Under a translucent status bar the header image inside headFl grows by the status bar
        // height and the status view fills that strip; otherwise the strip is hidden and the
        // offset stays 0.
        int heightOffset = 0;
        statusView = rootView.findViewById(R.id.status);
        statusView.setBackgroundColor(StatusBarUtil.getStatusBarCoverColor());
        View headFl = headerView.findViewById(R.id.head_fl);
        if (isTranslucentStatus())
        {
            heightOffset = Util.getStatusBarHeight();
            ViewHeadDetail headView = (ViewHeadDetail) headFl.findViewById(R.id.head_view_iv);
            headView.getLayoutParams().height += heightOffset;
            headView.setTopInset(heightOffset);

            statusView.setVisibility(View.VISIBLE);
            statusView.getLayoutParams().height = heightOffset;
        }
        else
        {
            statusView.setVisibility(View.GONE);
        }

        // Hands the list the toolbar, its title shader and the header container, and registers
        // this fragment as the list's scroll listener.
        listView.setTitleBounds(titleBar.getToolbar(), titleBar.getTitleShader());
        listView.setHeadContainer(headFl);
        listView.setSupportStatusBar(StatusBarUtil.supportSetStatusBarMode());
        listView.setTopOffset(heightOffset <=0 ? heightOffset : 0);
        listView.setScrollListener(this);
    }

    /**
     * Windows fit system insets only when the status bar is not translucent, because in
     * translucent mode initViews pads the header itself.
     */
    @Override
    public boolean needsetFitsSystemWindows() {
        return !isTranslucentStatus();
    }

    /**
     * Reacts to child screens by request code. Every branch except 1 reloads the whole page when
     * getNetType is not -1, after clearing the cover flag; 4354 and 4359 also set sNeedRefresh,
     * 4355 updates the comment count first, 4361 stores the new public flag, and 28672 tells
     * replenishContainer whether the pick returned RESULT_OK.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                replenishContainer.handleActivityResult(data);
                break;
            case 4354:
                sNeedRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
            case 4355:
                // 刷新评论数

                if (data != null && detailBean != null) {
                    detailBean.mCommentNum = data.getIntExtra("commentCount", detailBean.mCommentNum);
                    // The comment count is shown with its label under ActivityOnline and as the
                    // bare number under ActivityDetailEdit.
                    if (getActivity() instanceof ActivityOnline)
                    {
                        if (commentNumText != null)
                        {
                            commentNumText.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detailBean.mCommentNum);
                        }
                    }
                    else if (getActivity() instanceof ActivityDetailEdit)
                    {
                        if (commentNumText != null)
                        {
                            commentNumText.setText("" + detailBean.mCommentNum);
                        }
                    }

                }

                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
            case 4359:
                sNeedRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
            case 4361:
                if (detailBean != null && data != null) {
                    detailBean.mBeanUpdate.mIsPublic = data.getStringExtra(canShare);
                }
                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
            case 28672:
                replenishContainer.onPickResult(resultCode == Activity.RESULT_OK);
                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
            default:
                if (DeviceInfor.getNetType(getActivity()) != -1) {//有网络
                    resetCoverLoaded();
                    reloadAll();
                }
                break;
        }
    }

    /**
     * Runs the detail refresh that ReloadRunnable deferred; it acts only when finish is false and
     * a refresh is pending, then clears both flags.
     */
    @Override
    public void onAnimation(boolean finish) {
        if (!finish && pendingStatusBar)
        {
            statusRefresh(statusBarRequest);
            pendingStatusBar = false;
            statusBarRequest = false;
        }
    }

    /**
     * Flags are reset before super.onCreate; then the list id is read from the arguments, and the
     * divider drawable and its 10dp height are prepared for updateUi.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pendingStatusBar = false;
        statusBarRequest = false;
        restoring = false;
        super.onCreate(savedInstanceState);
        sNeedRefresh = false;

        Bundle data = getArguments();
        if (null == data) {
            getActivity().finish();
        }

        this.bookListId = data.getString("bookListId");
        useStatusBarBackground = false;

        this.density = getActivity().getResources().getDisplayMetrics().density;
        this.divider = getActivity().getResources().getDrawable(R.drawable.booklist_edit_default);
        this.dividerHeight = Util.dipToPixel(getActivity(), 10);
    }

    /**
     * Inflates the layout, restores detailBean and the counts from a saved state, then runs
     * initViews, unusedText and statusView in that order. restoring is true only across these
     * calls, so a restored page binds from the saved bean without a request, and it is false again
     * before returning.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (useStatusBarBackground) {
                ((ViewGroup) getActivity().getWindow().getDecorView()).getChildAt(0).setBackgroundColor(
                        getResources().getColor(R.color.color_common_theme_background));
            }
        }
        catch (Throwable e) {

        }
        rootView = inflater.inflate(R.layout.booklist_detail, null);

        if (savedInstanceState != null)
        {
            restoring = true;
            Bundle data = savedInstanceState;
            detailBean = (BeanDetail) data.getSerializable("data");
            totalAddBooks = data.getInt("mTotalAddBooks", totalAddBooks);
            totalBookCount = data.getInt("mTotalCount", totalBookCount);
        }

        initViews();
        unusedText();
        statusView();
        restoring = false;
        return rootView;
    }

    /**
     * Unregisters the trends view and sets the cover fragment manager's status bar mode back to
     * true.
     */
    @Override
    public void onDestroy() {
        FloatClickTracker.unregister(playTrendsView);

        super.onDestroy();
        getCoverFragmentManager().setStatusBarMode(true);
    }

    /**
     * @param isInMultiWindow true 被分屏打开
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindow)
    {
        super.onMultiWindowModeChanged(isInMultiWindow);
        // replenishContainer is assigned in initViews, so the call is guarded for the time before
        // the view exists.
        if (replenishContainer != null)
        {
            replenishContainer.onMultiWindowChanged(isInMultiWindow);
        }
    }

    @Override
    public void onNightChanged() {
        listView.refreshNightMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (replenishContainer != null)
            replenishContainer.onPause();
    }

    /**
     * Applies statusBarMode again on each resume, since onDestroy sets the cover fragment manager
     * back to true.
     */
    @Override
    public void onResume() {
        super.onResume();

        getCoverFragmentManager().setStatusBarMode(statusBarMode);
        if (replenishContainer != null) {
            replenishContainer.onResume();
        }
    }

    /**
     * Saves the detail bean and counts that onCreateView reads back, plus the first visible
     * position, its top offset and the list's scroll progress for onViewStateRestored; with no
     * child view the top offset is saved as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", detailBean);
        outState.putInt("mTotalAddBooks", totalAddBooks);
        outState.putInt("mTotalCount", totalBookCount);
        outState.putInt("firstItemPosition", listView.getFirstVisiblePosition());
        outState.putFloat("progress", listView.getScrollProgress());
        if (listView.getChildAt(0) != null)
        {
            outState.putInt("firstItemTop", listView.getChildAt(0).getTop());
        }
        else
        {
            outState.putInt("firstItemTop", 0);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the saved scroll position on Lollipop and later, applying it now and again from a
     * runnable posted to the list; the scroll progress is restored 100ms later through
     * getHandler().
     */
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        final int firstItemPosition = savedInstanceState.getInt("firstItemPosition", 0);
        final int firstItemTop = savedInstanceState.getInt("firstItemTop", 0);
        final float progress = savedInstanceState.getFloat("progress", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setSelectionFromTop(firstItemPosition, firstItemTop);
            listView.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    listView.setSelectionFromTop(firstItemPosition, firstItemTop);
                }
            });
        }
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                listView.restoreProgress(progress);
            }
        }, 100);
    }
}
