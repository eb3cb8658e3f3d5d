package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.anim.ShelfAnimator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookOpenManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderBookAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    public ShelfMode shelfMode = ShelfMode.Normal;
    private com.torbedor.iReader.bookshelf.item.ShelfItem bookAnimRect;
    private int currentFolderIndex;
    private View bgView;
    private View folderEditBar;

    private ProgressDialogHelper progressDialogHelper;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewBookSelf bookRecyclerView; //书架RecyclerView
    private ViewGridBookShelf gridBookShelf;
    private String currentFolderId;

    EditShelfBottomLayout editBottomLayout;
    private RelativeLayout folderOverlayLayout;
    private LinearLayout folderContentLayout; // 二级浮层，包含编辑条和 ViewPager
    private BookShelfFrameLayout folderContainer2; // 二级浮层根容器（含背景和内容）
    private BookShelfFrameLayout moveFolderLayout;
    private TextView folderNameTextView;
    private EditText folderNameEdit;
    private LinearLayout editViewLayout;
    boolean isItemClickHandled;

    private OpenBookView openBookView;
    private boolean isOpening;
    private com.torbedor.iReader.bookshelf.item.ShelfBook selectedBook = null;
    private boolean isFolderOpening = false;
    private boolean isLoadingFolder = false;
    private boolean isAnimating2;
    private boolean isDragDismissing;
    private long animDuration2 = 250;
    private long animDuration = 150;

    private FolderViewPager folderViewPager; // ViewPager for sliding folders

    private BookshelfManager.CountListener bottomBarListener = new BookshelfManager.CountListener() {
        @Override
        public void onCountChanged(int currentCount) {
            updateBottomBarStatus();
        }
    };

    private com.torbedor.iReader.bookshelf.ui.Interface.TitleChangeListener folderCursorListener = new com.torbedor.iReader.bookshelf.ui.Interface.TitleChangeListener() {
        @Override
        public void onTitleChanged(String currentIndex) {
            changeFolderCursor(currentIndex);
        }
    };

    private void removeFolderView() {
        if (folderContainer2 != null) {
            BookSHUtil.removeFromParent(folderContainer2);
            // Setting this to null makes the checks on folderContainer2, such as the one in
            // tryNotifyViewPager, treat the overlay as closed.
            folderContainer2 = null;
        }
    }

    private void removeSelectedEditBook(com.torbedor.iReader.bookshelf.item.ShelfBook shelfBook) {
        BookshelfManager.getInstance().removeItem(shelfBook);
    }

    /**
     * 切换到编辑模式的界面状态：标题栏、底栏与列表
     */
    private void setDataEditMode() {
        // 注册一个数量监听
        BookshelfManager.getInstance().addListener(bottomBarListener);
        // Removing the message before sending it keeps at most one 920046 message pending.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        showEditTitleBar();
        showBottomBar();
        changeCursor();

        // 刷新浮层和标题
        refreshFolderAndTitle();

        if (gridBookShelf != null) {
            gridBookShelf.applyBottomPadding();
        }
    }



    /**
     * 拖拽退出浮窗后，删除空文件夹并通知书架刷新
     */
    private void setDataForDragDismissFolderEnd(com.torbedor.iReader.bookshelf.item.ShelfBook currentItem) {
        if (currentItem != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(currentItem.mBookClass);

            // 通知主书架刷新
            changeCursor();

            // 在下一次绘制前恢复书架并回调
            ViewTreeObserver vto = gridBookShelf.getViewTreeObserver();
            // The listener removes itself, so it runs only once, on the first draw after the shelf
            // has reloaded. Touch on the shelf is re-enabled only at that point. When currentItem
            // is null, touchDisabled is left as it was.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vto.removeOnPreDrawListener(this);
                    gridBookShelf.touchDisabled = false;
                    if (shelfCallback != null) {
                        shelfCallback.onIndexSelected(2);
                    }
                    return true;
                }
            });
        }
    }

    private void setEnableRefresh40(boolean enableRefresh) {
        if (!enableRefresh) {
            // Ends a refresh that is still running before pull-to-refresh is disabled.
            // refreshLayout must be non-null at the setEnableRefresh call below.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
        }

        refreshLayout.setEnableRefresh(enableRefresh);

    }

    /**
     * 延迟将书架和当前文件夹滚动到顶部
     *
     * @param lagerTtime 延迟毫秒数
     */
    private void setFrsitToTop(long lagerTtime) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main shelf scrolls back only under time sort. The open folder always scrolls
                // back.
                if (BookSHUtil.isTimeSort()) {
                    gridBookShelf.smoothScrollToPosition(0);
                    bookRecyclerView.smoothScrollToPosition(0);
                }

                ViewGridFolder currentFolder = getCurrentFolder();
                if (currentFolder != null) {
                    currentFolder.smoothScrollToPosition(0);
                }
            }
        }, lagerTtime);
    }

    private void setShelfMode(ShelfMode mode) {
        shelfMode = mode;
        BookshelfManager.getInstance().setShelfMode(shelfMode);
    }

    /**
     * 调整移动到文件夹浮层的顶部边距
     */
    private void sheMoveToFolderParams() {
        if (folderOverlayLayout != null) {
            FrameLayout.LayoutParams chapLayoutParams = (FrameLayout.LayoutParams) folderOverlayLayout.getLayoutParams();
            // currentFolderIndex is used directly as the top margin in pixels.
            chapLayoutParams.topMargin = currentFolderIndex;
            folderOverlayLayout.setLayoutParams(chapLayoutParams);
        }
    }

    private void showBookShelfMenu() {
        showBookShelfMenu(false);
    }

    private void showBottomBar() {
        boolean toShow = true;
        // The bar is inflated and attached to the activity content only once. Later calls animate
        // only when the bar is INVISIBLE, so a bar that is VISIBLE or GONE is left as it is.
        if (editBottomLayout == null) {
            View mBarMenuView = (LinearLayout) ((LayoutInflater) APP.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_bottom_linearlayout, null, false);

            editBottomLayout = mBarMenuView.findViewById(R.id.bottom_ll);
            editBottomLayout.setDeleteClickListener(mPresenter);
            editBottomLayout.setMoveClickListener(mPresenter);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height), Gravity.BOTTOM);
            getActivity().addContentView(mBarMenuView, params);

            updateBottomBarStatus();
        } else {
            toShow = (editBottomLayout.getVisibility() == View.INVISIBLE);
        }
        if (toShow) {
            editBottomLayout.setVisibility(View.VISIBLE);
            // Slides up from one bar height below its final position.
            ShelfAnimator.animateSlide(editBottomLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, animDuration, null);
        }


    }

    /**
     * 显示文件夹名称编辑框
     */
    private void showEditView() {
        // 拖拽过程中，不显示编辑框（避免冲突）
        if (isFoldDraging()) {
            return;
        }

        String folderName = folderNameTextView.getText().toString();
        folderNameEdit.setText(folderName);
        folderNameTextView.setVisibility(View.INVISIBLE);
        editViewLayout.setVisibility(View.VISIBLE);
        ShelfAnimator.animateFadeIn(editViewLayout, 0f, 1f, 1f, 1f, 200, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so that focus and selection are applied after the fade has finished and
                // the layout has settled.
                folderNameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        folderContentLayout.setOnClickListener(toolbarClickListener);
                        folderNameEdit.setFocusableInTouchMode(true);
                        folderNameEdit.requestFocus();
                        String nameStr = folderNameEdit.getText() == null ? "" : folderNameEdit.getText().toString();
                        // Cuts an existing name to 10 characters before the 10-character input
                        // limit is installed.
                        if (nameStr.length() > 10) {
                            nameStr = nameStr.substring(0, 10);
                            folderNameEdit.setText(nameStr);
                        }
                        try {
                            Util.limitInputLength(folderNameEdit, 10);
                            folderNameEdit.setSelection(folderNameEdit.getText().length());
                            // selectAll replaces the cursor placed at the end just above, so the
                            // whole name starts selected.
                            folderNameEdit.selectAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        folderNameEdit.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));
                        // The keyboard is requested in a later post, after the field has taken
                        // focus.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.requestVirtualKeyboard(getActivity(), folderNameEdit);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * 展示文件夹浮层：背景渐显，内容自底部滑入
     */
    private void showFolderAnimation() {
        // 展示二级浮层
        folderContainer2.setVisibility(View.VISIBLE);
        // 添加背景渐变动画 0-1
        bgView.setVisibility(View.VISIBLE);
        ShelfAnimator.animateFade(bgView, 0, 1f, animDuration2, false, null);

        ShelfAnimator.animateSlide(folderContentLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, animDuration2, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        refreshFolderSelectAllTv();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each ViewPager page is looked up by using its position as its view id.
                        ViewGridFolder folderView = folderViewPager.findViewById(folderViewPager.getCurrentItem());
                        if (folderView != null) {
                            folderView.setShelfFragment(ToolsShelfFragment.this);
                            folderView.setTitleChangeListener(folderCursorListener);
                            folderView.setDragListener(dragListener);
                            folderView.setLongPressListener(longPressListener);
                            folderView.setItemActionListener(itemTouchListener);

                            // In edit mode the grid can be reordered and gets bottom padding for
                            // the edit bar. Otherwise it uses normal grid padding.
                            if (BookshelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                                folderView.isReorderable(true);
                                folderView.applyBottomPadding();
                            } else {
                                folderView.isReorderable(false);
                                folderView.applyGridPadding();
                            }

                            FolderBookAdapter folderBookAdapter = (FolderBookAdapter) folderView.getAdapter();

                            // 更新标题
                            if (gridBookShelf != null) {
                                BookImageView find = gridBookShelf.findBookImageByClass(folderView.getFolderClass());
                                if (find != null) {
                                    int currentIndex = find.position;
                                    refreshFolderTitleSelectCounts(currentIndex);
                                }
                            }

                        }
                    }
                });
        // Also refreshed right away, so the text is correct before the slide starts.
        refreshFolderSelectAllTv();
    }

    private void showLoadProgressBar(String content) {
        progressDialogHelper.showDialog(content, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the progress dialog makes item clicks possible again.
                isItemClickHandled = false;
            }
        });
    }

    /**
     * 移动到文件夹浮层的入场动画
     *
     * @param isCancel      为 true 时动画结束后不新建文件夹
     * @param pointPosition 为 0 时动画结束后可新建文件夹
     */
    private void showMoveToFolderAnimation(final boolean isCancel, final int pointPosition) {
        isOpening = false;
        moveFolderLayout.setVisibility(View.VISIBLE);
        folderEditBar.setVisibility(View.VISIBLE);
        ShelfAnimator.animateFade(folderEditBar, 0, 1f, animDuration2, false, null);
        ShelfAnimator.animateSlide(folderOverlayLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, animDuration2, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        refreshMoveFolderTitle(BookshelfManager.getInstance().getCount());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // isOpening is cleared at the start of this method, so a folder is created
                        // only if nothing set it again during the slide. A folder is also not
                        // created if the second animation is running, or if the move was
                        // cancelled.
                        if (pointPosition == 0 && !isCancel && !isAnimating2 && !isOpening) {
                            createFolder(getActivity());
                        }
                    }
                });
    }

    private void showProgressDialog2(String title, DialogInterface.OnDismissListener listener) {
        progressDialogHelper.showDialog(title, listener);
    }

    private void showSort(MenuItem menuItem) {
        if (isLoadingFolder) {
            return;
        }

        // Blocks a second sort while one is in progress. Nothing in this method clears the flag,
        // so it stays set after return. An id outside 1 to 4 still shows the dialog and sends the
        // event with empty params.
        isLoadingFolder = true;

        progressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> params = new ArrayMap<>();
        // Menu ids 3 and 4 are swapped: id 3 sets sort mode 4 and id 4 sets sort mode 3. The "tg"
        // values are one more than the id, except id 4, which sends "1".
        switch (menuItem.mId) {
            case 1:
                params.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                params.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                params.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                params.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }

        BEvent.event("mu04", params);
    }



    private void startOpenBookViewEndAnim(final boolean openBook, final boolean openBookiBoolean) {
        if (openBookView == null)
            return;
        // With no start point recorded there is nothing to reverse. The end handler runs at once,
        // and the book is not opened in this path even when openBook is true.
        if (!openBookView.isFirstPointSetted()) {
            onCloseBookAnimationEnd();
            return;
        }

        openBookView.endAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The close state is restored before the book is opened.
                onCloseBookAnimationEnd();
                if (openBook) {
                    BookOpenManager.start(getActivity(), openBookiBoolean);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }, bookAnimRect);
    }

    /**
     * 停止并 release TTS 当删除的书属于 TTS 保存的 book 时
     *
     * @param isIn 为 true 时释放 TTS
     */
    private void stopAndReleaseTTSWhenBookIsDeleted(boolean isIn) {
        try {
            TTSSaveBean saveBean = TtsUtils.loadSavedBean();
            // With no saved TTS book, or one with an empty path, there is nothing to stop.
            if (saveBean == null || TextUtils.isEmpty(saveBean.getFilePath())) {
                return;
            }
            boolean isBookDeleted = isTTSBookIsDeleted(saveBean.getFilePath());

            if (!isBookDeleted) {
                return;
            }
            // TTS is released only when isIn is true, even if the saved book was deleted.
            if (isIn) {
                TtsEntryUtils.destroyInstance();
            }
        } catch (Exception e) {
            // Failures are logged so that the delete flow can continue.
            LOG.e(e);
        }
    }

    /**
     * 切换排序
     *
     * @param sort 排序菜单项
     */
    private void toChangeSort(int sort) {
        // Shares the isLoadingFolder guard with showSort, so either method blocks the other until
        // the flag is cleared.
        if (isLoadingFolder) return;

        isLoadingFolder = true;

        progressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> params = new ArrayMap<>();
        // Uses the same mapping as showSort: 3 maps to sort mode 4, 4 maps to sort mode 3, and
        // "tg" is "1" for 4.
        switch (sort) {
            case 1:
                params.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                params.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                params.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                params.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }

        BEvent.event("mu04", params);
    }

    private void tryDeleteBook(final Activity activity, final boolean mShowDeleteBookTip, final int isDragDelete) {
        BookshelfDialogs.showDeleteBookDialog(activity, new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object o) {
                // 11 means confirm. On confirm, o is cast to Boolean and passed on as the "hint
                // next time" choice. When mShowDeleteBookTip is false, confirming does nothing.
                boolean isConfirm = what == 11;
                if (isConfirm && o != null) {
                    if (!mShowDeleteBookTip) {
                        return;
                    }
                    boolean isHintNext = (Boolean) o;
                    onDeleteSelctedBook(isHintNext);
                }

            }
        });
    }

    /**
     * 按时间排序且文件夹浮层可见时，刷新文件夹 ViewPager
     */
    private void tryNotifyViewPager() {
        // The folder pages are reloaded only when the order depends on time and the overlay is
        // showing.
        if (BookSHUtil.isTimeSort() && folderContainer2 != null && folderContainer2.getVisibility() == View.VISIBLE) {
            notifyFolderViewPager(null);
        }
    }

    /**
     * Assigns consecutive order values starting at maxOrder, one per row, in cursor order. For
     * example, maxOrder 10 and three rows give 10, 11 and 12. Rows whose type is neither 1 nor 2
     * are not written, but they still use up a value.
     */
    private void updateBookAndFolderOrder(String itemUpdate, int maxOrder) {
        Cursor c = DBAdapter.getInstance().execRawQuery(itemUpdate);
        if (c != null && c.getCount() > 0) {
            int shelfItemIdColumnIdx = -1;
            int shelfItemTypeColumnIdx = -1;
            int shelfItemClassColumnIdx = -1;
            while (c.moveToNext()) {
                // Column indices are looked up on the first row and reused for the rest.
                if (shelfItemIdColumnIdx == -1) {
                    shelfItemIdColumnIdx = c.getColumnIndex("shelfItemId");
                }
                if (shelfItemTypeColumnIdx == -1) {
                    shelfItemTypeColumnIdx = c.getColumnIndex("shelfItemType");
                }
                if (shelfItemClassColumnIdx == -1) {
                    shelfItemClassColumnIdx = c.getColumnIndex("shelfItemClass");
                }
                int updateId = c.getInt(shelfItemIdColumnIdx);
                int updateType = c.getInt(shelfItemTypeColumnIdx);
                String updateClass = c.getString(shelfItemClassColumnIdx);
                // 1 为书籍，2 为文件夹
                if (updateType == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(updateId, maxOrder);
                } else if (updateType == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(updateClass, maxOrder);
                }
                maxOrder++;
            }
        }
        // Runs whether or not the query returned rows.
        Util.close(c);
    }
}
