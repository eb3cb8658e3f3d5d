package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.model.BookOpener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.DeleteThread;
import com.torbedor.iReader.bookshelf.manager.ShelfFolderManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.Interface;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderBookAdapter;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.voice.media.PlaybackNotifier;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    /**
     * Only identity matters here: onCancel compares the dialog tag against this object, so only a
     * cancel of the delete progress dialog stops bookManager.
     */
    private static final Object sFolderLock = new Object();//  删除对话框的标识对象

    /**
     * 新建文件夹按钮
     */
    private TextView folderCreateTv;

    ViewGroup shelfContainer;
    /**
     * 移动到文件夹的布局
     */
    private RelativeLayout folderOverlayLayout;
    private BookShelfFrameLayout moveFolderLayout;
    private TextView moveFolderTitleTv;

    /**
     * Converted once at class load from 8dp. It is the per-step distance when the pulled-down
     * header scrolls back. At density 2.0 it is 16px.
     */
    private static final int sPaddingPx = Util.dipToPixel2(APP.getAppContext(), 8);
    private BookImageView animBookView;

    /**
     * 唯一的一个grid
     */
    private ViewGridBookShelf gridBookShelf;
    /**
     * 要打开的书
     */
    private ShelfBook selectedBook = null;
    private ShelfItem bookAnimRect;


    private boolean isBusy = false;


    private Point dragPoint;

    private ViewShelfHeadParent shelfHeadParent;
    private LinearLayout editViewLayout;

    private View folderEditBar;
    private View clearNameButton;
    private EditText folderNameEdit;
    private String currentFolderId;
    private boolean animating = false;

    private ProgressDialogHelper progressDialogHelper;
    private DeleteThread bookManager;

    private OpenBookView openBookView;

    /**
     * 书架的状态
     */
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookShelfFrameLayout folderContainer2;
    private Interface.TitleChangeListener folderCursorListener = new Interface.TitleChangeListener() {
        @Override
        public void onTitleChanged(String title) {
            changeFolderCursor(title);
        }
    };

    EditShelfBottomLayout editBottomLayout;

    @SuppressLint("InflateParams")
    private void initCategoryGridView() {
        // Inflation and listener wiring happen once. Later calls reuse the same views.
        if (moveFolderLayout != null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        moveFolderLayout = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only_new, null, false);
        folderOverlayLayout = (RelativeLayout) moveFolderLayout.findViewById(R.id.bookshelf_folder_only_ll);
        // Setting a click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views underneath.
        folderOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        folderEditBar = moveFolderLayout.findViewById(R.id.move_to_folder_view_bg);
        moveFolderTitleTv = (TextView) moveFolderLayout.findViewById(R.id.title_selected_books);
        View closeButton = moveFolderLayout.findViewById(R.id.Id_close_folder_only);
        closeButton.setOnClickListener(folderCloseClickListener);
        moveFolderLayout.setListener(folderCloseListener);

        folderCreateTv = (TextView) folderOverlayLayout.findViewById(R.id.tv_folder_create);
        folderCreateTv.setOnClickListener(toolbarClickListener);
    }

    /**
     * 在编辑模式下，处理全选状态
     */
    private void initCheckAll() {
        // No-op in normal mode or before the shelf container exists.
        if (shelfMode == ShelfMode.Normal || shelfContainer == null) {
            return;
        }
        //书的数量
        int allBooksCount = ShelfFolderManager.getInstance().getBookCount();
        // An empty shelf never counts as all checked. Otherwise everything is checked only when
        // the selected count equals the total book count.
        if (allBooksCount != 0 && BookshelfManager.getInstance().getItemCount() == allBooksCount) {
            updateCheckStatus(true);
        } else {
            updateCheckStatus(false);
        }
    }


    private void initFoldNameEtvListener() {
        clearNameButton.setOnClickListener(toolbarClickListener);
        folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name is committed only when focus is lost while the edit layout is visible.
                // The keyboard is hidden before the rename and cursor refresh.
                if (!hasFocus && editViewLayout != null && editViewLayout.isShown()) {
                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                    updateFolderName();
                    changeCursor();
                }

                // The container's edit mode follows focus on every change, independent of the
                // check above.
                if (null != folderContainer2) {
                    folderContainer2.setEditMode(hasFocus);
                }
            }
        });
        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO, DONE and IME_NULL (Enter from a hardware key) all commit the name. Returning
                // true consumes every editor action, so the IME's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    changeFolderName();
                }
                return true;
            }
        });
    }

    private void initFolder() {
        ViewGridFolder folder = getCurrentFolder();
        if (folder != null) {
            currentFolderId = folder.getFolderId();
            folder.setTitleChangeListener(folderCursorListener);
            folder.setLongPressListener(longPressListener);
            folder.setDragListener(dragListener);
            folder.setItemTouchListener(itemTouchListener);
            BaseAdapter adapter = (FolderBookAdapter) folder.getAdapter();
            // The folder's edit mode mirrors the shelf manager. In Edit_Normal, selections are
            // redrawn. In any other mode they are reset.
            if (BookshelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                folder.setEditMode(true);
                adapter.notifyDataSetChanged();
                folder.refreshSelection();
            } else {
                folder.setEditMode(false);
                folder.resetSelection();
            }
        }
        // Runs even when no folder is current.
        refreshFolderSelectAllTv();
    }


    /**
     * Names reserved for shelf-type folders and the uncategorized label count as existing. Other
     * names need an exact, case-sensitive match with a stored class. A toast is shown whenever
     * true is returned.
     */
    private boolean isFolderExist(String folderName) {
        String uncategorized = getResources().getString(R.string.bookshelf__general__without_category);
        if (DBAdapter.isFolderTypeBookShelf(folderName) || folderName.equals(uncategorized)) {
            APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        } else {
            LinkedList<String> classList = DBAdapter
                    .getInstance().queryAllClassfy();
            for (int i = 0; i < classList.size(); i++) {
                String dbClassName = classList.get(i);
                if (folderName.equals(dbClassName)) {
                    APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Returns true if the path equals the book path of any entry in the manager's copied map. All
     * entries are scanned.
     */
    private boolean isTTSBookIsDeleted(String path) {
        boolean isTtsBookIsDelete = false;
        Map<Long, ShelfBook> shelfMap = BookshelfManager.getInstance().copyItems();
        for (Map.Entry<Long, ShelfBook> entry : shelfMap.entrySet()) {
            if (path.equals(entry.getValue().mBookPath))
                isTtsBookIsDelete = true;
        }
        return isTtsBookIsDelete;
    }

    /**
     * The panel is dismissed, the drag ended and the cursor refreshed in that order. The folder
     * view is also closed only when no folders remain.
     */
    private void handleFolderRemoved(BookOpener bookOpener) {
        dismissFolderPanel(true, bookOpener);
        endFolderDrag(null, null);
        changeCursor();
        if (ShelfFolderManager.getInstance().getFolderCount() == 0) {
            dismissFolderAnimated(null, false);
        }
    }


    /**
     * 移动到文件夹
     */
    private void moveToFolder(int startPosition) {
        //加载文件夹列表，并显示
        initCategoryGridView();
        sheMoveToFolderParams();
        String currentClassFy = getEditSameFolder();
        String allClassfyString;
        // The folder list depends on the selection's common folder. With none, every folder is
        // listed. For a shelf-type folder, three fixed classes are excluded. Otherwise only the
        // current folder is excluded.
        if (TextUtils.isEmpty(currentClassFy)) {
            allClassfyString = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else if (DBAdapter.isFolderTypeBookShelf(currentClassFy)) {
            allClassfyString = "select * from shelfitem where shelfItemType == 2 " +
                    "and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' " +
                    "and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' " +
                    "and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
        } else {
            // 单引号转义，避免文件夹名破坏 SQL 语句
            allClassfyString = "select * from shelfitem where shelfItemType == 2 " +
                    "and shelfItemClass != '" + currentClassFy.replace("'", "''") + "' order by shelfItemOrder";
        }
        Cursor cursor = DBAdapter.getInstance().execRawQuery(allClassfyString);
        // A null cursor leaves the panel unbuilt and nothing is shown.
        if (cursor == null) {
            return;
        }
        ViewGridMoveToFolder moveToFolderView = (ViewGridMoveToFolder) folderOverlayLayout.findViewById(R.id.floder_only_grid_view);

        FolderGridAdapter adapter;

        // False only when the selection's common folder is a shelf-type folder. The same flag
        // drives both the adapter and the show animation.
        boolean moveFromAllBooks = true;
        if (!TextUtils.isEmpty(currentClassFy) && DBAdapter.isFolderTypeBookShelf(currentClassFy)) {
            moveFromAllBooks = false;
        }

        adapter = new FolderGridAdapter(APP.getAppContext(), moveToFolderView, cursor, moveFromAllBooks);
        moveToFolderView.setAdapter(adapter);

        // The layout is attached to the activity content once and reused afterwards, because its
        // parent stays set.
        if (moveFolderLayout.getParent() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.BOTTOM);
            getActivity().addContentView(moveFolderLayout, layoutParams);
        }

        moveToFolderView.setOnItemClickListener(gridItemClickListener);
        //添加动画
        showMoveToFolderAnimation(moveFromAllBooks, cursor.getCount());
    }

    private void msgHeadRecommendGuide() {
        // A negative scrollY means the header is pulled down. Each pass moves it up one step and
        // re-posts message 70100 after 10ms. Once it is within one step it snaps to 0, clears
        // isBusy, leaves grid edit mode and records that the guide was seen. With a 16px step, -40
        // goes to -24, then -8, then 0. At y >= 0 nothing changes, including isBusy.
        int y = shelfHeadParent.getScrollY();
        if (y < 0) {
            if (y < -sPaddingPx) {
                shelfHeadParent.scrollBy(0, sPaddingPx);
                getHandler().sendEmptyMessageDelayed(70100, 10);
            } else {
                shelfHeadParent.scrollTo(0, 0);
                isBusy = false;
                shelfHeadParent.setGridEditMode(false);
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            }
        }

    }


    /**
     * 重置并跳转到第一条
     */
    private void msgMoveToFirst() {
        changeCursor();
        dismissFolderPanel(true, null);
        // The scroll to the top is posted 300ms after the cursor change and the panel dismissal.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridBookShelf.smoothScrollToPosition(0);
            }
        }, 300);

    }

    /**
     * 开启书
     */
    private void msgOpenBook() {
        // Type 12 needs the pdf plugin and office types need the office plugin. Either missing
        // shows an install tip instead of opening the book.
        if (selectedBook.mBookType == 12
                && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            BookshelfNavigator.showPdfInstallTip();
            return;
        }
        if (selectedBook != null) {
            if (FileItem.isOffice(selectedBook.mBookType)) {
                if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                    BookshelfNavigator.showOfficeInstallTip();
                    return;
                }
            }
        }
        openBook(true);
    }

    private void notifyAdapter() {
        notifyAdapter(false);
    }

    private void onBookShelfAnim(Message msg) {
        bookAnimRect = (ShelfItem) msg.obj;
        checkOpenBookViewNull();
        // A start point is computed only when the shelf is not time-sorted, the item is kind 1 and
        // marked to animate, and the grid has children.
        if (!BookSHUtil.isTimeSort()) {
            if (bookAnimRect.kind == 1 && bookAnimRect.animate && gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                dragPoint = new Point();
                boolean isSetPoint = false;
                // The loop does not stop on a match, so if several visible covers share the path,
                // the last one sets the start point.
                for (int i = 0; i < gridBookShelf.getChildCount(); i++) {
                    BookImageView bookImageView = (BookImageView) gridBookShelf.getChildAt(i);
                    if (bookImageView.books == null || bookImageView.books.get(0) == null) {
                        continue;
                    }
                    if (bookAnimRect.bookPath == null) {
                        continue;
                    }
                    if (bookAnimRect.bookPath.equals(bookImageView.books.get(0).mBookPath)) {
                        int[] xy = getBookViewLocation(bookImageView);
                        dragPoint.x = xy[0];
                        dragPoint.y = xy[1];
                        openBookView.setFirstPoint(dragPoint);
                        isSetPoint = true;
                    }
                }
                // Fallback when no visible cover matches. compareOrderByBookId picks one of the
                // two paths: if it is the target's, the animation starts just below the screen,
                // otherwise just above it. The x position centres a cover, e.g. (1080 - 300) / 2 =
                // 390.
                if (!isSetPoint) {
                    // 要打开的书不在可见区域时，从屏幕上方或下方开始动画
                    View view = getChildBook();
                    if (view != null && view instanceof BookImageView) {
                        String smallBookPath = DBAdapter.getInstance().compareOrderByBookId(bookAnimRect.bookPath, ((BookImageView) getChildBook()).books.get(0).mBookPath);
                        if (!TextUtils.isEmpty(smallBookPath)) {
                            if (smallBookPath.equals(bookAnimRect.bookPath)) {
                                dragPoint.y = DeviceInfor.DisplayHeight() + BookImageView.shelfOffsetY;
                            } else {
                                dragPoint.y = -BookImageView.shelfOffsetY;
                            }
                            dragPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.coverWidth) / 2;
                            openBookView.setFirstPoint(dragPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 动画结束
     */
    private void onCloseBookAnimationEnd() {
        animating = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }

        // The flag and the bitmap cache are cleared at once. Removing the view and nulling
        // openBookView are posted to the application handler, so they run on a later message-loop
        // pass.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                BookSHUtil.removeFromParent(openBookView);
                openBookView = null;
            }
        });

    }

    private void onConfirm(String title, String tip, IDefaultFooterListener listener) {
        // The progress dialog is closed before the OK dialog is shown.
        progressDialogHelper.dismissDialog();
        APP.showDialog_OK_new(title, tip, listener, true);
    }

    private void onDeleteSelctedBook(boolean deleteFile) {
        // Only deleting files needs the SD card. Removing shelf entries alone proceeds without it.
        if (!SDCARD.hasSdcard() && deleteFile) {
            String title = APP.getString(R.string.no_sdcard);
            String tip = APP.getString(R.string.tip_sdcard_file_not_can);
            onConfirm(title, tip, null);
            return;
        }
        // Playback is stopped when any items are selected or the current book is on the shelf.
        if (BookshelfManager.getInstance().hasItems()
                || BookshelfManager.getInstance().isCurrentBookInShelf()) {
            PlaybackNotifier.getInstance().exit();
        }
        // The cancel listener is registered before the thread starts. Cancelling clears
        // bookManager whichever dialog was cancelled.
        progressDialogHelper.setDialogListener(new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object lock) {
                if (lock.equals(sFolderLock) && bookManager != null) {
                    bookManager.cancel();
                }
                bookManager = null;
            }
        }, sFolderLock);
        bookManager = new DeleteThread(getHandler(), deleteFile);
        bookManager.start();
        // Runs right after the delete thread starts, without waiting for it to finish.
        stopAndReleaseTTSWhenBookIsDeleted(deleteFile);

    }

    private void onEditDragAgainMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void onFolderSelectAll() {
        // Select-all is ignored while a book is being dragged in the folder.
        if (isFoldDraging()) {
            return;
        }
        FolderBookAdapter adapter = getCurrentFolderAdapter();
        CopyOnWriteArrayList<ShelfBook> books = ShelfFolderManager.getInstance().getFolderBooks(currentFolderId);
        ArrayMap<String, String> params = new ArrayMap<>();
        // The button toggles: if not everything is selected, it selects every folder book,
        // otherwise it deselects them. "tg" records which way it went, 1 for select and 2 for
        // deselect.
        if (!adapter.isAllSelected()) {
            params.put("tg", "1");
            int size = 0;
            if (books != null) {
                size = books.size();
                for (int i = 0; i < books.size(); i++) {
                    ShelfBook book = books.get(i);
                    if (book != null) {
                        addSelectedEditBook(book);
                    }
                }
            }
            BookImageView imageView = gridBookShelf.findBookImageByClass(currentFolderId);
            if (imageView != null) {
                // The folder cover's badge count is set to the list size, and the bottom options
                // follow it.
                imageView.setSelectedCount(size);
                imageView.invalidate();
                refreshFolderTitleSelectCounts(imageView.selectCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setOptionalEnabled(true);
            }
            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "文件夹内全选");
        } else {
            params.put("tg", "2");
            if (books != null) {
                for (int i = 0; i < books.size(); i++) {
                    ShelfBook book = books.get(i);
                    if (book != null) {
                        removeSelectedEditBook(book);
                    }
                }
            }

            BookImageView imageView = gridBookShelf.findBookImageByClass(currentFolderId);

            if (imageView != null) {
                // After deselecting, the badge is zeroed and the bottom options are disabled.
                imageView.setSelectedCount(0);
                imageView.invalidate();
                refreshFolderTitleSelectCounts(imageView.selectCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setOptionalEnabled(false);
            }
            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", params);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
