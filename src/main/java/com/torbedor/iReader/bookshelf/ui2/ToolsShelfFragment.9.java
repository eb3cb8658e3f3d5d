package com.torbedor.iReader.bookshelf.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.animation.ShelfAnimator;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookInfoLoader;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.EditSelectionManager;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.FolderBookAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.GridFolderAdapter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {


    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean isBusy = false;

    private AdapterRecyclerList2 listAdapter;

    ViewGroup shelfContainer;
    LinearLayout bottomButtonLayout;
    EditShelfBottomLayout editBottomLayout;
    private int topBarHeight;
    private boolean allChecked = false;
    private long animDuration = 150L;
    private TextView titleView;
    private TextView moveToFolderText;
    private GridFolderAdapter folderAdapter;
    private EditText folderNameEdit;

    private RelativeLayout folderOverlayLayout;
    private ViewShelfHeadParent shelfHeadParent;
    private ViewGridBookShelf gridBookShelf;
    private OpenBookView openBookView;

    @Override
    public void onStop() {
        // The open-book view is cleared and hidden so that a half-finished open animation is not
        // showing when the page returns.
        super.onStop();
        leavePage();
        if (openBookView != null) {
            openBookView.clearAnimation();
            openBookView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThemeChanged(boolean isDark) {
        super.onThemeChanged(isDark);
        // Dropping the reference makes the next showEditTitleBar inflate the edit bar again, so it
        // picks up the new theme's resources.
        bottomButtonLayout = null;
        initTheme();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void selectAll() {
        //书架拖拽时屏蔽全选事件
        if (isDragShow()) {
            return;
        }
        if (isPullingHead()) {
            return;
        }
        if (isBusy) {
            return;
        }
        if (isFolderShow()) {//文件夹界面全选
            onFolderSelectAll();
        } else if (shelfMode == ShelfMode.Edit_Normal) {//书架界面全选
            BookshelfManager bm = BookshelfManager.getInstance();
            SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", allChecked ? "取消全选" : "全选");
            if (allChecked) {//取消全选
                ArrayMap<String, String> arr = new ArrayMap<>();
                arr.put("tg", "0");
                BEvent.event("mu0201", arr);
                for (int i = 0; i < bm.getItemCount(); i++) {
                    BookshelfManager.HistoryItem item = bm.getItem(i);
                    // A single-book item (itemType 1) is toggled directly. A folder item is
                    // expanded so every book inside it is toggled. A null folder list counts as
                    // zero books.
                    if (item != null && item.shelfItem != null && item.shelfBook != null && item.shelfItem.itemType == 1) {
                        removeSelectedEditBook(item.shelfBook);
                    } else if (BookshelfManager.isFolderItem(item)) {
                        CopyOnWriteArrayList<ShelfBook> list = BookshelfManager.getInstance().getFolderBooks(item.shelfItem.itemName);
                        int bookCount = list == null ? 0 : list.size();
                        for (int j = 0; j < bookCount; j++) {
                            removeSelectedEditBook(list.get(j));
                        }
                    }
                }
                updateCheckStatus(false);
            } else {//全选
                ArrayMap<String, String> arr = new ArrayMap<>();
                arr.put("tg", "1");
                BEvent.event("mu0201", arr);
                for (int i = 0; i < bm.getItemCount(); i++) {
                    BookshelfManager.HistoryItem item = bm.getItem(i);
                    if (item != null && item.shelfItem != null && item.shelfBook != null && item.shelfItem.itemType == 1) {
                        addSelectedEditBook(item.shelfBook);
                    } else if (BookshelfManager.isFolderItem(item)) {
                        CopyOnWriteArrayList<ShelfBook> list = BookshelfManager.getInstance().getFolderBooks(item.shelfItem.itemName);
                        int bookCount = list == null ? 0 : list.size();
                        for (int j = 0; j < bookCount; j++) {
                            addSelectedEditBook(list.get(j));
                        }
                    }
                }
                updateCheckStatus(true);
            }

            // Grid and list modes use different adapters, so only the one being shown is
            // refreshed.
            if (!isListShelf()) {
                folderAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 显示编辑按钮
     */
    public void showEditTitleBar() {
        if (bottomButtonLayout == null) {
            bottomButtonLayout = new LinearLayout(APP.getAppContext());

            bottomButtonLayout.setOrientation(LinearLayout.VERTICAL);
            shelfContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                // With a transparent status bar the bar extends under it, so both its height and
                // its top padding include the status bar height.
                topBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                shelfContainer.setPadding(shelfContainer.getPaddingLeft(), shelfContainer.getPaddingTop() + Util.getStatusBarHeight(), shelfContainer.getPaddingRight(), shelfContainer.getPaddingBottom());
            }

            shelfContainer.findViewById(R.id.Id_edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    editDone();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The bar consumes taps on its empty area so they do not reach the shelf beneath it.
            shelfContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            titleView = shelfContainer.findViewById(R.id.Id_edit_move_folder);

            //列表模式需隐藏移动按钮
            if (isListShelf()) {
                titleView.setVisibility(View.INVISIBLE);
            }
            // The tag marks this view as the move button for the presenter, which acts as a shared
            // click listener.
            titleView.setTag(2);
            titleView.setOnClickListener(mPresenter);

            moveToFolderText = shelfContainer.findViewById(R.id.Id_edit_select_num);
            int count = EditSelectionManager.getInstance().getCount();
            updateTopEditLayoutSelectedNum(count);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
            bottomButtonLayout.addView(shelfContainer, params);
            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
            getActivity().addContentView(bottomButtonLayout, contentLp);
            // Slides down from one full bar height above its place to its resting position over
            // animDuration (150 ms).
            ShelfAnimator.slideInFromTop(bottomButtonLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // A bar that already exists is animated in again only if it was hidden. A visible bar
            // is left as it is.
            if (bottomButtonLayout.getVisibility() == View.INVISIBLE) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
                ShelfAnimator.slideInFromTop(bottomButtonLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    //把HeadView滑回原始位置
    @Override
    public boolean smoothToOriginal() {
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.signLayoutHeight) {
            shelfHeadParent.animateTo(0);
            return false;
        }
        return shelfHeadParent.getScrollY() == 0;
    }

    public void updateBookInfo() {
        // Ids of "0" are skipped and the rest are joined with commas, so ["12","0","34"] becomes
        // "12,34". When nothing remains, no load is started.
        ArrayList<String> list = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        StringBuilder bookIds = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).equals("0")) {
                if (bookIds.length() > 0) {
                    bookIds.append(",");
                }
                bookIds.append(list.get(i));
            }
        }
        LOG.E("shelfsync", bookIds.toString());
        if (!TextUtils.isEmpty(bookIds.toString())) {
            BookInfoLoader.getInstance().load(bookIds.toString(), new BookInfoLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    // The loader may call back on another thread. Posting moves the refresh onto
                    // the handler, and it is skipped if the handler is already gone.
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateShelfBook();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 刷新编辑态  移动，删除，选择是否点亮
     */
    public void updateBottomBarStatus() {
        if (editBottomLayout == null) {
            return;
        }
        if (isFolderShow()) {
            FolderBookAdapter adapter = getCurrentFolderAdapter();
            // Inside a folder the count comes from the folder adapter, and a missing adapter
            // counts as zero.
            int count = adapter == null ? 0 : adapter.getCurrentFolderIndex();
            updateCheckStatus(count == BookshelfManager.getInstance().getBookCount());
            refreshMoveFolderTitle(count);
            editBottomLayout.setSelectedCount(count);
            // The move-to-folder button is shown only in grid mode.
            if (!isListShelf()) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(count);
            // The optional button follows whether the folder has movable items. It is left
            // unchanged when there is no adapter.
            if (adapter != null) {
                if (adapter.hasMovableItems()) {
                    editBottomLayout.setOptionalEnabled(true);
                } else {
                    editBottomLayout.setOptionalEnabled(false);
                }
            }
        } else {
            int count = EditSelectionManager.getInstance().getCount();
            updateCheckStatus(count == BookshelfManager.getInstance().getBookCount());
            refreshMoveFolderTitle(count);
            editBottomLayout.setSelectedCount(count);
            if (!isListShelf()) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(count);
            // On the shelf, moving is enabled as soon as the shelf holds any book.
            editBottomLayout.setMoveEnabled(BookshelfManager.getInstance().getBookCount() > 0);
        }
    }

    /**
     * 刷新书架
     */
    public void updateShelfBook() {
        if (!isListShelf()) {
            folderAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新当前打开文件夹的书籍列表
     */
    private void changeFolderCursor(String folderKey, boolean force) {
        FolderBookAdapter adapter = getCurrentFolderAdapter();
        if (adapter != null) {
            CopyOnWriteArrayList<ShelfBook> shelfBooks = BookshelfManager.getInstance().getBooksInFolder(folderKey);
            if (force && (shelfBooks == null || shelfBooks.size() == 0)) {
                openDragView(null, null);
            } else {
                adapter.setBooks(shelfBooks);
            }
        }
    }

    /**
     * 改变cursor并刷新，数据有变化时异步刷新
     *
     * @param force 是否强制刷新
     */
    private void notifyAdapter(final boolean force) {
        // No grid view yet means the view has not been created, so there is nothing to refresh.
        if (gridBookShelf == null) {
            return;
        }

        if (!isListShelf()) {
            if (force) {
                BookshelfManager.getInstance().notifyDataSetChanged();
                folderAdapter.notifyDataSetChanged();
            } else {
                if (BookshelfManager.getInstance().isDataChanged()) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfManager.getInstance().notifyDataSetChanged();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    folderAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else {
                    if (folderAdapter != null) {
                        folderAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (force) {
                BookshelfManager.getInstance().notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            } else {
                if (BookshelfManager.getInstance().isDataChanged()) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BookshelfManager.getInstance().notifyDataSetChanged();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

    }

}
