/*
 * Shared base screen for browsing local files: it starts a DirectoryLoadTask for a directory,
 * receives its results as numbered messages on the activity handler, and feeds them into a
 * FileAdapter. handleMessage turns those messages into adapter updates, progress dialogs, toasts
 * and changes to the path label, while the search listener throttles found-file messages to one
 * pair per 300 ms. currentPath, extensions and inSearchResult are shared between navigation (back
 * button, path tree, path picker, scan-more panel) and the message handler. Each loadPath call
 * cancels the running directory task before starting a new one. Subclasses implement loadData and
 * navigateToPathIndex.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.CacheFileUtils.FileActionCallback;
import com.dj.cihuai.CacheFileUtils.FileAdapter;
import com.dj.cihuai.CacheFileUtils.FileSearchListener;
import com.dj.cihuai.CacheFileUtils.FileSelectCallback;
import com.dj.cihuai.task.DirectoryLoadTask;
import com.dj.cihuai.task.FileSortTask;
import com.dj.cihuai.task.FileTask;
import com.dj.cihuai.task.SortedFileTask;
import com.dj.cihuai.widget.FileTreeView;
import com.dj.cihuai.widget.ScanMorePanel;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.base.ViewInflateHelper;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.WindowMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地书/漫画通用页面
 */
public abstract class ActivityLocalBase extends ActivityBase implements FileSelectCallback, FileActionCallback {

    /**
     * Values stored in dialogMode through setDialogParam; only MODE_FIRST is set anywhere in this
     * class.
     */
    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    protected static final int MODE_THIRD = 3;

    protected static final String BOOKSHELF_TAG = "ireader_torbedor_bookShelf";

    protected static final int REQUEST_SORT = 1;

    protected static final int PAGE_SIZE_DEFAULT = 2;

    /**
     * Maps a directory path to a list position; setSelectedFiles looks up currentPath here and
     * uses 0 when there is no entry. Created empty in onCreate.
     */
    protected Map<String, Integer> pathPositionMap;

    /**
     * Not assigned in this class, so sortFiles, setSelectedFiles, resetAdapterList and the 803/804
     * handler branches skip their work while it is null.
     */
    protected FileAdapter fileAdapter;

    /**
     * Cancelled and replaced by each loadPath call, and cancelled by clearTasks.
     */
    protected DirectoryLoadTask directoryTask;

    /**
     * Handler message 806 reads scanTask.fileList, so replacing this field before that message is
     * handled changes which list is shown.
     */
    protected FileTask scanTask;

    protected TextView backView;

    protected TextView pathView;

    protected LocalListView listView;

    protected LinearLayout headLayout;

    /**
     * Extension filter passed to DirectoryLoadTask by reloadPath, navigateUp and the path tree;
     * onFilesChosen passes its own array instead.
     */
    protected String[] extensions;

    protected FileItem currentFileItem;

    /**
     * Non-null only from creation until dismissal; its dismiss listener clears it together with
     * pathAdapter.
     */
    protected ZYDialog pathPickerDialog;

    protected DialogVisibilityHelper pathAdapter;

    /**
     * Passed to the scan-more panel and the path tree, and false after onCreate; loadPath has its
     * own includeHidden parameter that shadows this field.
     */
    protected boolean includeHidden;

    /**
     * Set back to null on dismiss, so the next showScanMoreDialog builds a new dialog around a new
     * panel.
     */
    private ZYDialog scanMoreDialog;

    /**
     * 上次发送搜索进度消息的时间
     */
    protected long lastClickTime;

    /**
     * Set by a 809 message with arg1 == 1; while true, 807 messages leave currentPath alone and
     * navigateUp reloads currentPath instead of moving to its parent.
     */
    protected boolean inSearchResult;

    /**
     * 进度对话框帮助类
     */
    private ProgressDialogHelper progressHelper;

    /**
     * Replaced in onCreate by the "openPath" intent extra, which is null when the intent has no
     * such extra.
     */
    protected String currentPath = "";

