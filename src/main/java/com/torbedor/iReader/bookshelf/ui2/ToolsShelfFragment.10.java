package com.torbedor.iReader.bookshelf.ui2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dj.cihuai.R;
import com.dj.cihuai.openbook.OpenBookUtil;
import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.CloudEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfStateManager;
import com.torbedor.iReader.bookshelf.manager.ShelfFolderManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFrameLayout;
import com.torbedor.iReader.bookshelf.ui.Interface.ShelfClickListener;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment;
import com.torbedor.iReader.bookshelf.ui2.adapter.AdapterRecyclerList2;
import com.torbedor.iReader.bookshelf.ui2.adapter.GridFolderAdapter;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerListenerAdapter;

public class ToolsShelfFragment extends BaseShelfFragment<ToolsShelfPresenter> {

    private boolean isBusy = false;

    private BookShelfMenuHelper menuHelper;

    private FrameLayout folderContainer;
    protected ZYDialog menuDialog;
    private RecyclerViewBookSelf bookRecyclerView;
    private AdapterRecyclerList2 listAdapter;
    private LinearLayoutManager layoutManager;

    private BookShelfFrameLayout moveFolderLayout;
    private GridFolderAdapter folderAdapter;
    private EditText folderNameEdit;
    private int currentFolderIndex;

    private ViewGridBookShelf gridBookShelf;
    private ViewShelfHeadParent shelfHeadParent;

    private ShelfItem bookAnimRect;
    private OpenBookView openBookView;
    private TextView titleView;
    private ShelfBook selectedBook = null;

    private class VoiceMediaCallback extends PlayerListenerAdapter {

        @Override
        public void cancel(int bookId, int style) {
            super.cancel(bookId, style);
            cancelPlayVoiceIcon(bookId,false);
        }

        @Override
        public void onMediaError(int errorCode, int ext, Exception exp) {
            super.onMediaError(errorCode, ext, exp);
            cancelPlayVoiceIcon(errorCode,false);
        }

        @Override
        public void onPlayerStateChanged(final ChapterBean bookBean, String text, int playWhenReady) {
            super.onPlayerStateChanged(bookBean, text, playWhenReady);
            // Player updates without a chapter are ignored.
            if (bookBean == null) return;
            // The voice icon is marked as playing only when playWhenReady is 3.
            cancelPlayVoiceIcon(bookBean.mBookId ,playWhenReady == 3);
        }
    }

