/*
 * Turns shelf entries into grid cells for a GridView. Entries come from DramaHistoryManager when
 * shelfType is 1, and otherwise from BookshelfManager, with a flag that is true only when
 * shelfType is -1. When the fragment enables a grid ad and BookshelfManager reports more than five
 * entries, one ad view is inserted at grid position 5, and later grid positions are shifted back
 * by one before data lookup. Edit-mode selection is kept in BookShelfManager, keyed by book mID,
 * and a folder cell selects or clears all its member books together. For shelfType 1 the adapter
 * also installs a scroll listener and reports each visible item ID once, recording reported IDs in
 * a static set that all instances share.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dj.cihuai.R;
import com.torbedor.app.shortplay.bottomBar.history.DramaHistoryManager;
import com.torbedor.iReader.Platform.Collection.behavior.BookEntry;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.bean.AlbumDisplayInfo;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager.HistoryItem;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ShelfGridAdapter extends ShelfAdapterBase implements com.torbedor.iReader.bookshelf.ui.Interface.IndexCallback, ShelfSelectionListener, com.torbedor.iReader.bookshelf.ui.Interface.NameChangeListener
{
    /**
     * getItemViewType returns only these two values, and getView never reuses a recycled ad view
     * as a book cell.
     */
    private static final int VIEW_TYPE_AD = 1;     // 书架广告视图
    private static final int VIEW_TYPE_BOOK = 0;   // 普通书籍视图
    /**
     * Picks the data source and the cell class: 1 reads DramaHistoryManager, -1 reads
     * BookshelfManager with its flag true, and any other value reads it with the flag false; every
     * value except -1 builds DramaImageView cells 152 dp high.
     */
    private              int shelfType      = -1;
    /**
     * Grid position whose book cell getView hides; -100 matches no position, so nothing is hidden
     * until setSelectedIndex changes it.
     */
    private int highlightPosition = -100;
    private int defaultPosition   = -1;
    /**
     * Passed to every newly built cell and to setCover in getView; releaseContext sets it to null.
     */
    private Context context;
    /**
     * Either injected through setShelfAdView or taken from the fragment the first time the ad slot
     * is bound; after that the same object is returned for the slot on every bind.
     */
    private IAdView shelfAdView;
    private boolean speedMode;
    // 已曝光的ID集合
    private static Set<String> exposedIds;
    /**
     * Supplies the ad flag, the ad view, the root view used to post delayed work and the GridView
     * read during exposure passes; isAdSlotVisible and the ad branch of getView call it without a
     * null check.
     */
    BaseFAVFragment fragment;
    /**
     * Defaults shelfType to -1, which means BookImageView cells, the BookshelfManager flag set to
     * true, and no exposure tracking.
     */
    public ShelfGridAdapter(Context context, BaseFAVFragment shelfBookFragment)
    {
        this(context, shelfBookFragment, -1);
    }

    /**
     * Only shelfType 1 creates the exposure set, and only if no earlier instance has created it,
     * then starts the two polling loops that wait for the fragment's view. Because the set is
     * static, IDs reported by one instance count as exposed for every later instance.
     */
    public ShelfGridAdapter(Context context, BaseFAVFragment shelfBookFragment, int i)
    {
        super();
        this.shelfType = i;
        speedMode = MultiPackageUtil.isSpeed();
        this.context = context;
        fragment = shelfBookFragment;
        if (this.shelfType == 1) {
            if (exposedIds == null) {
                exposedIds = new HashSet<>();
            }
            scheduleSetupScrollListener();
            scheduleExposureCheck();
        }
    }

    /**
     * Sends an event under the given name with two fixed properties; the info argument is only
     * checked for null and none of its fields are read. JSON or tracking exceptions are logged and
     * swallowed.
     */
    private void reportButtonEvent(AlbumDisplayInfo albumDisplayInfo, String type)
    {
        if (albumDisplayInfo == null) return;
        try {
            JSONObject map = new JSONObject();
            map.put("item_type", "button");
            map.put("position", "专属书单");
            SensorsDataHelper.trackEvent2(type, map);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The ad shows only when the fragment enables it and BookshelfManager, queried with the flag
     * true only for shelfType -1, holds more than five entries, so grid positions 0 to 4 hold data
     * before the ad.
     */
    private boolean isAdSlotVisible()
    {
        boolean showBookShelfAd = fragment.isShowGridAd();
        int itemCount = BookshelfManager.getInstance().getCount(shelfType == -1);
        // True from six entries up: 6 gives true, 5 gives false, whatever the variable name
        // suggests.
        boolean emptyShelf = itemCount > 5;
        if (showBookShelfAd && emptyShelf) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Installs the scroll listener once the fragment has a view. If the view exists, the install
     * is posted to run on the view's next message loop pass; if not, this check is posted again on
     * the application handler every 200 ms until the view exists. With a null fragment nothing is
     * scheduled at all.
     */
    private void scheduleSetupScrollListener() {
        // 只有当shelfType为1时才设置滚动监听器
        if (shelfType != 1) {
            return;
        }
        
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    setupScrollListener();
                }
            });
        } else {
            // 如果视图还没准备好，稍后再试
            if (fragment != null) {
                // This retry has no limit and keeps running for as long as the fragment exists
                // without a view.
                IreaderApplication.getInstance().mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleSetupScrollListener();
                    }
                }, 200);
            }
        }
    }

    /**
     * Runs one exposure pass 500 ms after the fragment's view is available, polling every 200 ms
     * until it is; this covers cells that are already on screen before any scroll happens.
     */
    private void scheduleExposureCheck() {
        // 只有当shelfType为1时才执行曝光检查
        if (shelfType != 1) {
            return;
        }
        
        if (fragment != null && fragment.getView() != null) {
            // 延迟检查可见视图的曝光
            fragment.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment's view may be gone by the time the
                    // delayed task runs.
                    if (fragment != null && fragment.getView() != null) {
                        exposeVisibleViews();
                    }
                }
            }, 500);
        } else {
            // 如果视图还没准备好，稍后再试
            if (fragment != null) {
                IreaderApplication.getInstance().mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleExposureCheck();
                    }
                }, 200);
            }
        }
    }

    /**
     * Asks the ad view to apply its shelf parameters by passing a command key in a Bundle through
     * transact with no callback; it runs every time the ad slot is bound.
     */
    private void sendShelfParams() {
        if (shelfAdView != null) {
            Bundle args = new Bundle();
            args.putString("transact_command", "shelf_set_params");
            shelfAdView.transact(args, null);
        }
    }

    public IAdView getShelfAdView() {
        return shelfAdView;
    }

    /**
     * Tells whether the entry at this index counts as selected in BookShelfManager; the index goes
     * to getBean with no ad-slot shift. A group counts as selected when every non-null member is
     * selected, so a group with no members or a null member list returns true. A single entry with
     * a null book returns false.
     */
    @Override
    public boolean isSelected(int position)
    {
        ShelfItem item;
        ShelfBook book;
        if (shelfType == 1) {
            HistoryItem mData = DramaHistoryManager.INSTANCE.getBean(position, false);
            if (mData == null) return false;
            item = mData.shelfItem;
            if (BookshelfManager.isGroup(mData)) {
                // Group members always come from BookshelfManager by group name, whichever manager
                // supplied the entry.
                CopyOnWriteArrayList<ShelfBook> items = BookshelfManager.getInstance().getItemsByGroup(item.itemName);
                int len = items == null ? 0 : items.size();
                for (int i = 0; i < len; i++) {
                    book = items.get(i);
                    if (book != null) {
                        if (!BookShelfManager.getInstance().containsItem(book.mID)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                book = mData.book;
                if (book == null) {
                    return false;
                }
                return BookShelfManager.getInstance().containsItem(book.mID);
            }
        } else {
            // Same logic as the branch above, with the entry taken from BookshelfManager.
            HistoryItem mData = BookshelfManager.getInstance().getBean(position, shelfType == -1);
            if (mData == null) return false;
            item = mData.shelfItem;
            if (BookshelfManager.isGroup(mData)) {
                CopyOnWriteArrayList<ShelfBook> items = BookshelfManager.getInstance().getItemsByGroup(item.itemName);
                int len = items == null ? 0 : items.size();
                for (int i = 0; i < len; i++) {
                    book = items.get(i);
                    if (book != null) {
                        if (!BookShelfManager.getInstance().containsItem(book.mID)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                book = mData.book;
                if (book == null) {
                    return false;
                }
                return BookShelfManager.getInstance().containsItem(book.mID);
            }
        }
    }

    /**
     * Adds or removes the book, or every non-null member of a group, in BookShelfManager, and
     * redraws only when at least one add or remove returns true. Example: selecting a three-book
     * group with one book already selected changes two, sets modified, and triggers one
     * notifyDataSetChanged; repeating the call changes nothing and does not redraw.
     */
    @Override
    public void setSelected(int position, boolean selected)
    {
        ShelfItem item;
        boolean modified = false;
        ShelfBook book;
        if (shelfType == 1) {
            HistoryItem mData = DramaHistoryManager.INSTANCE.getBean(position, false);
            if (mData == null) return;
            item = mData.shelfItem;
            if (BookshelfManager.isGroup(mData)) {
                CopyOnWriteArrayList<ShelfBook> items = BookshelfManager.getInstance().getItemsByGroup(item.itemName);
                int len = items == null ? 0 : items.size();
                for (int i = 0; i < len; i++) {
                    book = items.get(i);
                    if (book != null) {
                        if (selected ? BookShelfManager.getInstance().addItem(book) : BookShelfManager.getInstance().removeItem(book)) {
                            modified = true;
                        }
                    }
                }
            } else {
                book = mData.book;
                modified = selected ? BookShelfManager.getInstance().addItem(book) : BookShelfManager.getInstance().removeItem(book);
            }
            if (modified) {
                notifyDataSetChanged();
            }
        } else {
            HistoryItem mData = BookshelfManager.getInstance().getBean(position, shelfType == -1);
            if (mData == null) return;
            item = mData.shelfItem;
            if (BookshelfManager.isGroup(mData)) {
                CopyOnWriteArrayList<ShelfBook> items = BookshelfManager.getInstance().getItemsByGroup(item.itemName);
                int len = items == null ? 0 : items.size();
                for (int i = 0; i < len; i++) {
                    book = items.get(i);
                    if (book != null) {
                        if (selected ? BookShelfManager.getInstance().addItem(book) : BookShelfManager.getInstance().removeItem(book)) {
                            modified = true;
                        }
                    }
                }
            } else {
                book = mData.book;
                modified = selected ? BookShelfManager.getInstance().addItem(book) : BookShelfManager.getInstance().removeItem(book);
            }
            if (modified) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns getCount(), so the number includes any placeholder cell and the ad slot.
     */
    @Override
    public int getSelectedCount() {
        return getCount();
    }

    /**
     * Counts the source entries, pads an empty shelf to one placeholder cell, then adds one when
     * the ad slot shows. Example: 8 books with the ad enabled give 9 cells, and 0 books outside
     * edit mode give 1 cell, which getView renders invisible.
     */
    @Override
    public int getCount()
    {
        int count;
        if (shelfType == 1) {
            count = DramaHistoryManager.INSTANCE.getCount(false);
        } else {
            count = BookshelfManager.getInstance().getCount(shelfType == -1);
        }
        // The placeholder is left out only for the -1 shelf in edit mode, so that shelf can show
        // zero cells.
        if (!BookshelfManager.getInstance().isEditMode() || shelfType != -1) {
            // 空书架时保留一个占位
           count = count == 0 ? 1 : count;
        }
        return isAdSlotVisible() ? count + 1 : count;
    }

    /**
     * Only grid position 5 can be the ad, and only while isAdSlotVisible holds; the +1 in getCount
     * and the shift in getView depend on this same position.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 5 && isAdSlotVisible()) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_BOOK;
    }

    /**
     * The framework requires every value from getItemViewType to be below this count; 0 and 1 both
     * are.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }


    /**
     * Binds one cell. It maps the grid position to a data index around the ad slot and returns the
     * shared ad view at position 5. Otherwise it reuses or builds a book cell, fetches the entry,
     * and draws it as a single book (item types 5, 1 and 7) or as a folder (type 2); other types
     * keep only the reset state and the content description.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 广告位之后的数据位置需要减去广告占用的一位
        final int dataPosition;
        // Example: with the ad shown, positions 0 to 4 read data 0 to 4, position 5 is the ad, and
        // position 6 reads data index 5.
        if (position > 5 && isAdSlotVisible()) {
            dataPosition = position - 1;
        } else {
            dataPosition = position;
        }
        // 检查是否是广告位置
        if (getItemViewType(position) == VIEW_TYPE_AD) {
            // Fetched from the fragment only once and reused for every later bind of the slot.
            if (shelfAdView == null) {
                shelfAdView = fragment.getShelfBookAdView();
            }
            sendShelfParams();
            return (View) shelfAdView;
        }
        BookImageView view;
        // An ad view offered for recycling is skipped here, because the cast in the else branch is
        // only valid for book cells.
        if (convertView == null || convertView instanceof IAdView) {
            if (shelfType == -1) {
                view = new BookImageView(context);
            } else {
                view = new DramaImageView(context);
            }
            // Height is 189 dp for the -1 shelf and 152 dp otherwise, converted to pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(shelfType == -1 ? 189 : 152));
            view.setId(R.id.iv_item_view);
            view.setLayoutParams(params);
        } else {
            view = (BookImageView) convertView;
            // 需要重置视图状态
            view.reset();
        }
        HistoryItem mData;
        if (shelfType == 1) {
            mData = DramaHistoryManager.INSTANCE.getBean(dataPosition, false);
        } else {
            mData = BookshelfManager.getInstance().getBean(dataPosition, shelfType == -1);
        }
        ShelfBook book = null;
        ShelfItem item = mData == null ? null : mData.shelfItem;
        // A missing entry, such as the placeholder of an empty shelf, leaves the cell invisible
        // but still holding its grid slot; the else branch makes a recycled hidden cell visible
        // again.
        if (item == null)
        {
            view.setVisibility(View.INVISIBLE);
            return view;
        } else if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        int itemType = item.itemType;
        String contDesc = "";
        // 重置文件夹背景为默认状态
        view.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);
        // Clears any tag label left on a recycled cell; the single-book branch sets it again when
        // the book has an mKocValue.
        view.setKocDrawable(null, "");
        switch (itemType)
        {
            // There is no break, so type 5 runs the single-book code below; its description
            // survives because that code only fills the description when it is still empty.
            case 5: {
                view.resetAnimation();
                contDesc = "bookshelf_plus_cover";
            }
            // 继续按单本书处理
            case 1:
            case 7: {
                if ("".equals(contDesc)) {
                    contDesc = "bookshelf_ebook_cover";
                }
                // Keeps the ID of the book this recycled cell showed before, so the animation is
                // reset only when a different book is bound.
                long bookId = view.getChildHolderAt(0) != null ? view.getChildHolderAt(0).getId() : -1;
                view.clearChild();
                view.setFolder(false);
                book = mData.book;
                if (book != null) {
                    // The second flag is true only in normal shelf mode and only for books of type
                    // 31.
                    view.setBookShelf(shelfType == -1, ShelfMode.Normal == BookShelfManager.getInstance().getShelfMode() && book.getType() == 31);
                    contDesc = contDesc + "/" + book.getName();
                    if (book.mBookId != bookId) view.resetAnimation();
                    // Type 13 books get an empty grey name and skip the chapter text, event data
                    // and exposure setup; in the edit modes below they are hidden.
                    if (book.getType() == 13) {
                        view.setNameDrawable(new MultiLineTextDrawable(), "", R.color.color_999999);
                    } else {
                        if(shelfType != -1 && view instanceof DramaImageView){
                            // 设置短剧类型
                            view.setDramaType(shelfType);
                        }
                        MultiLineTextDrawable drawable = new MultiLineTextDrawable();
                        // With an mKocValue, that value is shown as the name and the real title
                        // goes into the tag drawable with a prefix; shelfType 1 draws the name in
                        // black.
                        if(!TextUtils.isEmpty(book.mKocValue)){
                            // 用于读书埋点
                            view.setKocDrawable(new MultiLineTextDrawable(), "书名：" + book.getName());
                            if ( shelfType == 1){
                                view.setNameDrawable(drawable, book.mKocValue, com.kwad.sdk.R.color.black);
                            }else{
                                view.setNameDrawable(drawable, book.mKocValue);
                            }
                        }else{
                            view.setKocDrawable(null, "");
                            view.setNameDrawable(drawable, book.getName());
                            if ( shelfType == 1){
                                view.setNameDrawable(drawable, book.getName(), com.kwad.sdk.R.color.black);
                            }else{
                                view.setNameDrawable(drawable, book.getName());
                            }
                        }
                        setChapterText(view, book);
                        // Stores the data index (not the grid position) and fixed labels on the
                        // book for events; non -1 shelves also attach the play ID and name before
                        // the book is handed to the cell for exposure reporting.
                        book.setBookEventData("book", dataPosition, "书封样式", "书架");
                        book.setKocEvent(book.mKocValue);
                        if(shelfType != -1){
                            book.setDramaEvent(String.valueOf(book.getPlayId()), book.getName());
                        }
                        view.setExposeEvent(book);
                    }
                    view.addChildHolder(book);
                    // In either edit mode, a book already in BookShelfManager is refreshed there
                    // and drawn as selected, any other book as editable, and type 13 is hidden.
                    // Outside edit mode the cell is drawn normally and a type 13 cell is shown
                    // again, undoing a hide left from edit mode.
                    if (ShelfMode.Edit_Normal == BookShelfManager.getInstance().getShelfMode() || ShelfMode.Eidt_Drag == BookShelfManager.getInstance().getShelfMode()) {
                        if (book.getType() == 13) {
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            if (BookShelfManager.getInstance().containsItem(book.mID)) {
                                BookShelfManager.getInstance().updateItem(book);
                                view.setmImageStatus(BookImageView.ImageStatus.Selected);
                            } else {
                                view.setmImageStatus(BookImageView.ImageStatus.Edit);
                            }
                        }
                    } else {
                        view.setmImageStatus(BookImageView.ImageStatus.Normal);
                        if (book.getType() == 13) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    String path = PATH.getBookCoverPath(book.getBookPath());
                    // For type 12, a cover path equal to the path PATH derives from the book file
                    // is passed as empty; any other cover path is passed unchanged.
                    String coverPath = book.getType() == 12 && path.equals(book.mCoverPath) ? "" : book.mCoverPath;
                    view.setCover(context, 10, BM.loadCover(book.getType()), coverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                }
            }
            break;
            // 文件夹
            case 2: {
                long bookId = -1;
                if (view.getChildHolderAt(0) != null) {
                    // Keeps the first child book of a recycled cell so the animation is kept when
                    // the same book is still among the covers.
                    bookId = view.getChildHolderAt(0).mBookId;
                }
                view.clearChild();
                view.setFolder(true);
                view.setFolderName(item.itemName);
                view.setNameDrawable(new MultiLineTextDrawable(), item.itemName);
                view.setOnFolderSelectAllListener(this);
                if (ShelfMode.Edit_Normal == BookShelfManager.getInstance().getShelfMode() || ShelfMode.Eidt_Drag == BookShelfManager.getInstance().getShelfMode()) {
                    view.setmImageStatus(BookImageView.ImageStatus.Edit);
                } else {
                    view.setmImageStatus(BookImageView.ImageStatus.Normal);
                }
                CopyOnWriteArrayList<ShelfBook> items = BookshelfManager.getInstance().getItemsByGroup(item.itemName);
                int len = items == null ? 0 : items.size();
                // Example: a seven-book group shows 共7本; the count covers every member, not only
                // the four drawn covers.
                view.setChapDrawable(new MultiLineTextDrawable(), new StringBuilder().append("共").append(len).append("本").toString());
                boolean resetBookId = true;
                int selectCount = 0;
                for (int i = 0; i < len; i++) {
                    book = items.get(i);
                    if (book != null) {
                        // Selection is counted over every member before the i > 3 cutoff, so only
                        // four covers are drawn while the selected count covers the whole group.
                        if (BookShelfManager.getInstance().containsItem(book.mID)) {
                            selectCount++;
                            if (book != null) {
                                BookShelfManager.getInstance().updateItem(book);
                            }
                        }
                        if (i > 3) continue;
                        String path = PATH.getBookCoverPath(book.getBookPath());
                        // Unlike the single-book branch, this clears mCoverPath on the book object
                        // itself when a type 12 book uses the derived path.
                        if (book.getType() == 12 && path.equals(book.mCoverPath)) {
                            book.mCoverPath = "";
                        }
                        // Stays true unless one of the first four members has the ID the recycled
                        // cell showed before; in that case the animation is kept.
                        resetBookId = bookId == book.getId() ? false : resetBookId;
                        view.addChildHolder(book);
                        book.setBookEventData("book", dataPosition, "书封样式", "书架");
                        view.setExposeEvent(book);
                        // The member index is also the cover slot, and only indexes 0 to 3 reach
                        // this point.
                        switch (i) {
                            case 0:
                                view.setCover(context, 0, BM.loadCover(book.getType()), book.mCoverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                                break;
                            case 1:
                                view.setCover(context, 1, BM.loadCover(book.getType()), book.mCoverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                                break;
                            case 2:
                                view.setCover(context, 2, BM.loadCover(book.getType()), book.mCoverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                                break;
                            case 3:
                                view.setCover(context, 3, BM.loadCover(book.getType()), book.mCoverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                                break;
                        }
                    }
                }
                if(resetBookId)view.resetAnimation();
                view.setFolderSelectedBookCounts(selectCount);
                contDesc = "bookshelf_folder_cover";
            }
            break;
            default:
        }
        Util.setContentDesc(view, contDesc);
        // Hides the cell at highlightPosition, compared with the raw grid position. For folders,
        // book holds the last member read, so the check also applies to a folder whose last member
        // is non-null and not type 13.
        if (book != null && book.getType() != 13) {
            if (highlightPosition == position) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        // Forces a redraw of the first cell, and only on API level 15.
        if (position == 0 && 15 == Build.VERSION.SDK_INT) {
            view.invalidate();
        }
        return view;
    }

    /**
     * 释放context引用，避免内存泄漏
     */
    public void releaseContext() {
        // From here on, getView passes null to any cell it builds and to setCover, so call this
        // only once the grid will bind no more views.
        this.context = null;
    }
    /**
     * 标记短剧ID为已曝光
     * @param id 要标记的短剧ID
     */
    public void markIdAsExposed(String id) {
        // 只有当shelfType为1时才跟踪已曝光的ID
        if (shelfType != 1) {
            return;
        }
        // The set is static, so a mark lasts across adapter instances for the life of the process.
        if (exposedIds != null) {
            exposedIds.add(id);
            LOG.D("liming", "markIdAsExposed - 标记短剧ID为已曝光: " + id);
        }
    }
    
    /**
     * 检查短剧ID是否已曝光
     * @param id 要检查的短剧ID
     * @return 如果已曝光返回true，否则返回false
     */
    public boolean isIdExposed(String id) {
        // 只有当shelfType为1时才跟踪已曝光的ID
        if (shelfType != 1) {
            return false;
        }
        // Lookup is by exact string in the shared set; if no set exists, every ID counts as not
        // exposed.
        return exposedIds != null && exposedIds.contains(id);
    }
    /**
     * Replaces the cached ad view; getView asks the fragment for one only while this is null.
     */
    public void setShelfAdView(IAdView shelfAdView)
    {
        this.shelfAdView = shelfAdView;
    }

    @Override
    public int getSelectedIndex()
    {
        return highlightPosition;
    }

    /**
     * Takes a raw grid position, which getView compares before the ad shift.
     */
    @Override
    public void setSelectedIndex(int i)
    {
        highlightPosition = i;
    }

    /**
     * Only item types 1, 3 and 2 can be dragged; types 5 and 7 and missing entries cannot. Like
     * isSelected, it passes the index to getBean without the ad shift.
     */
    @Override
    public boolean isDraggable(int i)
    {
        boolean draggable = false;
        HistoryItem mData;
        ShelfItem item;
        if (shelfType == 1) {
            mData = DramaHistoryManager.INSTANCE.getBean(i, false);
            item = mData == null ? null : mData.shelfItem;
            if (item != null) {
                int itemType = item.itemType;
                if (itemType == 1
                        || itemType == 3
                        || itemType == 2) {
                    draggable = true;
                }
            }

        } else {
            mData = BookshelfManager.getInstance().getBean(i, shelfType == -1);
            item = mData == null ? null : mData.shelfItem;
            if (item != null) {
                int itemType = item.itemType;
                if (itemType == 1 || itemType == 3
                        || itemType == 2) {
                    draggable = true;
                }
            }
        }
        return draggable;
    }

    /**
     * Toggles selection of the whole group named s. If any non-null member is unselected, all
     * members are added; only when all are already selected are they all removed. Example: with 2
     * of 3 selected the third is added, and with 3 of 3 selected all three are removed. An empty
     * group changes nothing and triggers neither events nor a redraw.
     */
    @Override
    public void onNameChanged(String s)
    {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        CopyOnWriteArrayList<ShelfBook> arr = BookshelfManager.getInstance().getItemsByGroup(s);
        int len = arr == null ? 0 : arr.size();
        boolean changed = false;
        boolean selected = false;
        ShelfBook book;
        for (int j = 0; j < len; j++) {
            book = arr.get(j);
            if (book != null) {
                if (!BookShelfManager.getInstance().containsItem(book.mID)) {
                    selected = true;
                    break;
                }
            }
        }

        for (int j = 0; j < len; j++) {
            book = arr.get(j);
            if (book != null) {
                if (selected ? BookShelfManager.getInstance().addItem(book) : BookShelfManager.getInstance().removeItem(book)) {
                    changed = true;
                }
            }
        }
        // Events and the redraw follow only when at least one add or remove returned true.
        if (changed) {
            if (selected) {
                //全选
                SensorsDataHelper.trackPreferenceClick("bookshelf_click", "书架", "文件夹内全选");
                // This second event is sent only for select-all, never for deselect-all.
                BookEntry.trackEvent("choose_file", "", "", "", "", "edit");
            } else {
                //全不选
                SensorsDataHelper.trackPreferenceClick("bookshelf_click", "书架", "文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Goes through the grid's attached children and, for each book cell whose event has a
     * non-empty item ID not yet in the shared set, fires the cell's exposure. The ID is recorded
     * only when manualTriggerExposure returns true, so a failed trigger is tried again on the next
     * pass. Non-book children such as the ad are skipped, and any exception is logged and
     * swallowed.
     */
    public void exposeVisibleViews() {
        // 只有当shelfType为1时才执行曝光检查
        if (shelfType != 1) {
            LOG.D("liming", "checkVisibleViewsExposure - 非看过页面，跳过曝光检查");
            return;
        }
        if (fragment == null) {
            LOG.E("liming", "checkVisibleViewsExposure - mBookShelfFragment为null");
            return;
        }
        if (exposedIds == null) {
            LOG.E("liming", "checkVisibleViewsExposure - mExposedIds为null");
            return;
        }
        try {
            GridView gv = fragment.mViewGridShelf;
            if (gv != null) {
                int firstVisiblePosition = gv.getFirstVisiblePosition();
                int visibleChildCount = gv.getChildCount();
                // Used only for the log line; the loop below reads the attached children directly.
                int lastVisiblePosition = firstVisiblePosition + visibleChildCount - 1;
                
                LOG.D("liming", "checkVisibleViewsExposure - firstVisiblePosition: " + firstVisiblePosition + 
                        ", lastVisiblePosition: " + lastVisiblePosition + 
                        ", childCount: " + visibleChildCount);
                
                int exposedCount = 0;
                // 遍历所有可见的子视图
                for (int i = 0; i < gv.getChildCount(); i++) {
                    View child = gv.getChildAt(i);
                    if (child instanceof BookImageView) {
                        BookImageView bookImageView = (BookImageView) child;
                        // 使用BookEvent中的itemId作为key，而不是position
                        BookEvent bookEvent = bookImageView.mExposeEvent;
                        if(bookEvent != null && !TextUtils.isEmpty(bookEvent.getItemId())){
                            String itemId = bookEvent.getItemId();
                            // 检查是否已经曝光过
                            if (!isIdExposed(itemId)) {
                                // 使用BookImageView的方法触发曝光事件
                                if (bookImageView.manualTriggerExposure()) {
                                    // 只有在成功触发曝光后才标记ID为已曝光
                                    markIdAsExposed(itemId);
                                    exposedCount++;
                                    LOG.D("liming", "checkVisibleViewsExposure - 成功曝光ID: " + itemId);
                                }
                            } else {
                                LOG.D("liming", "checkVisibleViewsExposure - ID已曝光过，跳过: " + itemId);
                            }
                        }
                    }
                }
                
                // exposedCount is the number of IDs newly reported in this pass, not the number of
                // cells checked.
                LOG.D("liming", "checkVisibleViewsExposure - 检查了 " + exposedCount + " 个BookImageView，已曝光ID数量: " + exposedIds.size());
            } else {
                LOG.E("liming", "checkVisibleViewsExposure - GridView为空");
            }
        } catch (Exception e) {
            LOG.E("liming", "checkVisibleViewsExposure失败", e);
        }
    }
    /**
     * Replaces any scroll listener already on the fragment's grid with one that runs an exposure
     * pass 300 ms after scrolling stops; onScroll does nothing. A missing grid is logged and not
     * retried, and a null fragment ends up in the catch block.
     */
    private void setupScrollListener() {
        try {
            GridView gv = fragment.mViewGridShelf;
            if (gv != null) {
                gv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // SCROLL_STATE_IDLE表示滚动停止
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 延迟一小段时间后检查曝光
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exposeVisibleViews();
                                }
                            }, 300);
                        }
                    }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
                LOG.D("liming", "setupScrollListener - 成功设置滚动监听器");
            } else {
                LOG.E("liming", "setupScrollListener - GridView为空");
            }
        } catch (Exception e) {
            LOG.E("liming", "setupScrollListener失败", e);

        }
    }

    /**
     * A null observer is ignored instead of being passed to the superclass.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Always null, so callers must fetch data by position through the managers.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * The position serves as the ID, so IDs do not stay with entries when the data changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