    /**
     * One of MODE_FIRST / MODE_SECOND / MODE_THIRD; loading a list resets it to MODE_FIRST.
     */
    protected int dialogMode = MODE_FIRST;

    /**
     * Posted by the 799 branch so the adapter is notified in a later handler pass, after the item
     * has been added.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            fileAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives a position either from the path picker's label lookup or from pathPositionMap.
     */
    public abstract void navigateToPathIndex(int index);

    public abstract void loadData();

    /**
     * A new ScanMorePanel is built on every call, but its view is used only when no dialog exists
     * yet; an existing dialog is shown again with its earlier panel. The panel reports its
     * selection through onFilesChosen.
     */
    private void showScanMoreDialog() {
        ScanMorePanel scanMorePanel = new ScanMorePanel(getApplicationContext(), includeHidden);
        scanMorePanel.setFileSelectCallback(this);

        if (scanMoreDialog == null) {
            scanMoreDialog = ZYDialog
                    .newDialog(this)
                    .setTheme(R.style.search_Dialog)
                    .setWindowFormat(-3)
                    .setAnimationId(R.style.pop_top_in_animation)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setTransparent(true)
                    .setDimAmount(0.5f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContent(scanMorePanel.getContentView())
                    .setOffsetX(Util.dipToPixel2(this, 8))
                    .setOffsetY(
                            getResources()
                                    .getDimensionPixelSize(R.dimen.general_titlebar_height))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {

                        @Override
                        public boolean onKeyCallback(ZYDialog zydialog, int keycode,
                                                     KeyEvent keyevent) {
                            // Only a Menu key release closes the dialog and consumes the event;
                            // every other key is left to the dialog.
                            if (keyevent.getKeyCode() == KeyEvent.KEYCODE_MENU
                                    && KeyEvent.ACTION_UP == keyevent.getAction()) {
                                scanMoreDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    })
                    .create();
            // Clearing the field on dismiss is what lets the null check above rebuild the dialog
            // next time.
            scanMoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    scanMoreDialog = null;
                }
            });
        }
        scanMoreDialog.show();
    }

    /**
     * When mControl refuses to show a menu, the window registered under the same id this method
     * shows with is dismissed instead; when it refuses to open one, nothing happens.
     */
    private void showSortMenu() {
        if (!mControl.canShowMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu()) {
            return;
        }

        final WindowMenu menu = new WindowMenu(getApplicationContext());
        menu.setCol(4);
        menu.setMenus(IMenu.initLoaclMenu());
        menu.setIWindowMenu(new IWindowMenu() {

            @Override
            public void onClickItem(MenuItem item, View view) {
                if (item == null) {
                    return;
                }
                // Menu ids 1, 2 and 3 map to the sort type of the same number, given both to the
                // list view and to sortFiles; any other id is ignored.
                switch (item.mId) {
                    case 1:
                        listView.setSortType(1);
                        sortFiles(1);
                        break;
                    case 2:
                        listView.setSortType(2);
                        sortFiles(2);
                        break;
                    case 3:
                        listView.setSortType(3);
                        sortFiles(3);
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {

            }
        });
        mControl.show(900000000, menu);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl sees each key first, so an open menu window can consume it before the activity
        // does.
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.file_title_manager);
        mToolbar.inflateMenu(R.menu.menu_local_image);
    }

    /**
     * Every click is reported as handled, including quick repeat clicks filtered by
     * Util.inQuickClick and ids other than scan-more.
     */
    @Override
    public boolean onToolMenuItemClick(android.view.MenuItem menuItem) {
        if (Util.inQuickClick()) {
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_local_image_scan_more_id) {
            showScanMoreDialog();
            return true;
        }
        return true;
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    /**
     * Column count follows the app context orientation: 7 in landscape, 4 in portrait, and the
     * layout's own value for any other orientation.
     */
    private View createPathGridView(DialogVisibilityHelper adapter) {
        ViewGroup contentView = (ViewGroup) LayoutInflater
                .from(APP.getAppContext()).inflate(
                        R.layout.file_grid_fast, null);
        GridView grid = null;

        // 5 dp is converted to pixels once and used for both vertical and horizontal spacing.
        int distance = Util.dipToPixel(ActivityLocalBase.this, 5);
        grid = (GridView) contentView
                .findViewById(R.id.gridview_label);
        grid.setVerticalSpacing(distance);
        grid.setHorizontalSpacing(distance);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalScrollBarEnabled(false);
        grid.setAdapter(adapter);
        if (APP.getAppContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            grid.setNumColumns(7);
        } else if (APP.getAppContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            grid.setNumColumns(4);
        }
        ZYDialog.setTagOnZYItemClick(grid);

        return contentView;
    }

    /**
     * Called from the progress dialogs' dismiss listeners, so closing a progress dialog stops both
     * the scan task and the directory load.
     */
    private void clearTasks() {
        LOG.I("LOG", "------------clearThread----------------");
        if (scanTask != null) {
            scanTask.cancel();
        }

        if (directoryTask != null) {
            directoryTask.cancel();
        }

    }

    protected void setDialogParam(int mode) {
        dialogMode = mode;
    }

    /**
     * Reloads currentPath with the stored extensions and never includes hidden files.
     */
    protected void reloadPath() {
        setDialogParam(MODE_FIRST);
        loadPath(currentPath, extensions, false);
    }

    /**
     * Starts a load only when external storage is present and the directory exists and is
     * readable; otherwise it shows a toast and leaves the adapter list untouched. currentPath is
     * not changed here; the 807 handler branch updates it. The new task starts with the stored
     * "fileSortType", defaulting to 2.
     */
    protected void loadPath(String path, String[] extensionsIn, boolean includeHidden) {
        // 如果目录树加载任务还没完成，取消掉
        getHandler().removeMessages(802);
        // Dropping queued 799 messages keeps items found by the cancelled load from being added to
        // the list about to be rebuilt.
        getHandler().removeMessages(799);
        if (directoryTask != null) {
            directoryTask.cancel();
        }

        File file = new File(path);
        if (SDCARD.hasSdcard() && file.exists() && file.canRead()) {
            // The list is cleared before the new task starts, so items found by it are added to an
            // empty list.
            resetAdapterList();
            scanTask = null;
            directoryTask = null;
            directoryTask = new DirectoryLoadTask(path, getHandler(), extensionsIn,
                    includeHidden);
            directoryTask.setSearchListener(searchListener);
            directoryTask.start(SPHelper.getInstance().getInt("fileSortType", 2));
        } else {
            APP.showToast(R.string.file_no_can_read_dir);
        }
    }

    /**
     * However the dialog is dismissed, its listener calls clearTasks, which cancels whichever
     * tasks are still set.
     */
    protected void showProgress(CharSequence title) {
        progressHelper.showDialog(title.toString(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearTasks();
            }
        });
    }

    protected void showProgressMessage(String path) {
        progressHelper.showDialog(path, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearTasks();
            }
        });
    }

    protected void cancelProgress() {
        progressHelper.dismissDialog();
    }

    /**
     * Replaces scanTask with a FileSortTask over the adapter's current list, using the stored sort
     * type; results arrive as handler messages, and the 806 branch reads scanTask.fileList.
     */
    protected void startSort() {
        getHandler().removeMessages(802);
        scanTask = null;
        scanTask = new FileSortTask(fileAdapter.getFileList(), getHandler());
        scanTask.start(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    /**
     * Looks views up by id, so it must run after the content view is set; the path label starts
     * out showing currentPath.
     */
    protected void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);

        pathView = (TextView) findViewById(R.id.local_path);
        pathView.setText(currentPath);

        backView = (TextView) findViewById(R.id.local_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                navigateUp();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pathView.setOnClickListener(pathClickListener);
    }

    /**
     * After a search, the first back step reloads the searched directory rather than its parent.
     * Otherwise the activity finishes when there is no readable parent or the parent is the root.
     * Example: /sdcard/Books loads /sdcard, while /sdcard finishes because its parent is "/".
     */
    protected void navigateUp() {
        String parent = getParentPath();
        if (inSearchResult) {
            loadPath(currentPath, extensions, false);
            inSearchResult = false;
            return;
        }
        if (parent == null || parent.equals("") || parent.equals("/")) {
            finish();
        } else {
            loadPath(parent, extensions, false);
        }
    }

    /**
     * The picker is built and shown only when none exists; its dismiss listener nulls it, so the
     * next call builds a new one.
     */
    @Override
    public void showPathPicker() {
        if (pathPickerDialog != null && pathPickerDialog.isShowing()) {
            return;
        }
        if (pathPickerDialog == null) {
            pathAdapter = new DialogVisibilityHelper(APP.getAppContext());
            pathAdapter.setFileAdapter(fileAdapter);
            View view = createPathGridView(pathAdapter);

            pathPickerDialog = ZYDialog.newDialog(this)
                    .setBackgroundResource(R.color.transparent)
                    .setGravity(Gravity.CENTER)
                    .setContent(view)
                    .setOnZYItemClickListener(
                            new OnZYItemClickListener() {

                                @Override
                                public void onItemClick(ZYDialog dialog, AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // The label and its position are read before dismiss because
                                    // the dismiss listener sets pathAdapter to null.
                                    String path = (String) pathAdapter
                                            .getItem(position);
                                    int index = pathAdapter.getPositionForLabel(path);
                                    pathPickerDialog.dismiss();
                                    navigateToPathIndex(index);
                                }
                            })
                    .setOnDismissListener(
                            new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    pathPickerDialog = null;
                                    pathAdapter = null;
                                }
                            })
                    .setCanceledOnTouchOutside(true)
                    .create();
            pathPickerDialog.show();
        }
    }

    @Override
    public void onFilesChosen(String[] paths) {
        if (scanMoreDialog != null && scanMoreDialog.isShowing()) {
            scanMoreDialog.dismiss();
        }
        if (paths == null || paths.length == 0) {
            return;
        }

        loadPath(SDCARD.getStorageDir(), paths, true);
    }

    /**
     * Builds a tree from currentPath and its ancestors, shows it below the header, and loads
     * whichever directory node is tapped.
     */
    protected View.OnClickListener pathClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            final String extSdPath = SDCARD.getStorageDir();
            final FileTreeView treeView = new FileTreeView(ViewInflateHelper.inflate(getApplicationContext(), R.layout.file_local_path_tree), null, getApplication(),
                    includeHidden);

            // 从当前目录逐级向上加入路径树
            int start = 1, i = 0;
            File f = new File(currentPath);
            boolean loop = f.exists();
            while (loop) {
                String p = f.getAbsolutePath();
                // A trailing slash is added so the root test and the comparison with the storage
                // directory both use the slash-terminated form.
                if (!p.endsWith("/")) {
                    p = p + "/";
                }
                if (p.equals("/")) {
                    break;
                }
                FileTreeView.TreeNode node = new FileTreeView.TreeNode();
                node.expanded = false;
                node.name = f.getName();
                // Levels count down from 1 for the current directory. Example: for /a/b, /a/b/
                // gets level 1, /a/ gets level 0, and the loop stops at "/", leaving i at -1 for
                // setSelectedLevel, provided the storage directory is neither of them.
                node.level = start--;
                node.path = p;
                treeView.addNode(node, true);
                f = f.getParentFile();
                // The walk also ends at a missing parent, so a nonexistent currentPath adds no
                // nodes at all.
                loop = f != null && f.exists();
                i = start;
                // 停留在外部存储根目录
                if (p.equals(extSdPath)) {
                    break;
                }
            }

            treeView.setOnNodeClickListener(new FileTreeView.TreeNodeClickListener() {

                @Override
                public void onNodeClick(FileTreeView.TreeNode node) {
                    treeView.dismiss();
                    String path = null;
                    // A node whose directory no longer exists falls back to the book directory
                    // from PATH.
                    File f = new File(node.path);
                    if (f.exists()) {
                        path = node.path;
                    } else {
                        path = PATH.getBookDir();
                    }
                    // Unlike loadPath, this sets currentPath and the label before the load starts.
                    currentPath = path;
                    pathView.setText(path);
                    pathView.invalidate();
                    loadPath(path, extensions, false);
                }
            });

            treeView.refresh();
            treeView.setSelectedLevel(i);
            treeView.showAsDropDown(headLayout);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Forwards at most one pair of messages per 300 ms of uptime: 798 with the count for the
     * progress title, then 799 with the item when an adapter exists. An item reported inside the
     * window is not forwarded. Example: finds at 1000, 1200 and 1400 ms send for 1000, skip 1200
     * (200 ms), and send for 1400 (400 ms).
     */
    protected FileSearchListener searchListener = new FileSearchListener() {
        @Override
        public void onFileFound(FileItem fileItem, int count) {
            long now = SystemClock.uptimeMillis();
            if (now - lastClickTime > 300) {
                setDialogParam(MODE_FIRST);
                Message msg;
                msg = getHandler().obtainMessage();
                msg.arg1 = count;
                msg.what = 798;
                getHandler().sendMessage(msg);
                lastClickTime = now;
                if (fileAdapter != null) {
                    msg = getHandler().obtainMessage();
                    msg.what = 799;
                    msg.obj = fileItem;
                    msg.arg1 = count;
                    getHandler().sendMessage(msg);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        getHandler().removeMessages(3);
        super.finish();
    }

    /**
     * Each recognised code sets isFinished so the message is consumed here; any other code is
     * passed to ActivityBase.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isFinished = false;
        FileItem fileItem;
        String path;
        switch (msg.what) {
            case 813:
                isFinished = true;
                break;
            // Adds the found item, then posts refreshRunnable instead of notifying at once.
            case 799:
                fileItem = (FileItem) msg.obj;
                fileAdapter.addItem(fileItem);
                getHandler().post(refreshRunnable);
                isFinished = true;
                break;
            // obj carries a path; arg1 == 1 switches into search-result mode and shows a fixed
            // search title instead of the path.
            case 809:
                path = (String) msg.obj;
                if (msg.arg1 == 1) {
                    // 搜索图片状态时显示不同状态
                    inSearchResult = true;
                    showProgress(getResources().getString(R.string.tip_serch_image));
                    isFinished = true;
                    break;
                }

                showProgressMessage(path);
                isFinished = true;
                break;
            // Copies scanTask's list into the adapter and closes the progress dialog, so scanTask
            // must be set when this message arrives.
            case 806:
                isFinished = true;
                fileAdapter.updateFileList(scanTask.fileList);
                fileAdapter.notifyDataSetChanged();
                progressHelper.dismissDialog();
                break;
            // arg1 is the count formatted into the HTML text of the toast.
            case 805:
                int count = msg.arg1;
                APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf),
                        count)));
                progressHelper.dismissDialog();
                isFinished = true;
                break;
            // Updates the progress title with the found count; ActivityLocalImage gets its
            // image-specific wording.
            case 798:
                int num = msg.arg1;
                if (this instanceof ActivityLocalImage)
                    showProgress(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr_image),
                            num)));
                else
                    showProgress(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr),
                            num)));
                isFinished = true;
                break;
            case 810:
                fileAdapter

                        .notifyDataSetChanged();
                isFinished = true;
                break;
            // Adds a file by path as an unselected item.
            case 803:
                path = (String) msg.obj;
                fileItem = new FileItem(new File(path));
                fileItem.mSelected = false;
                if (fileAdapter != null) {
                    fileAdapter.addItem(fileItem);
                    fileAdapter.notifyDataSetChanged();
                }
                isFinished = true;
                break;
            // ArrayList.remove uses equals, so the entry is removed only if FileItem equality
            // matches this new instance to the one already in the list.
            case 804:
                path = (String) msg.obj;
                fileItem = new FileItem(new File(path));
                if (fileAdapter != null) {
                    if (fileAdapter.getFileList() != null)
                        fileAdapter.getFileList().remove(fileItem);
                    fileAdapter.notifyDataSetChanged();
                }
                isFinished = true;
                break;
            // Ignored during search results so the searched directory stays in the label and in
            // currentPath.
            case 807:
                if (!inSearchResult) {
                    path = (String) msg.obj;
                    currentPath = path;
                    pathView.setText(path);
                    pathView.invalidate();
                }
                isFinished = true;
                break;
        }

        return isFinished ? true : super.handleMessage(msg);
    }

    /**
     * progressHelper is created here, so showProgress and the handler branches that dismiss it
     * cannot run before onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pathPositionMap = new HashMap<>();

        Intent intent = getIntent();
        if (intent != null) {
            currentPath = intent.getStringExtra("openPath");
        }

        includeHidden = false;

        progressHelper = new ProgressDialogHelper(this);
    }

    /**
     * A single item is added so the options menu has content; its opening is intercepted in
     * onMenuOpened.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back finishes the activity directly, while toolbar navigation goes up a directory first
     * through navigateUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returning false keeps the system menu closed; the custom sort window is shown in its place.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showSortMenu();
        return false;
    }

    /**
     * Replaces the adapter's list, then restores the position remembered for currentPath, or 0
     * when none was stored.
     */
    protected void setSelectedFiles(ArrayList<FileItem> list) {
        setDialogParam(MODE_FIRST);
        if (fileAdapter != null) {
            fileAdapter.setFileList(list);
            fileAdapter.prepareItems();
            fileAdapter.notifyDataSetChanged();
        }

        Integer idx = pathPositionMap.get(currentPath);
        navigateToPathIndex(idx == null ? 0 : idx.intValue());
    }

    /**
     * Same as startSort except that it starts a SortedFileTask over the adapter's list.
     */
    protected void restartSearch() {
        getHandler().removeMessages(802);
        scanTask = null;
        scanTask = new SortedFileTask(fileAdapter.getFileList(), getHandler());
        scanTask.start(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    protected void resetAdapterList() {
        if (fileAdapter != null) {
            fileAdapter.setFileList(null);
        }
    }

    /**
     * Sorts the adapter's list in place and stores the type as "fileSortType" so later loads start
     * with it. Type 2 returns early when the stored type is already 2, without notifying or
     * storing. Types 1 and 3 call loadFileAttributes before comparing. An unknown type sorts
     * nothing but is still stored.
     */
    protected synchronized void sortFiles(int type) {
        if (fileAdapter == null) {
            return;
        }

        switch (type) {
            case 2:
                if (SPHelper.getInstance().getInt("fileSortType", 2) == 2) {
                    return;
                }

                ArrayList<FileItem> fs = fileAdapter.getFileList();
                if (fs != null) {
                    Collections.sort(fs, new FileItem.PinyinComparator());
                }
                break;

            case 1:
                fileAdapter.loadFileAttributes();
                ArrayList<FileItem> fileItems = fileAdapter.getFileList();
                if (fileItems != null) {
                    Collections.sort(fileItems, new FileItem.ModifiedComparator());
                }
                break;

            case 3:
                fileAdapter.loadFileAttributes();
                ArrayList<FileItem> files = fileAdapter.getFileList();
                if (files != null) {
                    Collections.sort(files, new FileItem.SizeComparator());
                }
                break;
        }
        fileAdapter.notifyDataSetChanged();
        SPHelper.getInstance().setInt("fileSortType", type);
    }

    protected void dismissProgress() {
        progressHelper.dismissDialog();
    }

    @Override
    public void onNavigationClick(View view) {
        navigateUp();
    }

    public void onTaskProgress(int current) {

    }

    /**
     * Returns an absolute path, or null when the parent is missing or unreadable and when there is
     * no parent, as for "/" or an empty currentPath.
     */
    protected synchronized String getParentPath() {
        File file = new File(currentPath);
        File parent = file.getParentFile();
        if (parent != null && parent.exists() && parent.canRead()) {
            return parent.getAbsolutePath();
        }
        return null;
    }
}
