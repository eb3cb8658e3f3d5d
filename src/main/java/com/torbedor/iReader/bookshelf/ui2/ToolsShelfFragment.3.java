package com.torbedor.iReader.bookshelf.ui2;
import android.app.Activity;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.anim.DialogVisibilityHelper;
import com.dj.cihuai.book.BookOpener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookDownloadState;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.search.ShelfSearchIndex;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfBookQuery;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.OpenModeManager;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.BookFeeManager;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    private ProgressDialogHelper progressDialogHelper; // 加载中弹框

    public ShelfMode shelfMode = ShelfMode.Normal;
    private String currentFolderId;
    private ViewGridBookShelf gridBookShelf;
    private OpenBookView openBookView;
    EditShelfBottomLayout editBottomLayout;
    private ShelfBook mLastClickShelfBook = null;
    private boolean mAllCheck = false;

    private LinearLayout folderContentLayout;
    private BookShelfFrameLayout folderContainer2;
    private BookShelfFrameLayout moveFolderLayout;

    private EditText folderNameEdit; // 创建文件夹时候，修改文件夹名称View
    private LinearLayout editViewLayout;
    LinearLayout bottomButtonLayout;
    private FolderViewPager folderViewPager;
    private ShelfBook currentFolderItem;
    private TextView folderNameTextView;
    private TextView titleView;
    private long animDuration = 150;
    boolean isAnimating = false;

    private BookshelfManager.CountListener bottomBarListener = new BookshelfManager.CountListener() {
        @Override
        public void onCountChanged(int count) {
            updateBottomBarStatus();
        }
    };

    /**
     * Returns true once a book with this path is found; a single book checks slot 0, a folder
     * checks at most its first four slots.
     */
    private boolean updateBookViewByPath(BookImageView bookImageView, final String path, boolean needChecked) {
        if (bookImageView != null) {
            if (!bookImageView.isFolder) // 单本书
            {
                return updateMatchingBookView(bookImageView, path, needChecked, 0);
            }
            // 是文件夹，最多检查前4本
            else
            {
                int count = bookImageView.getBookCount();
                int checkCount = 4;
                if (count <= 4)
                    checkCount = bookImageView.getBookCount();
                for (int i = 0; i < checkCount; i++) {
                    if (updateMatchingBookView(bookImageView, path, needChecked, i))
                        return true;
                }
            }
        }
        return false;
    }

    private boolean updateMatchingBookView(BookImageView bookImageView, final String path, boolean needChecked, int index) {
        ShelfBook matchingBook = bookImageView.getShelfBook(index);
        if (matchingBook != null && !TextUtils.isEmpty(matchingBook.mBookPath) && matchingBook.mBookPath.equals(path)) {
            BookDownloadState tempBookStatus = DBAdapter.getInstance().initState(matchingBook.mBookPath);
            BookDownloadState bookStatus = matchingBook.bookStatus;
            // Status and progress are copied into the book's existing state object, so every
            // holder of this ShelfBook sees the new values.
            bookStatus.status = tempBookStatus.status;
            bookStatus.progress = tempBookStatus.progress;

            BookItemView bookItem = bookImageView.getItemView(index);
            if (bookItem == null) {
                bookItem = bookImageView.getItemView(10);
            }
            // 需要选中的时候，选上
            if (bookItem != null && needChecked) {
                bookItem.setSelected(true);
            }
            // 更新界面
            bookImageView.postInvalidate();
            return true;
        }
        return false;
    }

    private void onEditModeBookClick(int clickSource, BookImageView bookImageView) {
        // Selection toggles only in Edit_Normal; drag mode ignores these clicks.
        if (BookshelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal) {
            return;
        }
        ShelfBook shelfBook = bookImageView.getShelfBook(0);
        if (shelfBook != null) {
            int bookType = shelfBook.mBookType;
            // 书籍类型13和30不可选择
            if (bookType != 13 && bookType != 30) {
                boolean isFolder = bookImageView.isFolder;
                if (isFolder) {
                    // Guards against a double tap opening the folder twice.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    openFolder(bookImageView);
                    SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择文件夹");
                } else {
                    if (isFolder) {
                        onFolderSelectAll();
                    } else {
                        BookImageView.ImageStatus status = bookImageView.getImageStatus();
                        BookImageView.ImageStatus selectedStatus = BookImageView.ImageStatus.Selected;
                        // Selected goes back to Edit with tg 0, and Edit becomes Selected with tg
                        // 1; any other status changes nothing but still refreshes the bottom bar.
                        if (status == selectedStatus) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            // Resource type 1 reports its resource id as bid; other types report
                            // the book id.
                            if (shelfBook.mResourceType == 1) {
                                map.put("bid", String.valueOf(shelfBook.mResourceId));
                            } else {
                                map.put("bid", String.valueOf(shelfBook.mBookId));
                            }
                            map.put("tg", String.valueOf(0));
                            BEvent.event("mu020101", map);
                            bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                            bookImageView.playCheckAnimation(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);
                            removeSelectedEditBook(bookImageView.getShelfBook(0));
                        } else if (status == BookImageView.ImageStatus.Edit) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            if (shelfBook.mResourceType == 1) {
                                map.put("bid", String.valueOf(shelfBook.mResourceId));
                            } else {
                                map.put("bid", String.valueOf(shelfBook.mBookId));
                            }
                            map.put("tg", String.valueOf(1));
                            BEvent.event("mu020101", map);
                            bookImageView.setImageStatus(selectedStatus);
                            bookImageView.playCheckAnimation(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);
                            addSelectedEditBook(bookImageView.getShelfBook(0));
                            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择书籍");
                        }
                    }
                    updateBottomBarStatus();
                    // 在文件夹内点击，同步书架上该文件夹的选中状态
                    if (clickSource == 1) {
                        BookImageView folderImageView = gridBookShelf.findBookImageByClass(bookImageView.getBookClass());
                        if (folderImageView != null) {
                            // The folder's checkbox follows the state of the book just clicked.
                            if (bookImageView.getImageStatus() == BookImageView.ImageStatus.Edit) {
                                folderImageView.hideCheckBox();
                            } else {
                                folderImageView.showCheckBox();
                            }
                            folderImageView.invalidate();
                            refreshFolderTitleSelectCounts(folderImageView.selectedCount);
                        }
                        refreshFolderSelectAllTv();
                    }
                    // Clicks on the shelf itself recheck the select-all state.
                    if (clickSource == 0) {
                        initCheckAll();
                    }
                }
            }
        }
    }

    private void hideEditBarLayout(BookOpener openBookOption, boolean flag) {
        if (bottomButtonLayout != null && (bottomButtonLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            // A second hide request during a running animation is dropped, including its
            // changeCursor.
            if (isAnimating) {
                return;
            }
            // Slides the button bar up by its own full height before the listener takes over.
            DialogVisibilityHelper.animateTransform(bottomButtonLayout, Animation.RELATIVE_TO_SELF, 0, //FromXType,
                    Animation.RELATIVE_TO_SELF, 0, //ToXType,
                    Animation.RELATIVE_TO_SELF, 0, //FromYType,
                    Animation.RELATIVE_TO_SELF, -1, // ToYType,
                    animDuration, new RemoveViewAnimationListener(flag));
        } else {
            changeCursor();
        }
    }

    private void hideEditLayout(BookOpener openBookOption, boolean flag) {
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (isAnimating) {
                return;
            }
            // Slides the edit bar down by its own full height; the listener receives the open
            // option and the flag.
            DialogVisibilityHelper.animateTransform(editBottomLayout, Animation.RELATIVE_TO_SELF, 0, //FromXType,
                    Animation.RELATIVE_TO_SELF, 0, //ToXType,
                    Animation.RELATIVE_TO_SELF, 0, //FromYType,
                    Animation.RELATIVE_TO_SELF, 1, // ToYType,
                    animDuration, new SwitchViewAnimationListener(flag, openBookOption));
        } else {
            changeCursor();
        }
    }

    private void clearInvalidBook() {
        try {
            Cursor c = new ShelfBookQuery().queryVisibleBooks();

            while (c != null && c.moveToNext()) {
                // 垃圾数据判断
                int downTotalSize = c.getInt(c.getColumnIndex("downtotalsize"));
                int type = c.getInt(c.getColumnIndex("type"));
                if (!CartoonBookUtils.isCartoonFlag(downTotalSize) && type != 26 && type != 27) {
                    String path = c.getString(c.getColumnIndex("path"));
                    // A row is purged only when its file is gone, its path is not the
                    // "Net_Book_Path" placeholder, it is not downloading and it is not a fee book;
                    // cartoon rows and types 26 and 27 are never checked.
                    if (!FILE.isExist(path) && !path.equals("Net_Book_Path") && !Ebk3DownloadManager.getInstance().isDownloading(path) && !BookFeeManager.getInstance().isFeeBook(path)) {
                        // The search index and the database row go first, then the book file,
                        // cover, chapter list, chapter cache, open type and preference key for the
                        // same book id.
                        ShelfSearchIndex.getInstance().removeFromIndex(path);
                        String coverPath = c.getString(c.getColumnIndex("coverpath"));
                        int bookId = c.getInt(c.getColumnIndex("bookid"));
                        DBAdapter.getInstance().deleteBook(path);

                        FILE.delete(path);
                        FILE.delete(coverPath);
                        FILE.delete(PATH.getChapListPathName_New(bookId));
                        FILE.clearChapCache(bookId);
                        OpenModeManager.getInstance().deleteOpenType2(String.valueOf(bookId));
                        SPHelperBook.getInstance().removeKey(String.valueOf(bookId));
                    }
                }
            }
            updateBookItem(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void ebkDownloadFinish(Message msg) {

        // The temporary cloud download task, when one is named, is finished before the finished
        // path is checked.
        if (msg.getData() != null) {
            String cloudBookPathTmp = msg.getData().getString("cloudBookPathTmp");
            if (cloudBookPathTmp != null) {
                Download mDownload = Ebk3DownloadManager.getInstance().getTask(cloudBookPathTmp);
                if (mDownload != null)
                    mDownload.finish();
            }
        }
        String finishedBookPath = (String) msg.obj;
        // An empty or null path ends here, before any refresh.
        if (STR.isEmptyNull(finishedBookPath))
            return;
        notifyAdapter();
        // 在文件夹中下载完毕
        if (isFolderShow()) {
            changeFolderCursor(currentFolderId, true);
        }

        // Only a download whose path equals the pending folder item's path, or contains its book
        // id, goes on to open the book; any other finished download leaves the pending item
        // untouched.
        if (currentFolderItem == null || (!TextUtils.equals(currentFolderItem.mBookPath, finishedBookPath) && !finishedBookPath.contains(String.valueOf(currentFolderItem.mBookId)))) {
            return;
        }
        // The book is opened only while the fragment is resumed, but a matching item is cleared
        // either way, so a finish that arrives in the background never opens it later.
        if (mIsOnResume) {
            // The path is updated only when the pending item is the same object as the last
            // clicked book.
            if (currentFolderItem == mLastClickShelfBook)
                currentFolderItem.mBookPath = finishedBookPath;
            openBookCheckFail(currentFolderItem, null, OpenMode.NONE);
        }
        currentFolderItem = null;
    }

    private View getChildBook() {
        if (gridBookShelf.getChildCount() > 0) {
            return gridBookShelf.getChildAt(0);
        }
        return null;
    }

    final void exitEditMode(BookOpener openBookOption) {
        mAllCheck = false;
        updateCheckStatus(false);
        setEnableRefresh40(true);
        // The count listener is detached before the selection is cleared below, so a count change
        // from clearing no longer reaches updateBottomBarStatus.
        BookshelfManager.getInstance().removeListener(bottomBarListener);
        if (editBottomLayout != null) {
            BookSHUtil.removeFromParent(editBottomLayout);
            // Cleared so later hide calls find no edit layout and fall through to changeCursor.
            editBottomLayout = null;
        }
        removeFolderView();
        setShelfMode(ShelfMode.Normal);
        gridBookShelf.isReorderable(false);
        gridBookShelf.applyGridPadding();
        BookshelfManager.getInstance().clearAll();
        changeCursor();
        if (openBookOption != null) {
            openBookOption.doDismissPost();
        }
    }

    private void moveBookToShelf(ShelfBook shelfBook, BookDragView dragView) {
        if (shelfBook != null && dragView != null) {
            // The database row is updated before the view is added, and isDropped marks the drag
            // as handled.
            DBAdapter.getInstance().updateShelftype(shelfBook.mID, 4);
            gridBookShelf.addDraggedBook(shelfBook, dragView);
            dragView.isDropped = true;
        }
    }

    private void enterEditMode(BookImageView ShelfBook) {
        if (shelfMode == ShelfMode.Normal) {
            // Entering from Normal needs a pressed view; entering from drag mode only switches
            // mode.
            if (ShelfBook == null)
                return;
            setShelfMode(ShelfMode.Edit_Normal);
            // List shelves enter edit mode with nothing preselected.
            if (!isListShelf()) {
                selectBookOrFolder(ShelfBook);
            }
            setDataEditMode();
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        gridBookShelf.isReorderable(true);
        if (folderViewPager != null && folderViewPager.getVisibility() == View.VISIBLE) {
            // Folder pages are looked up by using the current page index as the view id.
            if (folderViewPager.findViewById(folderViewPager.getCurrentItem()) != null)
                ((ViewGridFolder) folderViewPager.findViewById(folderViewPager.getCurrentItem())).isReorderable(true);
        }
    }

    private void openFolder(BookImageView bookImageView) {
        if (bookImageView == null) {
            return;
        }
        // The folder view and its name listener are built on first open only; later opens just lay
        // it out again.
        if (folderContainer2 == null) {
            addFolderView();
            initFoldNameEtvListener();
        } else {
            changeFoldContentViewParams();
        }
        notifyFolderViewPager(bookImageView.getBookClass());
        showFolderAnimation();
    }

    private void selectBookOrFolder(BookImageView bookImageView) {
        if (bookImageView != null) {
            // 长按选中的是文件夹
            if (bookImageView.isFolder)
            {
                // 全选
                CopyOnWriteArrayList<ShelfBook> listBook = ShelfDataManager.getInstance().getItemsOfType(bookImageView.folderType);
                // A null list selects nothing, and null entries are skipped.
                int size = listBook == null ? 0 : listBook.size();
                for (int i = 0; i < size; i++) {
                    ShelfBook tempLists = listBook.get(i);
                    if (tempLists != null) {
                        BookshelfManager.getInstance().addItem(tempLists);
                    }
                }
                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择文件夹");
            } else {
                ShelfBook matchingBook = bookImageView.getShelfBook(0);
                if (matchingBook != null) {
                    BookshelfManager.getInstance().addItem(matchingBook);
                    SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    final void dissmissLoad() {
        // Posted to the handler so it can be called from any thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialogHelper.dismissDialog();
            }
        });
    }

    private void exitMoveToFolder() {
        if (moveFolderLayout != null && moveFolderLayout.isShown()) {
            dismissFolderPanel(false, null);
        }
    }

    private void createFolder(Activity activity) {
        BookshelfDialogs.showNewFolderDialogCentered(activity, APP.getString(R.string.add_new_folder_name), folderNameDialogListener);
    }

    private int determinWidthPosition(View view) {
        // With grid left 0, view left 240 and sLeftOffset 12 this gives 252.
        return gridBookShelf.getLeft() + view.getLeft() + BookImageView.sLeftOffset;
    }

    private int determinYPosition() {
        int[] location = new int[2];
        gridBookShelf.getLocationInWindow(location);
        // With the grid at window y 300, padding top 20, sTopOffset 8 and sTopPadding 4 this gives
        // 332.
        return BookImageView.sTopOffset + BookImageView.sTopPadding + gridBookShelf.getPaddingTop() + location[1];
    }

    private void dismissEditView() {
        if (editViewLayout != null && editViewLayout.getVisibility() == View.VISIBLE) {
            // The click listener and the text watcher are removed before the edit field hides, so
            // hiding it cannot start another rename.
            folderContentLayout.setOnClickListener(null);
            folderNameEdit.removeTextChangedListener(folderNameWatcher);
            folderNameTextView.setVisibility(View.VISIBLE);
            editViewLayout.setVisibility(View.INVISIBLE);
            DialogVisibilityHelper.animateScale(editViewLayout, 1.0F, 0.0F, 1.0F, 1.0F, 200L, Boolean.FALSE,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 动画结束后收起软键盘
                            folderNameEdit.post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });
        }
    }

    private void exitFolder() {
        // An open name editor is committed first; the folder closes only on a later call.
        if (editViewLayout.getVisibility() == View.VISIBLE) {
            changeFolderName();
        } else if (folderContainer2 != null && folderContainer2.isShown()) {
            closeFolderView(null, null);
        }
    }

    private void enterDragMode(BookImageView ShelfBook) {
        if (ShelfBook == null)
            return;
        // Unlike enterEditMode, this always preselects the pressed view, list shelf or not.
        setShelfMode(ShelfMode.Eidt_Drag);
        selectBookOrFolder(ShelfBook);
        setDataEditMode();
    }

    private void editDone() {
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            // Ignored while a drag view is showing.
            if (isDragShow()) {
                return;
            }
            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "完成");
            BEvent.event("edit_finish");
            dismissFolderAnimated(null, false);
        }
    }

    /**
     * Returns the class shared by every selected item, or null when the selection is empty or
     * mixed: {"A","A"} gives "A", {"A","B"} gives null.
     */
    private String getEditSameFolder() {
        String folderBookClass = null;
        Map<String, ShelfBook> map = BookshelfManager.getInstance().getItemMap();
        Collection<ShelfBook> shelfBookList = map.values();
        for (ShelfBook shelfBook : shelfBookList) {
            if (folderBookClass == null) {
                folderBookClass = shelfBook.mBookClass;
                continue;
            }
            // All folder-type classes count as one group, so a selection made only of them returns
            // the first class seen, even if the classes differ; which one comes first follows the
            // map's iteration order.
            if (DBAdapter.isFolderTypeBookShelf(folderBookClass)) {
                if (!DBAdapter.isFolderTypeBookShelf(shelfBook.mBookClass)) {
                    return null;
                }
            } else if (DBAdapter.isFolderTypeBookShelf(shelfBook.mBookClass)) {
                return null;
            } else if (folderBookClass.equals(shelfBook.mBookClass) == false) {
                return null;
            }
        }
        return folderBookClass;
    }

    private void hideBookShelfMenu(final Runnable runnable) {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        // The runnable runs right away, whether or not a menu was showing.
        if (runnable != null) {
            runnable.run();
        }
    }

    protected ZYDialog menuDialog;

}
