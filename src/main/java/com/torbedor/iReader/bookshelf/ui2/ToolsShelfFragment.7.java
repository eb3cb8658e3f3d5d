package com.torbedor.iReader.bookshelf.ui2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.dj.cihuai.model.BookOpener;
import com.dj.cihuai.PendingTaskIds;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderPagerAdapter2;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import java.util.ArrayList;

/**
 * Bookshelf fragment for the tools shelf. It manages the main book grid, a folder overlay that
 * pages between folders, and normal, edit and drag modes, and it reacts to handler messages and
 * privilege broadcasts.
 */
public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {
    private View bgView;
    private ArrayList<String> folderNames;
    private String currentFolderId;
    private TextView folderNameTextView;
    private TextView titleView;
    private TextView moveToFolderText;
    FolderPagerAdapter2 folderPagerAdapter;
    private SmartRefreshLayout refreshLayout;
    private AdapterRecyclerList2 listAdapter;
    private ShelfBook currentFolderItem;
    private ProgressDialogHelper progressDialogHelper;
    EditShelfBottomLayout editBottomLayout;
    private FrameLayout folderContainer;
    private LinearLayout editViewLayout;
    private BookShelfFrameLayout folderContainer2;
    private ViewShelfHeadParent shelfHeadParent;
    private FolderViewPager folderViewPager;
    private ViewGridBookShelf gridBookShelf;
    private EditText folderNameEdit;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private ShelfBook selectedBook = null;
    private boolean allChecked = false;
    private boolean isCheckingChapUpdate = false;

    /**
     * Refreshes the cover of the visible book that matches filePath. A null or empty path does
     * nothing. Only on-screen children are scanned: the main grid first, then the current folder
     * page if the overlay is shown.
     */
    private void updateBookCover(String filePath, boolean isPath) {
        GridView gridView;

        if(filePath == null || filePath.equals("")) {
            return;
        }

        String key = filePath;
        if(this.gridBookShelf != null && this.gridBookShelf.isShown()) {
            int first = this.gridBookShelf.getFirstVisiblePosition();
            int last = this.gridBookShelf.getLastVisiblePosition();

            BookImageView imageView = null;
            // getChildAt counts visible children, not adapter positions. With first=12 and last=20
            // there are 9 children, so i runs 0..8. The scan stops at the first view that
            // updateBookViewByPath reports as matched.
            for(int i = 0; i <= last - first; ++i) {
                if(this.gridBookShelf.getChildAt(i) instanceof BookImageView) {
                    imageView = (BookImageView)this.gridBookShelf.getChildAt(i);
                }
                if(this.updateBookViewByPath(imageView, key, isPath)) {
                    break;
                }
            }
        }

        // A book inside the open folder is drawn by the folder page, not the main grid, so that
        // page is scanned separately.
        if(this.folderContainer2 != null && this.folderContainer2.isShown()) {
            gridView = this.getCurrentFolder();
            if(gridView == null) {
                return;
            }

            int first = gridView.getFirstVisiblePosition();
            int last = gridView.getLastVisiblePosition();

            for(int i = 0; i <= last - first; ++i) {
                if(this.updateBookViewByPath(((BookImageView)gridView.getChildAt(i)), key, isPath)) {
                    break;
                }
            }
        }
    }

    /**
     * Rewrites the in-folder order of every folder for the given sort mode. Modes 1 and 2 share
     * one query: ext_txt3 first, then most recently read. Mode 3 puts read time first. Mode 4 runs
     * two passes.
     */
    private void updateBooksInFolderSort(int sortMode) {
        String sql;
        String sqlAfterNoFolder;
        switch(sortMode) {
            case 1:
            case 2: {
                sql = "select id , name , ext_txt3 from booklist where class == ? " + " order by ext_txt3 , readlasttime desc ";
                sqlAfterNoFolder = "";
                break;
            }
            case 3: {
                sql = "select id , name , readlasttime from booklist where class == ? " + " order by readlasttime desc  , ext_txt3";
                sqlAfterNoFolder = "";
                break;
            }
            case 4: {
                // Books without a book id first, then the others continue the order
                sql = "select id , name , bookid from booklist where class == ? " + " and " + "bookid" + " == 0 "
                        + " and type != 13 order by ext_txt3";
                // Second pass for mode 4, covering books with a nonzero book id. Rows with book id
                // 0 and type 13 match neither query, so their order is not rewritten.
                sqlAfterNoFolder = "select id , name , bookid from booklist where class == ? " + " and " + "bookid" + " != 0 "
                        + " order by ext_txt3";
                break;
            }
            default: {
                sql = "";
                sqlAfterNoFolder = sql;
                break;
            }
        }

        ArrayList<String> folderIds = DBAdapter.getInstance().queryShelfItemAllClass();
        if(folderIds == null || folderIds.isEmpty()) {
            return;
        }

        for(String key : folderIds) {
            // Each folder's numbering starts at 1000000. In mode 4 the second pass continues from
            // the returned value: three id-less books get 1000000..1000002, and the rest start at
            // 1000003.
            int order = updateFolderBookOrder(sql, key, 1000000);
            if(sortMode == 4) {
                this.updateFolderBookOrder(sqlAfterNoFolder, key, order);
            }
        }
    }

    /**
     * Gives each row, in cursor order, consecutive order values starting at initialOrder. Returns
     * the next unused value. An empty result returns initialOrder unchanged. The "id" column index
     * is looked up once, on the first row.
     */
    private int updateFolderBookOrder(String query, String id, int initialOrder) {
        Cursor cursor;
        int current;
        int index = - 1;
        cursor = DBAdapter.getInstance().queryShelfFolderBooks(query, new String[]{id});
        current = initialOrder;
        while(cursor.moveToNext()) {
            if(index == -1) {
                index = cursor.getColumnIndex("id");
            }
            DBAdapter.getInstance().updateShelfOrderInFolderById(cursor.getInt(index), current);
            ++current;
        }

        Util.close(cursor);
        return current;
    }

    /**
     * Stores the all-checked flag and enables the bottom layout's optional actions to match it.
     */
    private void updateCheckStatus(boolean isChecked) {
        this.allChecked = isChecked;
        if(this.editBottomLayout != null) {
            this.editBottomLayout.setOptionalEnabled(isChecked);
        }
    }

    /**
     * In a folder, the title's selected count comes from that folder's icon in the main grid,
     * found by folder id.
     */
    private void updateEditFolderSelectCounts() {
        if(this.isFolderShow()) {
            ViewGridFolder fragmentFolder = this.getCurrentFolder();
            if(fragmentFolder != null) {
                BookImageView view = this.gridBookShelf.findBookImageByClass(fragmentFolder.getFolderId());
                if(view != null) {
                    this.refreshFolderTitleSelectCounts(view.selectCount);
                }
            }
        }
    }

    /**
     * Renames the current folder. An empty name, an unchanged name, or one that already exists is
     * ignored.
     */
    private void updateFolderName() {
        String editedName = this.folderNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(editedName) || editedName.equals(this.currentFolderId)) {
            return;
        }

        if(this.isFolderExist(editedName)) {
            return;
        }

        // Replaced in place, so the folder keeps its pager position.
        this.folderNames.set(this.folderNames.indexOf(this.currentFolderId), editedName);
        this.folderNameTextView.setText(editedName);

        // Update class name in database
        DBAdapter.getInstance().updateShelfClassByClass(this.currentFolderId, editedName);
        DBAdapter.getInstance().updateClass(this.currentFolderId, editedName);

        this.currentFolderId = editedName;
        this.getCurrentFolder().setFolderName(editedName);

        // Refresh folder books (because its DB class name has been updated)
        this.changeFolderCursor(this.currentFolderId);
    }

    /**
     * A count of zero or less shows the "none selected" text instead of a number.
     */
    private void updateTopEditLayoutSelectedNum(int selected) {
        if(this.moveToFolderText == null) {
            return;
        }

        String text;
        if(selected > 0) {
            text = this.getResources().getString(R.string.shelf_fold_selected_num, selected);
        }
        else {
            text = this.getResources().getString(R.string.shelf_selected_none_book);
        }

        this.moveToFolderText.setText(text);
    }

    public void changeCursor() {
        this.changeCursor(false);
    }

    @Override
    public void updateBookItem(ShelfMode shelfMode, BookImageView bookImageView, BookOpener book) {
        Util.resetLastClickTime();
        if(shelfMode == ShelfMode.Normal) {
            this.openShelfItem(book);
        }
        else if(shelfMode == ShelfMode.Eidt_Drag) {
            this.setEnableRefresh40(false);
            if(this.shelfMode == ShelfMode.Edit_Normal) {
                this.onEditDragAgainMode();
            }
            else if(this.shelfMode == ShelfMode.Normal) {
                this.enterDragMode(bookImageView);
            }
        }
        else if(shelfMode == ShelfMode.Edit_Normal) {
            this.setEnableRefresh40(false);
            this.enterEditMode(bookImageView);
            // The grid shelf shows selection counts in the folder title. The list shelf only needs
            // its adapter redrawn.
            if(!this.isListShelf()) {
                this.updateEditFolderSelectCounts();
            }
            else if(this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
        }

        Util.resetLastClickTime();
    }

    @Override
    public boolean enableScrollRight() {
        boolean isFolderShow = this.isFolderShow();
        boolean isScrollRight;
        if(isFolderShow) {
            isScrollRight = false;
        }
        else {
            isScrollRight = this.shelfMode == ShelfMode.Normal ? true : false;
        }

        return isScrollRight;
    }

    @Override
    public View findViewById(int id) {
        View view = this.folderContainer.findViewById(id);
        return view;
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tools_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tools_bookshelf);
    }

    public int getHeadHeight() {
        return shelfHeadParent.getSignLayoutHeight();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = ACTION.getIntentFilter(
                "com.torbedor.iReader.dj.privilegeBroadCast",
                "com.torbedor.iReader.dj.unlockprivilegeBroadCast"
        );

        return filter;
    }

    /**
     * Handled messages return true. Case 120 and any unlisted code fall through to super.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean consumed = false;
        switch(msg.what) {
            case 25: {
                this.msgMoveToFirst();
                consumed = true;
                break;
            }
            case 116: {
                this.isCheckingChapUpdate = false;
                if(this.refreshLayout.isRefreshing()) {
                    this.refreshLayout.finishRefresh();
                }
                Object obj = msg.obj;
                // A non-Integer payload is treated as zero new chapters.
                this.chapHaveNew(obj instanceof Integer ? ((Integer)obj).intValue() : 0);
                consumed = true;
                break;
            }
            // Forgets the remembered folder item when its path contains the file's name without
            // extension. The message is still passed on to super.
            case 120: {
                if(this.currentFolderItem != null) {
                    if(this.currentFolderItem.mBookPath.contains(FILE.getNameNoPostfix(((String)msg.obj)))) {
                        this.currentFolderItem = null;
                    }
                }

                consumed = false;
                break;
            }
            case 121:
            case 920021:
                this.updateBookCover(((DOWNLOAD_INFO)msg.getData().getSerializable("downloadInfo")).filePathName, false);
                consumed = true;
                break;
            case 122:
            case 920022: {
                this.ebkDownloadFinish(msg);
                consumed = true;
                break;
            }
            case 123:
            case 920026: {
                // No toast when the download belongs to the selected book or to a pending task id.
                // The message still counts as handled.
                if((this.selectedBook != null && this.selectedBook.mBookId == msg.arg1 ||
                        PendingTaskIds.isPending(msg.arg1))) {
                    consumed = true;
                    break;
                }

                Bundle data = msg.getData();
                // The file name is preferred. Without it, the path's name without extension is
                // shown.
                if(data != null) {
                    String bookFileName = data.getString("book_file_name");
                    if(TextUtils.isEmpty(bookFileName)) {
                        APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path")) +
                                this.getResources().getString(R.string.download_complete));
                    }
                    else {
                        APP.showToast(bookFileName + this.getResources().getString(R.string.download_complete));
                    }
                }
                consumed = true;
                break;
            }
            case 124:
            case 920024: {
                BookshelfManager.getInstance().refreshShelfItems();
                this.notifyAdapter();
                consumed = true;
                break;
            }
            case 201: {
                this.showProgressDialog2(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                consumed = true;
                break;
            }
            case 202: {
                this.updateBookItem(ShelfMode.Normal, null, null);
                this.progressDialogHelper.dismissDialog();
                consumed = true;
                break;
            }
            case 203: {
                this.msgOpenBook();
                consumed = true;
                break;
            }
            case 204: {
                consumed = true;
                break;
            }
            case 207: {
                this.changeCursor();
                this.progressDialogHelper.dismissDialog();
                consumed = true;
                break;
            }
            case 208: {
                this.showProgressDialog2(((String)msg.obj), null);
                consumed = true;
                break;
            }
            case 3002:
            case 3004: {
                this.changeCursor();
                consumed = true;
                break;
            }
            case 8005:
            case 10010: {
                // The open folder's cursor is refreshed before the main one, so both show the
                // change.
                if(this.folderContainer2 != null && this.folderContainer2.isShown()) {
                    this.changeFolderCursor(this.currentFolderId, true);
                }

                this.changeCursor();
                consumed = true;
                break;
            }
            case 920006: {
                // Adding the selected book is consumed silently. For pending task ids the toast is
                // skipped but the shelf still refreshes.
                if(this.selectedBook != null &&
                        this.selectedBook.mBookId == msg.arg1) {
                    consumed = true;
                    break;
                }

                if(!PendingTaskIds.isPending(msg.arg1)) {
                    APP.showToast(this.getString(R.string.add_bookshelf_succ));
                }
                this.changeCursor();
                consumed = true;
                break;
            }
            case 10110:
            case 10111:
            case 10112: {
                this.changeCursor();
                consumed = true;
                break;
            }
            case 70100: {
                this.msgHeadRecommendGuide();
                consumed = true;
                break;
            }
            case 920043: {
                // Menu and search open only while the presenter's view is attached. Otherwise the
                // message is dropped but still consumed.
                if(this.mPresenter.isViewAttached()) {
                    this.showBookShelfMenu();
                }
                consumed = true;
                break;
            }
            case 920044: {
                if(this.mPresenter.isViewAttached()) {
                    this.onSearchClick();
                }
                consumed = true;
                break;
            }
            case 920045: {
                this.startOpenBookViewEndAnim(true, false);
                consumed = true;
                break;
            }
            case 1111113: {
                SoftUpdateManager.showUpdatePopupForFragment(this);
                consumed = true;
                break;
            }
            case 1111115: {
                this.onBookShelfAnim(msg);
                consumed = true;
                break;
            }
        }

        if(!consumed) {
            return super.handleMessage(msg);
        }

        return consumed;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // A null intent or empty action is ignored. Both privilege broadcasts trigger the same
        // refresh.
        if(intent == null) {
            return;
        }

        if(TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            PrivilegeManager.getInstance().refresh();
        }
        else if("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            PrivilegeManager.getInstance().refresh();
        }
    }

    public void initTheme() {
        this.gridBookShelf.loadDragDrawables();
        this.shelfHeadParent.applyTheme();
    }

    /**
     * True if a drag view is showing either in the main grid or in the current folder.
     */
    public boolean isDragShow() {
        boolean consumed = true;

        if(this.gridBookShelf != null && this.gridBookShelf.dragView != null && this.gridBookShelf.dragView.isShown()) {
            return true;
        }

        AbsViewGridBookShelf fragmentFolder = this.getCurrentFolder();
        if(fragmentFolder == null || fragmentFolder.dragView == null || !fragmentFolder.dragView.isShown()) {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public boolean isEditingFolderName() {
        return this.editViewLayout != null && this.editViewLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isFoldDraging() {
        boolean ret = false;
        AbsViewGridBookShelf fragmentFolder = this.getCurrentFolder();
        if(fragmentFolder != null && fragmentFolder.dragView != null &&
                fragmentFolder.dragView.isShown()) {
            return true;
        }

        return ret;
    }

    public boolean isFolderShow() {
        if(this.folderContainer2 == null || !this.folderContainer2.isShown()) {
            return false;
        }

        return true;
    }

    /**
     * True while the head is pulled partway, that is, scrolled above zero but not resting at the
     * collapsed offset. With signLayoutHeight 120: scrollY -50 gives true, while -120 and 0 give
     * false.
     */
    public boolean isPullingHead() {
        int scrollY = this.shelfHeadParent.getScrollY();
        if(scrollY < 0 && scrollY != - ViewShelfHeadParent.signLayoutHeight) {
            return true;
        }

        return false;
    }

    public void removeFromFolder(ShelfBook withDrawImageView, BookDragView dragView) {
        dragItemOutOfFolder(withDrawImageView, dragView, true);
    }

    @Override
    public void jumpToBookStore() {
        this.mPresenter.trackItemPosition("\u66f4\u591a\u4e66\u7c4d");
        PluginRely.jumpToMainPage(this.getActivity(), MainTabConfig.LEGACY_TAB_TYPE_ONE);
    }

    @Override
    public void jumpToWelfare() {
        PluginRely.jumpToMainPage(this.getActivity(), 2);
    }

    /**
     * Opens the folder overlay on the named folder, or on the first folder when name is null.
     */
    public void notifyFolderViewPager(String name) {
        this.bgView = this.folderContainer2.findViewById(R.id.view_bg);
        this.gridBookShelf.registerShelfListener();
        // Clears any pending press position and drag flags left over from the main grid.
        this.gridBookShelf.downPosition = - 1;
        this.gridBookShelf.resetDragFlags();
        // Folder names are reloaded from the database each time, so the pager reflects current
        // folders.
        this.folderNames = DBAdapter.getInstance().queryShelfItemAllClass();
        int idx = 0;
        if(name == null) {
            this.currentFolderId = this.folderNames.get(0);
        }
        else {
            this.currentFolderId = name;
            idx = this.folderNames.indexOf(name);
        }

        this.folderNameTextView.setText(this.currentFolderId);
        this.folderViewPager = (FolderViewPager)this.folderContainer2.findViewById(R.id.folder_view_pager);
        this.folderViewPager.setShelfFragment(this);
        if(this.folderPagerAdapter == null) {
            this.folderPagerAdapter = new FolderPagerAdapter2(this.getActivity(), this.folderNames);
        }
        else {
            this.folderPagerAdapter.setData(this.folderNames);
        }

        this.folderViewPager.setAdapter(this.folderPagerAdapter);
        // For index 0, initFolder is called directly.
        if(idx == 0) {
            this.initFolder();
        }

        this.folderViewPager.setCurrentItem(idx);
        // The listener is set after the initial setCurrentItem, so it reacts only to later page
        // changes. It keeps the title and folder contents in step with the selected page.
        this.folderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ToolsShelfFragment.this.folderNameTextView.setText(ToolsShelfFragment.this.folderNames.get(position));
                ToolsShelfFragment.this.initFolder();
            }
        });
    }
}
