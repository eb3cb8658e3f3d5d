package com.torbedor.iReader.bookshelf.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dj.cihuai.R;
import com.dj.cihuai.model.BookOpener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.TtsSyncDialog;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * Bookshelf fragment that builds both a list shelf and a grid shelf but attaches only the one
 * chosen by isListShelf() to shelfHeadParent; the other stays built but detached.
 */
public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    private ViewShelfHeadParent shelfHeadParent;

    /**
     * 动画时长
     */
    private long animDuration2 = 250;
    private BookShelfFrameLayout moveFolderLayout;
    private RelativeLayout folderOverlayLayout;
    private FolderViewPager folderViewPager;
    private FrameLayout folderContainer;
    private BookShelfFrameLayout folderContainer2;
    private LinearLayout folderContentLayout;
    private View folderEditBar;
    private EditText folderNameEdit;
    private View bgView;
    private RecyclerViewBookSelf bookRecyclerView;
    private LinearLayoutManager layoutManager;
    private AdapterRecyclerList2 listAdapter;
    private ViewGridBookShelf gridBookShelf;
    private com.torbedor.iReader.bookshelf.ui.Interface.RootViewProvider rootHost;

    public ShelfMode shelfMode = ShelfMode.Normal;


    private int folderPosition;
    private int currentFolderIndex;
    /**
     * Set while a shelf animation runs; package-visible so other shelf classes can read it.
     */
    boolean isAnimating = false;
    /**
     * True only during the folder panel slide-out.
     */
    private boolean isAnimating2;
    /**
     * True only during the drag-out dismiss slide of the open folder.
     */
    private boolean isDragDismissing;

    private String currentFolderId;
    private com.torbedor.iReader.bookshelf.ui2.adapter.GridFolderAdapter folderAdapter;
    private FolderGuide folderGuide;
    private BookImageView animBookView;

    private OpenBookView openBookView;

    private class VoiceMediaCallback extends com.torbedor.iReader.voice.media.PlayerListenerAdapter {

        @Override
        public void cancel(int bookId, int awakeType) {
            super.cancel(bookId, awakeType);
            cancelPlayVoiceIcon(bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int awakeType, Exception type) {
            super.onMediaError(bookId, awakeType, type);
            cancelPlayVoiceIcon(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String fileName, int playState) {
            super.onPlayerStateChanged(chapterBean, fileName, playState);
            if (chapterBean == null) {
                return;
            }
            // Only state value 3 marks the book as playing; every other state clears the play
            // icon.
            cancelPlayVoiceIcon(chapterBean.mBookId, playState == 3);
        }
    }

    private void addRecyclerView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bookRecyclerView = new RecyclerViewBookSelf(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        bookRecyclerView.setLayoutManager(layoutManager);
        bookRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        listAdapter = new AdapterRecyclerList2(getActivity());
        bookRecyclerView.setAdapter(listAdapter);
        bookRecyclerView.setLayoutParams(params);
        listAdapter.setItemClickListener(itemTouchListener);
        listAdapter.setShelfFragment(this);
        shelfHeadParent.setRecyclerShelf(bookRecyclerView);
        // Only the attached shelf reports a show event, so one shelf display gives one report.
        if (isListShelf()) {
            shelfHeadParent.addView(bookRecyclerView);
            com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter.reportBookshelfShow(isListShelf());
        }
    }

    private void addSelectedEditBook(ShelfBook h) {
        BookshelfManager.getInstance().addItem(h);
    }

    private void addViewGridShelf() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        gridBookShelf = new ViewGridBookShelf(getActivity());
        gridBookShelf.setLayoutParams(params);
        gridBookShelf.setCacheColorHint(0);
        // Clipping is off so items may draw outside their cells and the grid padding.
        gridBookShelf.setClipChildren(false);
        gridBookShelf.setClipToPadding(false);
        int columnWidth = IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        gridBookShelf.setColumnWidth(columnWidth);
        gridBookShelf.setFadingEdgeLength(0);
        int horizontalSpacing = IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing_new);
        gridBookShelf.setHorizontalSpacing(horizontalSpacing);
        gridBookShelf.setSelector(R.color.transparent);
        // AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many columns of columnWidth as the width
        // allows and spreads leftover space into the columns.
        gridBookShelf.setNumColumns(GridView.AUTO_FIT);
        gridBookShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridBookShelf.setFastScrollEnabled(false);
        gridBookShelf.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridBookShelf.setShelfFragment(this);
        gridBookShelf.setItemClickListener(itemTouchListener);
        gridBookShelf.setFolderListener(longPressListener);
        gridBookShelf.setScrollingCacheEnabled(false);
        gridBookShelf.setVerticalScrollBarEnabled(false);
        gridBookShelf.setHorizontalScrollBarEnabled(false);
        shelfHeadParent.setGridShelf(gridBookShelf);
        gridBookShelf.setHeadParent(shelfHeadParent);
        folderAdapter = new com.torbedor.iReader.bookshelf.ui2.adapter.GridFolderAdapter(getActivity(), this);
        gridBookShelf.setAdapter(folderAdapter);
        // A pull refresh on the grid reloads the shelf data through changeCursor(true).
        gridBookShelf.setRefreshListener(new com.torbedor.iReader.bookshelf.ui.Interface.RefreshCallback() {
            @Override
            public void onRefresh() {
                changeCursor(true);
            }
        });
        if (!isListShelf()) {
            shelfHeadParent.addView(gridBookShelf, params);
            com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter.reportBookshelfShow(isListShelf());
        }
    }

    /**
     * Player callbacks may come from any thread, so the state change and adapter refresh are
     * posted to the UI thread. Skipped entirely until the grid adapter exists.
     */
    private void cancelPlayVoiceIcon(final int bookId, final boolean isPlaying) {
        if (folderAdapter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.torbedor.iReader.bookshelf.manager.ShelfPlayStateManager.getInstance().setPlayState(bookId,
                        isPlaying);
                if (!isListShelf()) {
                    if (folderAdapter != null) {
                        folderAdapter.notifyDataSetChanged();
                    }
                    // The open folder is refreshed only while its container is visible.
                    if (folderContainer2 != null && folderContainer2.getVisibility() == View.VISIBLE) {
                        notifyFolderViewPager(currentFolderId);
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }

                }
            }
        });


    }

    private void changeFoldContentViewParams() {
        if (folderContentLayout != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            layoutParams.topMargin = currentFolderIndex;
            folderContentLayout.setLayoutParams(layoutParams);
        }
    }

    private void changeFolderCursor(String folderId) {
        changeFolderCursor(folderId, false);
    }

    private void changeFolderName() {
        this.dismissEditView();
        updateFolderName();
        if (shelfMode != ShelfMode.Edit_Normal) {
            ShelfMode mode = ShelfMode.Eidt_Drag;
        }
        changeCursor();
    }

    /**
     * Any failure while resetting selection or sorting is logged and swallowed, leaving the shelf
     * in its previous order.
     */
    private void changeSort(int type) {
        try {
            initCheckAll();
            refreshSort(type);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * While a sync runs the key is stored and the adapter left alone; otherwise the stored value
     * is reset to 0 and the shelf refreshed at once.
     */
    private void chapHaveNew(int key) {
        if (ShelfRecordManager.getInstance().isSyncing()) {
            folderPosition = key;
        } else {
            folderPosition = 0;
            notifyAdapter();
        }
    }

    /**
     * The overlay is created and attached once, to the host's root view or, failing that, the
     * window decor view; later calls only make it visible again.
     */
    private void checkOpenBookViewNull() {
        if (openBookView == null) {
            openBookView = new OpenBookView(APP.getAppContext());
            ViewGroup rootView = rootHost == null ? null : rootHost.getRootView();
            if (rootView == null) {
                rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            rootView.addView(openBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if (openBookView.getVisibility() != View.VISIBLE) {
                openBookView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog check runs twice: once before scheduling and again after the 800 ms delay,
     * because a dialog may have opened in between. The position is read when the runnable runs,
     * once layout has settled.
     */
    private void checkShowFolderGuide() {
        if (folderContainer == null) {
            return;
        }
        if (com.dj.cihuai.dialog.DialogStateManager.getInstance().isDialogShowing()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_guide", "尝试显示文件夹引导：有弹窗正在展示 return");
            }
            return;
        }
        if (!com.torbedor.iReader.guide.GuideManager.needShowGuide("guideNew2", 1001)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_guide", "needShowGuide：false return");
            }
            return;
        }
        folderContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (folderGuide == null) {
                    folderGuide = new FolderGuide();
                }
                if (com.dj.cihuai.dialog.DialogStateManager.getInstance().isDialogShowing()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_guide", "尝试显示文件夹引导：run 有弹窗正在展示 return");
                    }
                    return;
                }
                int[] position = getBookViewLocation(animBookView);
                // Under time sort the x coordinate comes from a child book of the grid instead of
                // animBookView; y is always recomputed.
                if (BookSHUtil.isTimeSort() && gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                    View view = getChildBook();
                    if (view != null) {
                        position[0] = determinWidthPosition(view);
                    }
                }
                position[1] = determinYPosition();
                folderGuide.show(getActivity(), animBookView, position, "guideNew2");
            }
        }, 800);
    }

    /**
     * Shown only when unsynced books exist, no other shelf dialog is up, and the activity is a
     * live ActivityBase. isShowShelfGuide is true from show until dismiss.
     */
    private void showUnsyncedBookDialog() {
        if (ShelfRecordManager.getInstance().getUnsyncedBookCount() > 0) {
            if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
                return;
            }
            TtsSyncDialog syncDialog = new TtsSyncDialog(activity);
            syncDialog.setContent(String.format(APP.getString(R.string.bkshelf_synchronization_tips), ShelfRecordManager.getInstance().getUnsyncedBookCount()), "暂不操作", "加入书架");
            syncDialog.setTitleText("发现书籍未同步");
            final Dialog unsyncDialog = ZYDialog.newDialog(activity)
                    .setTheme(R.style.tts_bottom_Dialog)
                    .setWindowFormat(-3)
                    .setAnimationId(R.style.animation_default_dialog_buttom)
                    .setGravity(Gravity.BOTTOM)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .create();
            syncDialog.setListener(new com.torbedor.iReader.ui.view.DialogClickListener() {
                @Override
                public void onClickClose(View p1) {
                    if (unsyncDialog != null && unsyncDialog.isShowing()) {
                        unsyncDialog.dismiss();
                    }
                }

                @Override
                public void onClickLeftBtn(View p1) {
                    if (unsyncDialog != null && unsyncDialog.isShowing()) {
                        unsyncDialog.dismiss();
                    }
                }

                @Override
                public void onClickRightBtn(View p1) {
                    // The dialog closes before the network check, so with no network the user sees
                    // a toast and nothing is added.
                    if (unsyncDialog != null && unsyncDialog.isShowing()) {
                        unsyncDialog.dismiss();
                    }
                    if (NetUtil.isNetInvalid()) {
                        APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                        return;
                    }
                    ShelfRecordManager.getInstance().addUnsyncedBooksToShelf(true);
                }
            });
            // Runs on every way of closing, whether close, either button or back, so the flag is
            // always reset and the manager always told.
            unsyncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p1) {
                    GlobalFieldRely.isShowShelfGuide = false;
                    ShelfRecordManager.getInstance().onSyncDialogDismiss();
                }
            });
            unsyncDialog.setContentView(syncDialog);
            unsyncDialog.show();
            GlobalFieldRely.isShowShelfGuide = true;
        }
    }

    /**
     * Edit bar first, then the edit layout; both receive the same opener and animation flag.
     */
    private void dismissFolderAnimated(final BookOpener opener, boolean animation) {
        hideEditBarLayout(opener, animation);
        hideEditLayout(opener, animation);
    }

    /**
     * Does nothing unless the open-folder container is visible. The background fades out while the
     * folder content slides down by its own height; isDragDismissing stays true for the whole
     * slide.
     */
    private void dragItemOutOfFolder(final ShelfBook item, BookDragView dragView, final boolean isAllFinish) {
        if (folderContainer2 == null || folderContainer2.getVisibility() != View.VISIBLE) {
            return;
        }
        dismissEditView();
        bgView.setVisibility(View.INVISIBLE);
        moveBookToFolder(item, dragView);
        com.dj.cihuai.anim.ShelfAnimator.alpha(bgView,
                1.0f, 0.0f, animDuration2, false, null);
        com.dj.cihuai.anim.ShelfAnimator.translate(folderContentLayout, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, animDuration2,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation p1) {
                        isDragDismissing = true;
                        BookshelfManager.getInstance().setShelfMode(shelfMode);
                    }

                    @Override
                    public void onAnimationEnd(Animation p1) {
                        folderContainer2.setVisibility(View.INVISIBLE);
                        isDragDismissing = false;
                        // Data is updated and the grid refreshed only after the slide ends, so the
                        // folder does not change under the running animation.
                        setDataForDragDismissFolderEnd(item);
                        notifyAdapter();
                        // The bottom bar update and the folder view removal are posted to run
                        // after this animation callback returns. The removal happens only when
                        // isAllFinish is set.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateBottomBarStatus();
                            }
                        });
                        if (isAllFinish) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    removeFolderView();
                                }
                            });

                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation p1) {
                    }
                });
    }

    /**
     * Acts only while moveFolderLayout is on screen. Its removal and opener.doDismissPost() are
     * posted from the animation end, so the view is detached outside the callback, and the opener
     * runs only after detaching.
     */
    private void dismissFolderPanel(boolean animation, final BookOpener opener) {
        if (moveFolderLayout != null && moveFolderLayout.isShown()) {
            folderEditBar.setVisibility(View.INVISIBLE);
            com.dj.cihuai.anim.ShelfAnimator.alpha(folderEditBar, 1.0f, 0.0f, animDuration2, false, null);
            com.dj.cihuai.anim.ShelfAnimator.translate(folderOverlayLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, animDuration2, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation p1) {
                            isAnimating2 = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation p1) {
                            isAnimating2 = false;
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    moveFolderLayout.setVisibility(View.INVISIBLE);
                                    BookSHUtil.removeFromParent(moveFolderLayout);
                                    if (opener != null) {
                                        opener.doDismissPost();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation p1) {
                        }
                    });
        }
    }

    /**
     * The page is found by view id equal to the pager's current index, so each page view must
     * carry its position as its id. Returns null when the pager is not built or no page has that
     * id.
     */
    private ViewGridFolder getCurrentFolder() {
        if (folderViewPager != null) {
            ViewGridFolder folder = (ViewGridFolder) folderViewPager.findViewById(folderViewPager.getCurrentItem());
            if (folder != null) {
                folder.setShelfFragment(this);
            }
            return folder;
        }
        return null;
    }

    /**
     * Each call starts a new thread; the task receives this fragment, the view, the URL and the
     * runnable.
     */
    private void loadBookCoverAsync(BookImageView bookImageView, String imageUrl, Runnable hiderRunnable) {
        new Thread(new BookClassMoveTask(this, imageUrl, bookImageView, hiderRunnable)).start();
    }

    private com.torbedor.iReader.bookshelf.ui2.adapter.FolderBookAdapter getCurrentFolderAdapter() {
        GridView folder = getCurrentFolder();
        if (folder != null) {
            return (com.torbedor.iReader.bookshelf.ui2.adapter.FolderBookAdapter) folder.getAdapter();
        }
        return null;
    }

    /**
     * Returns window coordinates of the cover inside the view, or {0, 0} when the view is null.
     * Example: window location (100, 500), coverPaddingLeft 8, coverPaddingTop 10, coverMarginTop
     * 6 and a 60 px status bar that is not transparent give (108, 456). The host activity must be
     * an ActivityBase or the cast fails.
     */
    private int[] getBookViewLocation(BookImageView cachedImageView) {
        int[] position = new int[2];
        if (cachedImageView == null) {
            return position;
        }
        cachedImageView.getLocationInWindow(position);
        int statusHeight = ((ActivityBase) getActivity()).isTransparentStatusBarAble() ? 0 : Util.getStatusBarHeight();
        position[1] = position[1] + BookImageView.coverPaddingTop + BookImageView.coverMarginTop - statusHeight;
        position[0] = position[0] + BookImageView.coverPaddingLeft;
        return position;
    }

}
