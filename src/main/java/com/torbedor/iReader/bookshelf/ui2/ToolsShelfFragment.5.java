package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.openbook.OpenBookUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.ClickEventReporter;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.ShelfSearchManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.OpenMode;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.core.ebk3.DownloadListener;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.io.File;

/**
 * 工具书屏
 */
public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    public ShelfMode shelfMode = ShelfMode.Normal;
    private TextView titleView;
    EditShelfBottomLayout editBottomLayout;

    private com.torbedor.iReader.bookshelf.item.ShelfBook selectedBook = null;//选中的书籍

    private View bgView;
    private Point dragPoint;

    private FolderViewPager folderViewPager;
    private OpenBookView openBookView;
    private BookImageView animBookView;
    private ViewGridBookShelf gridBookShelf;

    private ProgressDialogHelper progressDialogHelper;
    // 开书动画进行中
    private boolean animating = false;
    private com.torbedor.iReader.bookshelf.item.ShelfBook currentFolderItem;
    private FrameLayout folderContainer;
    private TextView folderTitleTv;

    private TextView moveFolderTitleTv;
    private BookShelfFrameLayout moveFolderLayout;

    private boolean isLoadingFolder = false;

    /**
     * 连接相关书籍
     *
     * @param bookPath 书籍路径
     * @param name     书名
     * @param bookId   书籍ID
     */
    private void onRelatedBook(final String bookPath, String name, final int bookId) {
        String okText = APP.getString(bookId > 0 ? R.string.dialog_bookshelf_del_redownload : R.string.btn_ok);
        BookshelfDialogs.showDeleteSourceDialog(getActivity(),
                APP.getString(R.string.clear_book_byBookshelf),
                APP.getString(R.string.clear_other_book),
                APP.getString(R.string.btn_cancel), okText, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object object) {
                        // Type 1 or a null object does nothing. Any other event must carry a
                        // Boolean, or the cast below throws.
                        if (type == 1 || object == null)
                            return;
                        boolean isCheck = (Boolean) object;
                        if (type == 11) {
                            // For a book with a positive id, the online detail page opens in
                            // addition to the cleanup.
                            if (bookId > 0) {
                                DynamicPluginLauncher.launch(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + bookId, null);
                            }
                            // When checked, clearInvalidBook runs instead of removing just this
                            // path. Otherwise only this book is removed, along with its folder if
                            // that is now empty.
                            if (isCheck) {
                                clearInvalidBook();
                            } else {
                                // The folder class is read before the row is deleted, because it
                                // cannot be looked up afterwards.
                                String class1 = DBAdapter.getInstance().queryBookListClassById(bookPath);
                                DBAdapter.getInstance().deleteBook(bookPath);
                                ShelfSearchManager.getInstance().removeBook(bookPath);
                                if (!TextUtils.isEmpty(class1))
                                    DBAdapter.getInstance().deleteFolderIfIsEmpty(class1);
                                updateBookItem(ShelfMode.Normal, null, null);
                            }
                        }
                    }
                });
    }

    private void onSearchClick() {
        // The flag is set on every tap, including taps in edit mode.
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In edit modes the button closes the open folder instead of searching, and does nothing
        // while a drag is shown.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (isDragShow())
                return;
            dismissFolderAnimated(null, false);
        } else {
            ClickEventReporter.report("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), 1);
            CollectionEventReporter.reportBookshelfStyle("search", "搜索", isListShelf(), true);
            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "搜索按钮");
            mPresenter.trackItemPosition("搜索");
        }
    }

    /**
     * 打开书籍的封面动画，动画结束后打开书籍
     */
    private void openAnimation(com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook, View v) {
        // While mDisableAnimation is false, this only sends message 203 and the cover animation
        // below is not run.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }
        // Taps during the open animation are ignored; the flag is cleared 200 ms after the
        // animation ends.
        if (animating) {
            return;
        }

        // If openBookInternal handles the book, no animation is played.
        if (OpenBookUtil.openBookInternal(getActivity(), selectedBook.mBookId, selectedBook.mBookPath, selectedBook.mBookType, CartoonBookUtils.isCartoonFlag(selectedBook.mDownTotalSize))) {
            return;
        }

        checkOpenBookViewNull();
        animBookView = (BookImageView) v;

        int[] location = getBookViewLocation(animBookView);
        // With time sort the animation starts from a child book's x and determinYPosition, not
        // from the tapped view. x stays 0 when the shelf has no children.
        if (BookSHUtil.isTimeSort()) {
            dragPoint = new Point();
            if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                View childView = getChildBook();
                if (childView != null) {
                    int widthPosition = determinWidthPosition(childView);
                    dragPoint.x = widthPosition;
                }
            }
            dragPoint.y = determinYPosition();
            openBookView.setFirstPoint(dragPoint);
        } else {
            dragPoint = new Point();
            dragPoint.x = location[0];
            dragPoint.y = location[1];
            openBookView.setFirstPoint(dragPoint);
        }

        animating = true;
        BookCover cover = animBookView.getBookCover();
        openBookView.startAnim(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openBook(true);
                // The delay keeps taps ignored briefly after openBook starts.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }, cover.getCover(), cover.getCoverWidth(),
                cover.getCoverHeight(), location[0], location[1], shelfBook.mCoverPath);

    }

    private void openBook(boolean isAnimation) {
        openBook(isAnimation, true);
    }

    private void openBookByType(com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook, View v, OpenMode openAnimationMode) {
        // 多窗口模式及类型26、27的书籍不使用打开动画
        if (!APP.isInMultiWindowMode && shelfBook != null && (shelfBook.mBookType == 26 || shelfBook.mBookType == 27)) {
            openAnimationMode = OpenMode.NONE;
        } else if (APP.isInMultiWindowMode) {
            openAnimationMode = OpenMode.NONE;
        }

        // The read source is set before either path so the opened book reports the shelf as its
        // source.
        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (openAnimationMode) {
            case NONE:
                // x comes from the second child only; with fewer than two children it stays 0.
                dragPoint = new Point();
                if (gridBookShelf != null) {
                    if (gridBookShelf.getChildCount() > 1) {
                        View childView = gridBookShelf.getChildAt(1);
                        int widthPosition = determinWidthPosition(childView);
                        dragPoint.x = widthPosition;
                    }
                }
                dragPoint.y = determinYPosition();
                if (openBookView != null)
                    openBookView.setFirstPoint(dragPoint);
                openBook(false);
                break;
            case Animation:
                openAnimation(shelfBook, v);
                break;
            default:
                break;
        }
    }

    private void openBookCheckFail(final com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook, final View v, final OpenMode openAnimationMode) {
        if (shelfBook == null)
            return;

        // Only types 9 and 10 with the open-fail marker file get the repair prompt; everything
        // else opens directly.
        if ((shelfBook.mBookType == 9 || shelfBook.mBookType == 10) && FILE.isExist(PATH.getBookNameCheckOpenFail(shelfBook.mBookPath))) {
            APP.showDialog(getString(R.string.title_fix_lastopen), getString(R.string.tips_lastopen_fail), R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {

                @Override
                public void onEvent(int tag, Object message) {
                    // Tag 11 starts the repair; any other tag opens the book normally.
                    if (tag == 11) {
                        // When Device.getNetType() returns -1, the repair is not attempted and
                        // nothing is deleted.
                        if (Device.getNetType() == -1) {
                            APP.showToast(R.string.tips_cannot_fix_net_invalid);
                        } else {
                            // The cache and book file are deleted before chapter 1 is downloaded
                            // again to the same path.
                            FILE.delete(PATH.getBookCachePathNamePostfix(shelfBook.mBookPath));
                            FILE.delete(shelfBook.mBookPath);
                            BookItem book = DBAdapter.getInstance().queryBook(shelfBook.mBookPath);
                            if (book != null && book.mBookID > 0) {
                                String path = PATH.getChapPathName(book.mBookID, 1);
                                String url = URL.appendURLParam(Util.getBookChapTmpDownloadURL(book.mBookID, 1));
                                final ChapDownload_Block cdb = new ChapDownload_Block(url, shelfBook.mBookPath, path, book.mBookID, 1);
                                // Cancelling the progress dialog cancels the chapter download.
                                final APP.OnDialogEventListener dialogListener = new APP.OnDialogEventListener() {

                                    @Override
                                    public void onCancel(Object message) {
                                        cdb.cancel();
                                    }

                                };
                                cdb.setListener(new DownloadListener() {

                                    @Override
                                    public void onFinish() {
                                        APP.hideProgressDialog();
                                        // The marker is removed only on success, so after a
                                        // failure the repair prompt appears again on the next
                                        // open.
                                        FILE.delete(PATH.getBookNameCheckOpenFail(shelfBook.mBookPath));
                                        APP.showToast(R.string.tips_fix_success);
                                    }

                                    @Override
                                    public void onStart() {
                                        APP.showProgressDialog("", dialogListener, cdb);
                                    }

                                    @Override
                                    public void onError() {
                                        APP.hideProgressDialog();
                                        APP.showToast(R.string.tips_fix_fail);
                                    }
                                });
                                cdb.start();
                            } else {
                                APP.showToast(R.string.tips_cannot_fix);
                            }
                        }
                    } else {
                        openBookByType(shelfBook, v, openAnimationMode);
                    }
                }
            }, null);
        } else {
            openBookByType(shelfBook, v, openAnimationMode);
        }
    }

    /**
     * 判断是否可以打开书籍
     * false：不能打开书籍
     */
    private boolean openBookCheckTool(com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook) {
        // selectedBook and currentFolderItem are reset on every call, including calls that return
        // false.
        selectedBook = shelfBook;
        currentFolderItem = null;
        // A book with a nonzero status is not opened; the tap toggles its download and refreshes
        // the cover. It is remembered in currentFolderItem only if its id is positive.
        if (shelfBook != null && shelfBook.bookStatus.status != 0) {
            Ebk3DownloadManager.getInstance().changeDownloadStatus(selectedBook.mBookPath);
            updateBookCover(selectedBook.mBookPath, false);
            if (shelfBook.mBookId > 0)
                currentFolderItem = shelfBook;
            return false;
        }
        // Cartoon books and types 26 and 27 are exempt from the missing-file check.
        if (shelfBook != null && !TextUtils.isEmpty(shelfBook.mBookPath)
                && !(new File(selectedBook.mBookPath)).exists()
                && !CartoonBookUtils.isCartoonFlag(selectedBook.mDownTotalSize)
                && selectedBook.mBookType != 26 && selectedBook.mBookType != 27) {
            // 书籍文件不存在
            if (shelfBook.mBookId == 0 && selectedBook.mBookType != 29) {
                // A missing file with id 0 and type other than 29 offers the relink or delete
                // dialog; other missing books go to the presenter.
                onRelatedBook(selectedBook.mBookPath, selectedBook.mBookName, selectedBook.mBookId);
            } else {
                mPresenter.onItemClick(shelfBook);
                updateBookCover(shelfBook.mBookPath, false);
                if (shelfBook.mBookId > 0)
                    currentFolderItem = shelfBook;
            }
            return false;
        }

        if (selectedBook != null && selectedBook.mBookType == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {// PDF插件未安装
            BookshelfNavigator.showPdfPluginTip();
            return false;
        }

        if (selectedBook != null && FileItem.isOffice(selectedBook.mBookType) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {// office插件未安装
            BookshelfNavigator.showOfficePluginTip();
            return false;
        }
        return true;
    }

    /**
     * 打开网络书籍（书城）
     */
    private boolean openBookNet(com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook) {
        if (shelfBook != null && shelfBook.mBookPath != null && shelfBook.mBookPath.equals("Net_Book_Path")) {
            // 添加网络书籍
            CollectionEventReporter.reportBookshelfStyleBrief("add_book", "书架页添加书籍", false);
            jumpToBookStore();
            return true;
        }
        return false;
    }

    /**
     * 无打开动画直接打开书籍
     */
    private void openBookWithoutAnimation(final com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook) {
        // The "Net_Book_Path" entry is not a book; tapping it opens the store.
        if (openBookNet(shelfBook)) {
            return;
        }

        // The click is reported before the checks, so it is recorded even when the book does not
        // open.
        onBookClick(shelfBook);
        if (!openBookCheckTool(shelfBook)) {
            return;
        }
        if (shelfBook != null && shelfBook.mBookType == 12 && SlideManager.getInstance().isPdfUpdate()) {
            String textStr = APP.getString(R.string.tip_confirm_update_pdf);
            APP.showDialog(APP.getString(R.string.ask_tital), textStr, R.array.alert_btn_d,
                    new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int which, Object obj) {

                            // Case 1 does nothing, case 11 starts the PDF plugin without opening
                            // the book, and any other choice opens the book as is.
                            switch (which) {
                            case 1:
                                break;
                            case 11:
                                Plugin.startPluginPDF(APP.getCurrActivity());
                                break;

                            default:
                                openBookCheckFail(shelfBook, null, OpenMode.NONE);
                                break;
                            }
                        }
                    }, null);
            return;
        }
        openBookCheckFail(shelfBook, null, OpenMode.NONE);
    }

    /**
     * 刷新文件夹
     */
    private void refreshFolderAndTitle() {
        ViewGridFolder folderView = getCurrentFolder();
        // Nothing is refreshed while the current folder is absent or hidden.
        if (folderView == null || folderView == null || !folderView.isShown())
            return;
        folderView.refresh();

        refreshFolderSelectAllTv();

        if (gridBookShelf != null) {
            BookImageView folderBook = gridBookShelf.findBookImageByClass(folderView.getFolderName());

            if (folderBook != null) {
                refreshFolderTitleSelectCounts(folderBook.selectedCount);
            }
        }
        changeFolderCursor(folderView.getFolderName());
    }

    /**
     * 刷新文件夹全选按钮字样等
     */
    private void refreshFolderSelectAllTv() {
        updateBottomBarStatus();
    }

    /**
     * 刷新文件夹title显示信息
     */
    private void refreshFolderTitleSelectCounts(int count) {
        if (folderTitleTv == null) {
            return;
        }
        if (shelfMode == ShelfMode.Normal) {
            folderTitleTv.setVisibility(View.VISIBLE);
        } else {
            folderTitleTv.setVisibility(View.VISIBLE);
            editBottomLayout.setSelectedCount(count);
        }
    }

    /**
     * 刷新书籍移动至文件夹的title显示信息
     */
    private void refreshMoveFolderTitle(int selectedCount) {
        if (moveFolderLayout == null || moveFolderLayout.getVisibility() != View.VISIBLE
                || moveFolderTitleTv == null) {
            return;
        }

        String text;
        // A count of zero or less shows the generic title instead of a number.
        if (selectedCount <= 0) {
            text = getResources().getString(R.string.selected_book);
        } else {
            text = getResources().getString(R.string.fold_selected_num, selectedCount);
        }
        moveFolderTitleTv.setText(text);
    }

    private void refreshSort(final int sortType) {
        // Sorting runs on a new thread so the database work stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = "";
                // The default sort position is passed unchanged for sort types 1 to 3; only type 4
                // replaces it with the result of onSortByLocal.
                int sortPos = 1000000;

                switch (sortType) {
                case 1:
                    // Type 1 rows sort by booklist ext_txt3, other rows by item_ext_txt1; the left
                    // join keeps rows with no matching booklist entry.
                    sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                    break;
                case 2:
                    // Same as type 1, but rows with a higher shelfItemType come first.
                    sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                    break;
                case 3:
                    // For type 2 rows, time is the latest readlasttime among booklist rows whose
                    // class equals shelfItemClass, and has_progress is 1 if any such row has
                    // curChapIndex above 0. Rows with progress come first, then the newest, then
                    // by pinyin.
                    sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time,  case when shelfItemType = 1 then case when b.curChapIndex > 0 then 1 else 0 end else  case when (select count(*) from booklist where class = shelfItemClass and curChapIndex > 0) > 0 then 1 else 0 end end as has_progress  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by has_progress desc, time desc , sortpinyin";
                    break;
                case 4:

                    sortPos = onSortByLocal();
                    // Only rows of type 2, and rows of type 1 whose bookid is not 0, are ordered
                    // here; other type 1 rows are left out of this query.
                    sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";

                    break;
                default:
                    break;
                }

                // Locking the shared DBAdapter instance keeps other code that locks it from
                // interleaving, and the transaction commits both order updates together or
                // neither.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();

                    updateBookAndFolderOrder(sql, sortPos);

                    updateBooksInFolderSort(sortType);

                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }
                // View updates must run on the UI thread. isLoadingFolder is cleared only here,
                // after the shelf is refreshed and the dialog dismissed.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyAdapter();

                        progressDialogHelper.dismissDialog();
                        gridBookShelf.smoothScrollToPosition(0);
                        isLoadingFolder = false;
                    }
                });
            }
        }).start();
    }
}
