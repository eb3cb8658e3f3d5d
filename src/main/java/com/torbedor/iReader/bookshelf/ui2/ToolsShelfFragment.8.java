package com.torbedor.iReader.bookshelf.ui2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookOpenManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfState;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.BookUpdateChecker;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.media.PlayerListenerAdapter;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {
    LinearLayout bottomButtonLayout;
    EditShelfBottomLayout editBottomLayout;

    private FrameLayout folderContainer;
    private BookShelfFrameLayout folderContainer2;
    private ViewShelfHeadParent shelfHeadParent;
    private ViewGridBookShelf gridBookShelf;
    private int currentFolderIndex;
    private ShelfItem bookAnimRect;
    private FolderGuideView folderGuide;
    private RelativeLayout folderOverlayLayout;
    private LinearLayout editViewLayout;
    private BookShelfFrameLayout moveFolderLayout;
    private BookImageView animBookView;
    private LinearLayoutManager layoutManager;
    private int editBarHeight;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private boolean isAnimating2;
    private String currentFolderId;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialogHelper;
    private com.torbedor.iReader.bookshelf.ui.Interface.TransparentStatusBarHost rootHost;
    private boolean enterManagerMode;
    protected ZYDialog menuDialog;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean isBusy = false;
    private boolean animating = false;
    boolean isAnimating = false;

    /**
     * Pull-to-refresh forces a book update check instead of relying on the checker's normal rules.
     */
    private final OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            BookUpdateChecker.getInstance().setForceUpdate(true);
            BookUpdateChecker.getInstance().checkForUpdates();
        }
    };

    /**
     * Keeps the voice-play icon on shelf items in step with the player. Errors and cancels clear
     * it, and state changes mark it as playing only when newState is 3.
     */
    private class VoiceMediaCallback extends PlayerListenerAdapter {

        @Override
        public void onMediaError(int type, int what, Exception e) {
            super.onMediaError(type, what, e);
            cancelPlayVoiceIcon(type, false);
        }

        @Override
        public void cancel(int type, int ChapIndex) {
            super.cancel(type, ChapIndex);
            cancelPlayVoiceIcon(type, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean item, String oldState, int newState) {
            super.onPlayerStateChanged(item, oldState, newState);
            // A state change with no chapter cannot be matched to a book, so it is ignored.
            if (item == null) {
                return;
            }
            cancelPlayVoiceIcon(item.mBookId, newState == 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (openBookView != null && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }
            // A missing result intent or a missing extra both count as isOverStatus = true.
            boolean isOverStatus = data == null || data.getBooleanExtra("isOverStatus", true);
            switch (requestCode) {
                case 4:
                    // Read before the branches because the last branch sets the shared flag back
                    // to true. The folder guide check below needs the value as it was when the
                    // reader closed.
                    boolean showCloseBookAnim = BookSHUtil.showCloseBookAnim;
                    if (openBookView == null) {
                        BookOpenManager.restoreStatusBar(getActivity(), isOverStatus);
                    } else if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation
                            && (bookAnimRect == null || !bookAnimRect.inFolder)) {
                        animating = false;
                        BookOpenManager.restoreStatusBar(getActivity(), isOverStatus);
                    } else if (MainTabConfig.isShelfTabEnabled() && !APP.isInMultiWindowMode
                            && ZYStateRecover.getCurrentState() == 2 && showCloseBookAnim) {
                        animating = true;
                        startOpenBookViewEndAnim(true, isOverStatus);
                    } else {
                        if (MainTabConfig.isShelfTabEnabled()) {
                            BookOpenManager.restoreStatusBar(getActivity(), isOverStatus);
                        }
                        onCloseBookAnimationEnd();
                        BookSHUtil.showCloseBookAnim = true;
                    }
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_guide", "尝试显示文件夹引导：显示关书动画：" + showCloseBookAnim);
                    }
                    // A skipped close animation uses up the flag once. It is re-armed here so the
                    // next close shows the animation and the guide check again.
                    if (showCloseBookAnim) {
                        checkShowFolderGuide();
                    } else {
                        BookSHUtil.showCloseBookAnim = true;
                    }
                    tryNotifyViewPager();
                    break;
                // The close-book animation and folder close here only run when animations are
                // disabled and the opened book was inside a folder.
                case 6:
                    tryNotifyViewPager();
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
                        if (bookAnimRect != null && bookAnimRect.inFolder && !APP.isInMultiWindowMode) {
                            animating = true;
                            startOpenBookViewEndAnim(false, false);
                            switchFolder(null, null);
                        }
                    }
                    BookOpenManager.restoreStatusBar(getActivity(), isOverStatus);
                    break;
                case 19:
                    tryNotifyViewPager();
                    break;
                // This result clears the push badge count to 0 and nothing else.
                case 8448:
                    PushManager.getInstance().setBadgeCount(0);
                    break;
                case 8464:
                    BookOpenManager.restoreStatusBar(getActivity(), true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            animating = false;
        } finally {
            // The recover state is set to 1 on every path, even after an exception, before super
            // runs.
            ZYStateRecover.setCurrentState(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // rootHost stays null unless the host activity implements the status-bar interface.
        if (activity instanceof com.torbedor.iReader.bookshelf.ui.Interface.TransparentStatusBarHost) {
            rootHost = (com.torbedor.iReader.bookshelf.ui.Interface.TransparentStatusBarHost) activity;
        }
    }

    @Override
    public boolean onBackPress() {
        if (isBusy) {
            return true;
        }
        if (folderGuide != null && folderGuide.isShowing()) {
            folderGuide.dismiss();
            return true;
        }

        if (isDragShow()) {
            return true;
        }

        if (isPullingHead()) {
            return true;
        }

        if (isBusy) {
            return true;
        }

        if (isAnimating2) {
            return true;
        }

        if (moveFolderLayout != null && moveFolderLayout.isShown()) {
            dismissFolderPanel(false, null);
            return true;
        }

        if (editViewLayout != null && editViewLayout.isShown()) {
            changeFolderName();
            return true;
        }

        if (folderContainer2 != null && folderContainer2.isShown()) {
            switchFolder(null, null);
            return true;
        }

        if (editBottomLayout != null && editBottomLayout.isShown() || bottomButtonLayout != null && bottomButtonLayout.isShown()) {
            dismissFolderAnimated(null, false);
            return true;
        }


        if (menuDialog != null && menuDialog.isShowing()) {
            hideBookShelfMenu(null);
            return true;
        }

        // With no overlay open, back is still taken while the close-book animation is running.
        return animating;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogHelper = new ProgressDialogHelper(getActivity());
        voicePlayer = new VoiceMediaCallback();
        // A failure to register with the player is only logged, so the fragment is still created
        // without voice icon updates.
        try {
            PlayerController2.getInstance().addPlayerListener(voicePlayer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Registered here and cleared in onDestroy, so the two must stay paired.
        PriceRemindManager.getInstance().registerListeners();
        updateBookInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When opened in manager mode, the current selection is kept instead of cleared, and
            // edit mode starts on the first onResume.
            enterManagerMode = bundle.getBoolean("enter_tools_shelf_manager", false);
        }
        if (!enterManagerMode) {
            BookshelfManager.getInstance().clearAll();
        }
        BookshelfManager.getInstance().setShelfMode(ShelfMode.Normal);
        //根布局
        folderContainer = new FrameLayout(getActivity());
        folderContainer.setId(R.id.id_shelf_root_view);
        folderContainer.setBackgroundColor(APP.getResources().getColor(R.color.color_fff5f5f5));

        //初始化下拉刷新头的位置
        currentFolderIndex = com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.titleBarHeight;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            currentFolderIndex += Util.getStatusBarHeight();
        }

        //背景图
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.bg_book_library_tool_bar);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(120)));
        folderContainer.addView(imageView);

        //标题栏
        mToolbar = new ZYToolbar(getContext());
        mToolbar.setTitle("全部书籍");
        mToolbar.setCenterTitle(true);
        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        ImageView menuImage = new ImageView(getActivity());
        menuImage.setImageResource(R.drawable.icon_shelf_menu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showBookShelfMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        // Vertical center plus right in android.view.Gravity terms.
        params.gravity = 0x15;
        params.rightMargin = Util.dipToPixel2(20);
        mToolbar.addRightView(menuImage, params);


        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                mPresenter.trackClickItem("button","返回","返回",null);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent.titleBarHeight);
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            lp.topMargin = Util.getStatusBarHeight();
        }
        mToolbar.setLayoutParams(lp);
        folderContainer.addView(mToolbar);


        FrameLayout.LayoutParams folderParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        folderContainer.setLayoutParams(folderParams);


        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        shelfHeadParent.setLayoutParams(params2);
        shelfHeadParent.init(getActivity());


        refreshLayout = new SmartRefreshLayout(APP.getAppContext());
        refreshLayout.setRefreshContent(shelfHeadParent);
        refreshLayout.setOnRefreshListener(refreshListener);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params3.topMargin = currentFolderIndex;
        folderContainer.addView(refreshLayout, params3);

        refreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
        MaterialHeader materialHeader = new MaterialHeader(APP.getAppContext());
        refreshLayout.setRefreshHeader(materialHeader);
        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        addRecyclerView();
        addViewGridShelf();
        initTheme();
        registerForContextMenu(gridBookShelf);
        ShelfState.setActive(true);
        // shelfMode is Normal unless changed before this point, so the grid normally starts
        // scrolled to the top with the header collapsed.
        if (shelfMode == ShelfMode.Normal) {
            gridBookShelf.smoothScrollToPosition(0);
            shelfHeadParent.setGridEditMode(true);
            shelfHeadParent.collapse();
        } else {
            shelfHeadParent.scrollTo(0, 0);
        }
        return folderContainer;
    }

    @Override
    public void onDestroy() {
        PriceRemindManager.getInstance().clearListeners();
        super.onDestroy();
    }

    @Override
    public void onEditModeClick(int selectedIndex) {
        if (isDragShow()) {
            return;
        }
        if (Util.inQuickClick(100L)) {
            return;
        }
        // While a folder panel is waiting to close, a tap closes it instead of running the action.
        if (folderContainer2 != null && folderContainer2.shouldClose()) {
            folderCloseListener.onClose(folderContainer2);
            return;
        }
        int selectedNum = BookshelfManager.getInstance().getCount();
        // Delete and move need at least one selected book. With none, only a toast is shown.
        if (selectedNum == 0) {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        switch (selectedIndex) {
            case 1:
                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "删除");
                tryDeleteBook(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                break;

            case 2:
                params.put("num", String.valueOf(selectedNum));
                BEvent.event("ps0601", params);
                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "分组至");
                moveToFolder(selectedNum);
            default:
                break;
        }
    }

    @Override
    public boolean onMenuOpened() {
        if (moveFolderLayout != null && moveFolderLayout.isShown()) {
            return true;
        }
        if (folderContainer2 != null && folderContainer2.isShown()) {
            return true;
        }
        if (editBottomLayout != null && editBottomLayout.isShown()) {
            return true;
        }

        if (folderGuide != null && folderGuide.isShowing()) {
            return true;
        }

        // A header pulled fully open to the sign-in area is scrolled back to 0 before the menu is
        // toggled.
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.signLayoutHeight) {
            shelfHeadParent.animateTo(0);
        }
        if (menuDialog != null && menuDialog.isShowing()) {
            hideBookShelfMenu(null);
        } else {
            showBookShelfMenu();
        }
        return true;
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        changeFoldContentViewParams();
        sheMoveToFolderParams();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Page names and resume time are set on every resume, before super.onResume runs.
        mPageType = APP.getString(R.string.tools_bookshelf);
        mPage = APP.getString(R.string.tools_bookshelf);
        mResumeTime = System.currentTimeMillis();
        showUnsyncedBookDialog();
        super.onResume();
        // A refresh spinner still showing after the user returns is stopped only when no shelf
        // record download is running.
        if (!ShelfRecordManager.getInstance().isDownloading() && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        DBAdapter.getInstance().open();

        LOG.time("changeCursor");
        changeCursor();
        LOG.time("changeCursor2");

        // The open folder's contents are reloaded along with the main cursor, but only while its
        // panel is visible.
        if (folderContainer2 != null && folderContainer2.getVisibility() == View.VISIBLE) {
            changeFolderCursor(currentFolderId, true);
        }
        animating = false;
        isAnimating = false;
        SerializedEpubTaskManager.getInstance().setPaused(false);
        BookOpenManager.onShelfResume(getActivity());
        if (PermissionUtils.permissionView != null) {
            PermissionUtils.refreshPermissionView();
        }
        // Manager mode is entered once. The flag is cleared first, so later resumes stay in normal
        // mode.
        if (enterManagerMode) {
            enterManagerMode = false;
            updateBookItem(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
        }
    }

    protected int onSortByLocal() {
        int i = 1;
        int sort = 1000000;
        int position = -1;
        // Gives every shelf entry with a book id of 0 a new order value, sorted by ext_txt3.
        // Values start at 1000000 and go up by 1, and the next unused value is returned. With
        // three matching rows they get 1000000, 1000001 and 1000002, and the method returns
        // 1000003. With no rows it returns 1000000.
        Cursor cursor = DBAdapter.getInstance().execRawQuery(" select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The column index is looked up once, on the first row, and reused for the rest.
                if (position == -1) {
                    position = cursor.getColumnIndex("shelfItemId");
                }
                int shelfId = cursor.getInt(position);
                DBAdapter.getInstance().updateShelfOrderById(shelfId, sort);
                sort += i;
            }
        }
        // Runs on every path, including an empty result.
        Util.close(cursor);
        return sort;
    }
}