    /**
     * Opens selectedBook. It does nothing when no book is selected, and it stops early when
     * OpenBookUtil.openBook reports that it handled the book itself.
     */
    private void openBook(boolean startBookBrowser, boolean addDefault) {
        if (selectedBook == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (OpenBookUtil.openBook(activity, selectedBook.mBookId, selectedBook.mBookPath,
                selectedBook.mBookType, CartoonBookUtils.isCartoonFlag(selectedBook.mDownTotalSize))) {
            return;
        }

        // The open animation target is cleared before any branch runs, so a later end animation
        // never reuses a stale rect.
        bookAnimRect = null;
        boolean voice = false;
        int start_reqCode;
        // The request code is 4 only outside multi-window mode and only when startBookBrowser is
        // true. Every other case uses 6.
        start_reqCode = (!APP.isInMultiWindowMode && startBookBrowser) ? 4 : 6;
        Intent intent = null;
        if (CartoonBookUtils.isCartoonFlag(selectedBook.mDownTotalSize)) {
            // The stored read position is split into two page coordinates, index 0 and index 1,
            // which are passed on to the cartoon reader.
            int[] pagePos = CartoonBookUtils.toPagePosition(selectedBook.mReadPosition);
            CartoonBookUtils.openCartoonWithResult(selectedBook.mBookId, pagePos[0], pagePos[1], start_reqCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (addDefault) {
                BookshelfStateManager.getInstance().recordRecentBook(String.valueOf(selectedBook.mBookId));
            }
            // The cartoon path launches through CartoonBookUtils rather than an Intent, so it
            // keeps its own recent-book record and its own "bkCartoon" event.
            setFrsitToTop(500);

            ArrayMap<String, String> info2 = new ArrayMap<String, String>();
            info2.put("bid", String.valueOf(selectedBook.mBookId));
            info2.put("src", String.valueOf(selectedBook.mBookSrc));
            info2.put("bookname", selectedBook.mBookName);
            BEvent.event("bkCartoon", info2);

        } else {
            ArrayMap<String, String> info = new ArrayMap<String, String>();
            // Only the HTML, PDF and CHM cases put a "tg" entry into info. That entry is what
            // later makes info non-empty and triggers the "bk" event.
            switch (selectedBook.mBookType) {
                case 4: {
                    intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                    info.put("tg", "htm");
                }
                break;
                case 12:
                    info.put("tg", "pdf");
                    try {
                        // The PDF reader lives in a plugin. The plugin is loaded first and the
                        // activity class is then resolved by name through the application class
                        // loader.
                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                        Class<?> classAC = IreaderApplication.getInstance().getClassLoader()
                                .loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                        intent = new Intent(getActivity(), classAC);
                    } catch (Throwable e) {
                        LOG.E("log", e.getMessage());
                        CrashHandler.throwCustomCrash(e);
                        if (openBookView != null) {
                            startOpenBookViewEndAnim(false, false);
                        }
                        return;
                    }
                    break;
                case 3: {
                    intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                    info.put("tg", "chm");
                }
                break;
                case 26:
                case 27:
                    // only type 26 is reported as a listening event
                    voice = selectedBook.mBookType == 26;
                    intent = new Intent(getActivity(), ClubPlayerActivity.class);
                    intent.putExtra("reqType", selectedBook.mBookType);
                    intent.putExtra("albumId", selectedBook.mBookId);
                    intent.putExtra("isPlay", true);
                    intent.putExtra("plugin_version", 0);
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                // Office types 14 to 22 are handed off completely. They return before the
                // analytics, the recent-book record and the scroll to top.
                case 22: {
                    OfficeOpener.openFile(selectedBook.mBookPath, selectedBook.mBookSrc);
                    return;
                }
                // While TTS is playing a different book, the request code is forced to 6 whatever
                // startBookBrowser asked for.
                default:
                    if (TtsEntryUtils.isPlaying()) {
                        if (!TtsEntryUtils.isPlayingBook(selectedBook.mBookPath, selectedBook.mBookId)) {
                            start_reqCode = 6;
                        }
                    }
                    intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                    break;
            }
            // The event fires only for tagged formats or for type 26. Plain text (the default
            // branch) and type 27 report nothing here.
            if (info.size() > 0 || voice) {
                // When mResourceType is 1, the reported bid is mResourceId rather than mBookId.
                if (selectedBook.mResourceType == 1) {
                    info.put("bid", String.valueOf(selectedBook.mResourceId));
                } else {
                    info.put("bid", String.valueOf(selectedBook.mBookId));
                }
                info.put("src", String.valueOf(selectedBook.mBookSrc));
                info.put("bookname", selectedBook.mBookName);
                BEvent.event(voice ? "openTing" : "bk", info);
            }
            // intent is always non-null here, because every branch that reaches this line assigns
            // it and the branches that don't assign it return early.
            intent.putExtra("FilePath", selectedBook.mBookPath);
            try {
                // Player types are launched as a plugin fragment, with the intent serving only as
                // an extras carrier. They are never started for a result and never recorded as
                // recent books.
                if (selectedBook.mBookType == 26 ||
                        selectedBook.mBookType == 27) {
                    String moduleEntry = DynamicPluginLauncher.pluginEntry("pluginwebdiff_djbookstore");
                    String targetClsName = moduleEntry + "/ClubPlayerFragment";
                    DynamicPluginLauncher.launchPlugin(getActivity(), targetClsName, intent.getExtras());
                } else {
                    // The same-audio lookup is requested only for books whose mResourceType is 0,
                    // and it runs before the reader starts.
                    if (selectedBook.mResourceType == 0) {
                        PluginRely.fetchSameAudioInfo(String.valueOf(selectedBook.mBookId));
                    }
                    startActivityForResult(intent, start_reqCode);
                    Util.overridePendingTransition(getActivity(), 0, 0);
                    if (addDefault) {
                        // If the book could not be recorded as recent, it is added to the shelf
                        // instead.
                        if (!BookshelfStateManager.getInstance().recordRecentBook(String.valueOf(selectedBook.mBookId))) {
                            ShelfFolderManager.getInstance().addBookToShelf(String.valueOf(selectedBook.mBookId));
                        }
                    }
                }
                setFrsitToTop(500);
            } catch (Throwable e) {
                LOG.E("log", e.getMessage());
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private void showBookShelfMenu(boolean bookSubscriberMgr) {
        int bookCount = BookshelfManager.getInstance().getAllBooks().size();
        menuHelper = new BookShelfMenuHelper(getActivity(), isListShelf(), bookCount);
        menuHelper.setIBottomClickListener(new ShelfClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat taps are dropped, but the click is still passed to the auto-tracker
                // before returning.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Most menu choices are wrapped in a Runnable and handed to hideBookShelfMenu, so
                // they run as the menu closes. Case 21 acts at once and leaves action null.
                Runnable action = null;
                int id = (int) v.getTag();
                switch (id) {
                    case 8:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // WIFI transfer starts only when the storage permission check
                                // passes.
                                if (PermissionUtils.checkStoragePermissionForActivity(getActivity())) {
                                    SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "WIFI传书");
                                    if (mPresenter != null) {
                                        mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_wifi), null);
                                    }
                                    showWifiSendBookActivity();
                                }
                            }
                        };
                        break;
                    case 9:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                final String permission1 = "需要使用文件存储权限才能使用本机导入功能，是否现在设置?";
                                // Local import needs both storage permissions. The first Runnable
                                // runs once they are granted, and the later one opens the app
                                // settings page.
                                PluginRely.checkPermissionIfNotRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"}, permission1, new Runnable() {
                                    @Override
                                    public void run() {
                                        SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "本地传书");
                                        if (mPresenter != null) {
                                            mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_local), null);
                                        }
                                        onMenuOpenLocal();
                                    }
                                }, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionUtils.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                                    }
                                }, null);
                            }
                        };
                        break;
                    case 18:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                toChangeSort(1);
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "名称排序");
                            }
                        };
                        break;
                    case 19:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                toChangeSort(4);
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "时间排序");
                            }
                        };
                        break;
                    case 17:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to the list layout resets the list state and swaps the
                                // grid for the list. It also stores true under
                                // "bookshelf_show_type_is_recycler" so the list choice persists.
                                bookRecyclerView.resetState();
                                shelfHeadParent.removeView(gridBookShelf);
                                shelfHeadParent.addView(bookRecyclerView);
                                CollectionEventReporter.reportBookshelfShow(isListShelf());
                                listAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);

                                SensorsDataHelper.profileSetSingle("bookstore_display_type", "1");
                                CollectionEventReporter.reportBookshelfWindowClick("list_style");
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "列表样式");
                                if (mPresenter != null) {
                                    mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_list), null);
                                }
                            }
                        };
                        break;
                    case 13:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to the grid layout reapplies the grid padding before
                                // adding the grid back, and it stores false for the same
                                // preference key.
                                gridBookShelf.applyGridPadding();
                                shelfHeadParent.removeView(bookRecyclerView);
                                shelfHeadParent.addView(gridBookShelf);
                                CollectionEventReporter.reportBookshelfShow(isListShelf());
                                folderAdapter.notifyDataSetChanged();

                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                CollectionEventReporter.reportBookshelfWindowClick("squared_style");

                                SensorsDataHelper.profileSetSingle("bookstore_display_type", "0");
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "书封样式");
                                if (mPresenter != null) {
                                    mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_gird), null);
                                }
                            }
                        };
                        break;
                    case 15:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                CollectionEventReporter.reportBookshelfWindowClick("cloud_ bookshelf");
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "云书架");
                                if (mPresenter != null) {
                                    mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_cloud), null);
                                }
                                CloudEntrance.openCloud(getActivity());
                            }
                        };
                        break;
                    case 14:
                        action = new Runnable() {
                            @Override
                            public void run() {
                                // Enters batch-edit mode, using a fresh BookImageView as the
                                // source view.
                                updateBookItem(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                CollectionEventReporter.reportBookshelfWindowClick("batch_manage");
                                SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "批量管理");
                                if (mPresenter != null) {
                                    mPresenter.trackMoreButton(APP.getString(R.string.shelf_menu_manager), null);
                                }
                            }
                        };
                        break;
                    case 21:
                        SensorsDataHelper.trackClickItemName("bookshelf_click", "书架菜单", "追更提醒管理");
                        if (mPresenter != null) {
                            mPresenter.trackMoreButton(APP.getString(R.string.subscribe_manager), null);
                        }
                        // The subscription manager opens as a cover fragment right away instead of
                        // after the menu closes.
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                    default:
                        break;
                }

                hideBookShelfMenu(action);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (menuDialog == null) {
            // The menu is anchored to the top-right corner, offset by 2dp horizontally and 33dp
            // vertically, and it dims the window behind it to 0.45.
            menuDialog = ZYDialog.newDialog(getActivity())
                    .setTheme(R.style.dialog_no_bg)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 2))
                    .setOffsetY((Util.dipToPixel2(getActivity(), 33)))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int position, KeyEvent event) {
                            if (menuDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                // Only the key-up of the menu key (action 1) dismisses the menu
                                // and consumes the event. The key-down and all other keys pass
                                // through.
                                if (1 == event.getAction()) {
                                    menuDialog.dismiss();
                                    return true;
                                }
                            }
                            return false;
                        }
                    })
                    .create();
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuHelper = null;
                    menuDialog = null;
                }
            });
        }
        // The subscription-manager entry is highlighted only when the caller asks for it.
        if (bookSubscriberMgr) {
            menuHelper.highLightSubscribeMgr();
        }
        menuDialog.show();
        CollectionEventReporter.reportBookshelfStyle("button", "功能区", isListShelf(), true);

        SensorsDataHelper.trackClickItemName("bookshelf_click", "书架", "更多按钮");

        mPresenter.trackItemPosition("更多按钮");
        mPresenter.trackMoreButton(null, null);
    }

    /**
     * Refreshes the check-all state and the adapter. Any error is logged and swallowed, so a
     * failed refresh never propagates to the caller.
     */
    public void changeCursor(boolean refresh) {
        try {
            initCheckAll();
            notifyAdapter(refresh);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    @Override
    public boolean showUpdateOnlyForce() {
        // Always false for this fragment.
        return false;
    }
}
