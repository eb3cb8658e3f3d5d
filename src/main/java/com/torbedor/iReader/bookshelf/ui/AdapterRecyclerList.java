/*
 * Backs the list-style bookshelf RecyclerView, mixing shelf books from BookshelfManager with up to
 * two ad slots placed at adapter positions 0 and 4. Whether each ad slot exists is re-checked on
 * every call through isAdShown, so getItemCount, getItemViewType and the position-mapping helpers
 * must agree on the same ad state for rows to line up with books. Book rows show the title, a
 * reading-progress line and a checkbox. Selection and edit state are kept in BookShelfManager, and
 * row clicks go to the registered ItemActionListener and the fragment.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uses the raw adapter type, so onBindViewHolder casts holders itself and relies on
 * getItemViewType to pick the matching holder class.
 */
public class AdapterRecyclerList extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_BOOK = 1;
    public static final int VIEW_TYPE_AD_FIRST = 2;
    public static final int VIEW_TYPE_AD_FIFTH = 3;
    public static final int VIEW_TYPE_PLUS = 4;
    /**
     * Needed for long-press edit mode and the plus row's jump to the book store; those handlers
     * assume it was set through setBookFragment before any click.
     */
    protected BaseFAVFragment mBookFragment;
    private ItemActionListener listener;
    private Context context;
    private AdProxy adProxy;
    /**
     * Recomputed on every book bind from the shelf mode, so it reflects the last bound row rather
     * than a separately maintained flag.
     */
    private boolean isEditMode = false;
    /**
     * Kept when createAdView builds the first-slot ad so callers can reach the live ad view
     * through getAdViewFirst; it stays null if the proxy returned no view.
     */
    private IAdView adViewFirst;
    private IAdView adViewFifth;


    public AdapterRecyclerList(Context context) {
        this.context = context;
        // The ad proxy is fetched once here and reused by createAdView and by every isAdShown
        // check.
        adProxy = AdUtil.getAdProxy();

    }

    /**
     * Turns an adapter position into the book's ordinal for exposure events by subtracting one for
     * each visible ad slot before it, e.g. position 6 with both ads on gives 4.
     */
    private int getBookPosition(int position) {
        int pos = position;
        //书架上书
        if (position > 0 && isAdShown("LISTSHELFBOOK")) {
            pos = pos - 1;
        }
        if (position > 4 && isAdShown("LISTSHELFBOOK_5")) {
            pos = pos - 1;
        }
        return pos;

    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public IAdView getAdViewFifth() {
        return adViewFifth;
    }

    public void setBookFragment(BaseFAVFragment baseFAVFragment) {

        mBookFragment = baseFAVFragment;

    }

    /**
     * Maps the adapter position to a book and clamps the index into range instead of failing, e.g.
     * a mapped index of 9 on a 7-book list returns the last book; any exception is logged and
     * traced, and the method returns null.
     */
    private ShelfBook getBookItem(int position) {
        try {
            int pos = getRealPosition(position);
            if (pos < 0) {
                pos = 0;
            }
            // Read fresh on each call, so a change to the shared list between getItemCount and
            // binding is absorbed by the clamping below.
            CopyOnWriteArrayList<ShelfBook> books = BookshelfManager.getInstance().getItems();
            if (books == null || books.isEmpty()) {
                return null;
            }
            if (pos >= books.size()) {
                pos = books.size() - 1;
            }

            ShelfBook book = books.get(pos);
            return book;
        } catch (Exception e) {
            LOG.E("AdapterRecyclerList", "getBookHolder exception: " + e.getMessage());
            new CustomCommonTechTrace("book_shelf_data_changed", "adapter getBookHolder", "err:" + e.getMessage(), "",
                    0, 0).report(false);
            return null;
        }
    }


    private void openBookStore() {

        mBookFragment.jumpToBookStore();

    }


    /**
     * Runs when a book checkbox toggles: checking adds the book to the selection (and as a folder
     * entry if the ID isn't already held) while editing, and unchecking removes it and its folder
     * entry.
     */
    private void updateBookSelection(boolean b, ShelfBook book, RecyclerViewHolder holder) {
        if (b) {
            if (isShelfEditing()) {
                // Books of type 13 are hidden rather than selected while editing, and made visible
                // again outside editing.
                if (book.mBookType == 13) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                } else {
                    // The tracking event and folder entry are added only when addItem reports that
                    // the selection changed.
                    if (BookShelfManager.getInstance().addItem(book)) {
                        //track 书架
                        SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择书籍");
                        if (!BookShelfManager.getInstance().containsItem(book.mID)) {
                            BookShelfManager.getInstance().addFolder(book);
                        }
                    }
                }

            } else {
                if (book.mBookType == 13) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            }


        } else {
            //取消勾选，移除选中
            if (BookShelfManager.getInstance().removeItem(book)) {
                BookShelfManager.getInstance().removeFolder(book.mID);
            }
        }
    }

    public IAdView getAdViewFirst() {
        return adViewFirst;
    }

    /**
     * Inflates a book row by default, so an unknown view type still gets a RecyclerViewHolder and
     * the cast in onBindViewHolder holds.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case VIEW_TYPE_BOOK:
                View itemView = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.item_bookself_recycler,
                        viewGroup, false);
                return new RecyclerViewHolder(itemView);
            case VIEW_TYPE_AD_FIRST:
                // Each ad holder creates and starts loading a new ad view, replacing the stored
                // reference for that slot.
                return new ADViewHolder(createAdView("LISTSHELFBOOK", "bookshelf_1"));
            case VIEW_TYPE_AD_FIFTH:
                return new ADViewHolder(createAdView("LISTSHELFBOOK_5", "bookshelf_5"));
            case VIEW_TYPE_PLUS:
                View plusView = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.item_bookself_plus,
                        viewGroup, false);
                return new RecyclerViewHolder(plusView);

        }
        View itemView = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.item_bookself_recycler,
                viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    /**
     * Asks the proxy for the ad at this position, passes the slot key through a transact Bundle,
     * starts loading and remembers the view per slot; with no ad view an empty placeholder View
     * keeps the row valid.
     */
    private View createAdView(String adPosition, String proParamValue) {
        IAdView adView = adProxy.getAdView(context, adPosition);
        if (adView != null) {
            Bundle params = new Bundle();
            params.putString("transact_command", "shelf_set_params");
            params.putString("param_ad_key", proParamValue);
            adView.transact(params, null);

            adView.loadAd();
            if (TextUtils.equals("LISTSHELFBOOK", adPosition)) {//首排
                adViewFirst = adView;
            } else if (TextUtils.equals("LISTSHELFBOOK_5", adPosition)) {//第五个
                adViewFifth = adView;
            }
            // The cast assumes every IAdView returned by the proxy is also an Android View.
            return (View) adView;
        } else {
            return new View(context);
        }
    }


    /**
     * Position 0 becomes the first ad and position 4 the fifth-slot ad when their switches are on;
     * every other position is a book row.
     */
    @Override
    public int getItemViewType(int position) {
        //位置为0 并且开关打开 为首排广告
        if (position == 0 && isAdShown("LISTSHELFBOOK")) {
            return VIEW_TYPE_AD_FIRST;
        }
        // position 为4 第5个 并且开关打开 为第5个广告位
        if (position == 4 && isAdShown("LISTSHELFBOOK_5")) {
            return VIEW_TYPE_AD_FIFTH;
        }
        //最后一项仍按书籍类型处理
        if (position == getItemCount() - 1) {
        }

        return VIEW_TYPE_BOOK;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The type is recomputed from the current ad state instead of reading the holder's type.
        int type = getItemViewType(i);
        switch (type) {
            case VIEW_TYPE_BOOK:
                break;
            // Ad rows load their content in createAdView, so binding does nothing to them.
            case VIEW_TYPE_AD_FIRST:
            case VIEW_TYPE_AD_FIFTH:
                // 广告
                return;
            // The plus row is hidden while editing and otherwise opens the book store from either
            // the button or the whole row.
            case VIEW_TYPE_PLUS:
                // plus
                if (isShelfEditing()) {
                    viewHolder.itemView.setVisibility(View.GONE);
                } else {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.ib_plus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CollectionEventReporter.reportBookshelfStyleBrief("add_book", "添加书籍", true);
                            openBookStore();
                        }
                    });
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CollectionEventReporter.reportBookshelfStyleBrief("add_book", "添加书籍", true);
                            openBookStore();
                        }
                    });
                }
                return;
        }


        // Only book rows reach this point, and they always use RecyclerViewHolder.
        RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
        if (holder == null) {
            return;
        }

        if (holder.coverView != null) {
            holder.coverView.setFolder(false);
        } else {
            // A row layout without the cover view is left unbound.
            return;
        }

        ShelfBook book = getBookItem(i);
        if (book == null) {
            return;
        }

        BookSHUtil.enabled = false;
        // When the book has a KOC value, that value becomes the title and the real book name moves
        // to the second line; otherwise the second line is hidden.
        if (TextUtils.isEmpty(book.mKocValue)) {
            holder.titleView.setText(book.mBookName);
            holder.kocView.setVisibility(View.GONE);
        } else {
            holder.kocView.setVisibility(View.VISIBLE);
            holder.titleView.setText(book.mKocValue);
            holder.kocView.setText("书名：" + book.mBookName);
        }
        holder.titleView.getPaint().setFakeBoldText(true);


        // The listener is cleared before setChecked below so a recycled row restoring its checkbox
        // doesn't fire updateBookSelection for the wrong book.
        holder.checkBox.setOnCheckedChangeListener(null);

        if (PluginRely.isDebuggable()) {
            PluginRely.logI("听书章节", "adapter=bookholder.mCurChapIndex=" + book.mCurChapIndex);
            PluginRely.logI("听书章节", "adapter=bookholder.mTotalChapCount=" + book.mTotalChapCount);
        }

        String chapInfor = "";
        // Progress text is built only when both the current chapter and the total are positive;
        // otherwise a default string is used.
        if (book.mCurChapIndex > 0 && book.mTotalChapCount > 0) {
            int leaveChapCount = book.mTotalChapCount - book.mCurChapIndex;
            // At zero remaining chapters the book counts as read to the end, with the finished or
            // latest-chapter wording chosen by getOverStatus.
            if (leaveChapCount == 0) {
                if (book.mHasRead == 1 || book.mCurChapIndex > 0) {
                    chapInfor = book.getOverStatus() ? "已读完" : "已读完最新章节";
                    chapInfor = chapInfor + "・" + String.format(APP.getString(R.string.book_shelf_read_progress_total), book.mTotalChapCount);
                } else {
                    chapInfor = "未开始阅读";
                }

            } else {
                // The AB test group shows the chapter reached when over 100 chapters remain and
                // the count left otherwise, e.g. chapter 30 of 200 leaves 170, so it shows the
                // chapter reached.
                if (!ABTestUtil.isContinueReadButtonGroup("test2")) {
                    chapInfor = String.format(APP.getString(R.string.book_shelf_read_progress),
                            book.mTotalChapCount - book.mCurChapIndex, book.mTotalChapCount);
                } else {
                    //试验组
                    if ((book.mTotalChapCount - book.mCurChapIndex) > 100) {
                        chapInfor = "读到第" + book.mCurChapIndex + "章";
                    } else {
                        chapInfor = "剩" + (book.mTotalChapCount - book.mCurChapIndex) + "章未读";
                    }

                }

                // Local books get no finished or serialising suffix.
                if (!book.isLocalBook()) {
                    chapInfor += "・" + (book.getOverStatus() ? "已完结" : "连载中");
                }
            }
        } else {
            chapInfor = APP.getString(R.string.book_chap_default);
        }


        holder.progressView.setText(chapInfor);

        // Only Edit_Normal shows checkboxes, while isShelfEditing also treats drag mode as
        // editing.
        isEditMode = BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal;

        if (isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox state is restored from the shared selection, since recycled rows keep
            // the previous book's state.
            if (BookShelfManager.getInstance().containsItem(book.mID)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (book != null) {
            //以下是曝光事件
            book.setBookEventData("book", getBookPosition(i), "列表样式", "书架");
            book.setKocEvent(book.mKocValue);
            holder.coverView.setExposeEvent(book);
            holder.coverView.clearChild();
            holder.coverView.addChildHolder(book);
            String defaultCoverPath = PATH.getBookCoverPath(book.mBookPath);
            String coverPath = book.mCoverPath;
            // For type 12 books whose cover path equals the default path for the book file, an
            // empty path is passed so setCover takes another cover source.
            if (book.mBookType == 12 && defaultCoverPath.equals(book.mCoverPath)) {
                coverPath = "";
            }

            holder.coverView.setCover(this.context, 10, BM.loadCover(book.mBookType), coverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);

            if (isShelfEditing()) {
                if (book.mBookType == 13) {
                    holder.coverView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.coverView.setmImageStatus(BookImageView.ImageStatus.Normal);
                if (book.mBookType == 13) {
                    holder.coverView.setVisibility(View.VISIBLE);
                }
            }


            // A long press switches the fragment into Edit_Normal with this cover and preselects
            // the book; returning false leaves the event unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.coverView.setmImageStatus(BookImageView.ImageStatus.Normal);
                    mBookFragment.changeStatus(ShelfMode.Edit_Normal, holder.coverView, null);
                    BookShelfManager.getInstance().addItem(book);
                    //track 书架
                    SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择书籍");
                    return false;
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateBookSelection(isChecked, book, holder);
                }
            });


            // In edit mode a tap flips the checkbox, which triggers updateBookSelection through
            // the listener set above; the listener is told about the tap in every mode.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShelfEditing()) {
                        if (holder.checkBox != null) {
                            boolean isChecked = holder.checkBox.isChecked();
                            holder.checkBox.setChecked(!isChecked);
                        }
                    }


                    BookImageView coverView = (BookImageView) v.findViewById(R.id.iv_bookself);
                    if (listener != null) {
                        listener.onItemAction(coverView, 0);
                    }
                }
            });

        }
    }

    /**
     * 判断是否是编辑状态
     */
    private boolean isShelfEditing() {
        // Both normal editing and drag editing count as editing.
        return BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal ||
                BookShelfManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag;
    }

    /**
     * An ad slot is shown only when AdUtil enables the position and the privilege check reports no
     * privilege.
     */
    private boolean isAdShown(String positonId) {
        boolean isVIP = PrivilegeManager.getInstance().isEnabled(false);
        return AdUtil.isShowAd(adProxy, positonId) && !isVIP;
    }

    /**
     * Converts an adapter position into a book-list index: positions up to 4 subtract the first ad
     * only, later ones subtract each shown ad, e.g. position 3 with the first ad on gives 2, and
     * position 6 with both on gives 4.
     */
    private int getRealPosition(int i) {
        int pos = i;
        //书架上书
        if (i <= 4) {
            if (isAdShown("LISTSHELFBOOK")) {
                pos = pos - 1;
            }
        } else {
            if (isAdShown("LISTSHELFBOOK")) {
                pos = pos - 1;
            }
            if (isAdShown("LISTSHELFBOOK_5")) {
                pos = pos - 1;
            }
        }
        return pos;
    }

    /**
     * Counts books plus one row per shown ad; the fifth ad counts only once the total, including
     * the first ad, reaches 4, e.g. 5 books with both ads give 7 and 2 books with the first ad
     * give 3.
     */
    @Override
    public int getItemCount() {
        int realSize = 0;
        try {
            // A trace with a full stack trace is reported on each call, and getItemCount runs
            // often during layout.
            new CustomCommonTechTrace("book_shelf_data_changed", "adapter getItemCount", "time:" + System.currentTimeMillis() + ", isCollapsed:" +
                    BookshelfManager.getInstance().isCollapsed() + ", totalCount:" + BookshelfManager.getInstance().getTotalCount() + ", thread:"
                    + Thread.currentThread(), Log.getStackTraceString(new Throwable()), 0, 0).report(false);
            if (BookshelfManager.getInstance() == null) {
                return 0;
            }
            CopyOnWriteArrayList<ShelfBook> list = BookshelfManager.getInstance().getItems();

            if (list == null) {
                return 0;
            }
            realSize = list.size();

            if (isAdShown("LISTSHELFBOOK")) {
                realSize = realSize + 1;
            }
            // The threshold is checked after the first-ad increment, so the first ad itself can
            // bring the count up to 4.
            if ((realSize >= 4) && isAdShown("LISTSHELFBOOK_5")) {
                realSize = realSize + 1;
            }
        } catch (Exception e) {
            LOG.E("AdapterRecyclerList", "getItemCount exception: " + e.getMessage());
            new CustomCommonTechTrace("book_shelf_data_changed", "adapter getItemCount", "err:" + e.getMessage(),
                    "", 0, 0).report(false);
            return 0;
        }

        return realSize;
    }

    /**
     * Uses the adapter position as the ID, so IDs follow positions rather than books.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the book row's child views once per inflated layout so binding avoids repeated
     * lookups.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerBookImageView coverView;
        public TextView titleView;
        public TextView kocView;
        public TextView progressView;
        public CheckBox checkBox;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            coverView = (RecyclerBookImageView) itemView.findViewById(R.id.iv_bookself);
            titleView = (TextView) itemView.findViewById(R.id.tv_bookshelf_title);
            kocView = (TextView) itemView.findViewById(R.id.tv_bookshelf_koc);
            progressView = (TextView) itemView.findViewById(R.id.tv_bookshelf_progress);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_book);
        }
    }

    /**
     * Only wraps the ad view; it holds no fields because ad rows aren't bound.
     */
    public class ADViewHolder extends RecyclerView.ViewHolder {

        public ADViewHolder(View itemView) {
            super(itemView);
        }
    }


}
