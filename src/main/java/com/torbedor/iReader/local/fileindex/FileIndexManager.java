/*
 * Runs the local-file screen's bulk work on FileIndexItem lists: deleting, importing to the shelf,
 * indexing, renaming, updating paths and grouping. The singleton's isDeleting and isImporting
 * flags are shared with the worker threads: deleteItems and importItems set them and check them on
 * each loop pass, so clearing one ends the batch early. A delete goes confirmDelete, then dialog
 * event 11, then deleteItems. Import, path update and collection each start their own thread and
 * report through FileUpdateListener, ImportCallback or DeleteCallback on that worker thread, not
 * the UI thread. The two group methods insert header items into the given list in place.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.dj.cihuai.CacheFileUtils;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.TitleIndexUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;

public class FileIndexManager {
    private static FileIndexManager instance = null;
    /**
     * Set true by deleteItems and cleared by confirmDelete's dialog on event 1; the delete loop
     * stops before its next item once this is false.
     */
    public volatile boolean isDeleting = false;
    /**正在导入*/
    public volatile boolean isImporting = false;

    public interface FileUpdateListener {
        void onUpdate(FileIndexItem indexItem, String destPath);
    }

    /**
     * Both methods run on the import worker thread: onStart before the loop, and onFinish once at
     * the end, even after an exception.
     */
    public interface ImportCallback {
        /**
         * 导入结束，返回成功导入的文件及计数
         */
        void onFinish(ArrayList<FileIndexItem> allImportSuccessFiles, int iCount);

        void onStart();
    }

    /**
     * Used by deleteItems and collectSelected; collectSelected calls only onFinish, never onStart.
     */
    public interface DeleteCallback {
        void onFinish(ArrayList<FileIndexItem> allDeleteSuccessFiles, int iCount);

        void onStart();
    }

    private FileIndexManager() {
    }

    public void reset() {

    }

    /**
     * 删除文件
     *
     * @param ignoreSelect 是否忽略选中状态
     */

    public void confirmDelete(Activity activity, final ArrayList<FileIndexItem> items, final DeleteCallback callback, final boolean ignoreSelect) {
        // A null or empty list returns before the listener is installed, so no dialog is
        // requested.
        if (items == null || items.size() == 0) {
            return;
        }

        // The activity must be an ActivityBase, or this cast throws ClassCastException.
        ActivityBase actBase = (ActivityBase) activity;
        actBase.setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object obj) {
                // Event 1 stops a delete in progress, and event 11 starts the deletion with the
                // same list, callback and ignoreSelect; other events do nothing.
                if (event == 1) {
                    isDeleting = false;
                } else if (event == 11) {
                    deleteItems(items, callback, ignoreSelect);
                }
            }
        }, null);
        final String cancel = APP.getString(R.string.remove_book);
        final String sure = APP.getString(R.string.file_delete);
        // The option labels go in display order, remove_book then file_delete, and message 3100 on
        // the activity's handler carries them as msg.obj.
        String items_d[] = new String[]{cancel, sure};
        Message msg = actBase.getHandler().obtainMessage();
        msg.what = 3100;
        msg.obj = items_d;
        actBase.getHandler().sendMessage(msg);
    }


    private void deleteItems(final ArrayList<FileIndexItem> items, final DeleteCallback callback, final boolean ignoreSelect) {
        if (items != null && items.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isDeleting = true;
                    if (callback != null) {
                        callback.onStart();
                    }
                    ArrayList<FileIndexItem> successFiles = new ArrayList<>();
                    int iCount = 0;
                    try {
                        CacheFileUtils.FileCleaner cleaner = new CacheFileUtils.FileCleaner();
                        DBAdapter db = DBAdapter.getInstance();
                        iCount = 0;
                        // With ignoreSelect, every item's file is deleted and removed from the DB,
                        // but iCount counts only the deleted items that are also selected; without
                        // it, only selected items are touched. Example: three items, one selected,
                        // ignoreSelect true, all deletes succeed: successFiles holds 3 and iCount
                        // is 1.
                        for (int i = 0; i < items.size() && isDeleting; i++) {
                            FileIndexItem file = items.get(i);
                            if (ignoreSelect) {
                                if (cleaner.delete(new File(file.mFilePath))) {
                                    db.deleteBook(file.mFilePath);
                                    successFiles.add(file);
                                    if (file.mSelect) {
                                        iCount++;
                                    }
                                }
                            } else if (file.mSelect && cleaner.delete(new File(file.mFilePath))) {
                                db.deleteBook(file.mFilePath);
                                successFiles.add(file);
                                iCount++;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // onFinish always runs, even after an exception, with whatever succeeded
                        // before it.
                        if (callback != null) {
                            callback.onFinish(successFiles, iCount);
                        }
                    }

                }
            }).start();
        }
    }


    public static FileIndexManager getInstance() {
        // The instance is created lazily under a class lock, so two threads making the first call
        // together create only one.
        if (instance == null) {
            synchronized (FileIndexManager.class) {
                if (instance == null) {
                    instance = new FileIndexManager();
                }
            }
        }

        return instance;
    }

    public void startIndexing(boolean allPath, String[] user) {
        String[] system = TitleIndexUtil.getSystemPaths();
        // The caller's paths are used only when allPath is true and user is non-null; otherwise
        // the default scan paths replace them. The system paths are passed in every case.
        if (!allPath || user == null) {
            user = CacheFileUtils.DefaultPaths.SCAN_PATHS;
        }
        // A new index thread starts only when IndexCreateTask does not report itself running;
        // otherwise the call does nothing.
        if (!IndexCreateTask.isRunning) {
            Thread thread = new Thread(new IndexCreateTask(system, user, allPath));
            thread.setName("Thread_Index_create");
            thread.start();
        }
    }


    /**
     * 重命名
     */
    public void renameItem(Context context, final FileIndexItem item, final FileUpdateListener listener) {
        if (item == null) {
            return;
        }
        String dirName = item.getDirName();
        String path = item.mFilePath;
        String name = FILE.getNameNoPostfix(path);

        // The dialog reports the chosen name, which the listener receives as destPath; this method
        // moves no file itself.
        new RenameFileDialog(context, path, dirName, name, new RenameFileDialog.NewNameListener() {
            @Override
            public void onNewName(String newName) {
                if (listener != null) {
                    listener.onUpdate(item, newName);
                }
            }
        });

    }


    /**
     * 将选中项加入书架
     */

    public void importItems(final ArrayList<FileIndexItem> items, final ImportCallback callback, final boolean ignoreSelect, final boolean isAutoImport) {
        if (items != null && items.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileIndexItem> successFiles = new ArrayList<>();
                    int iCount = 0;
                    int fileCount = 0;
                    long start = System.currentTimeMillis();
                    String msg = "---------Thread Local File Add 2 Shelf---------------";
                    LOG.I("LOG", msg);
                    isImporting = true;
                    if (callback != null) {
                        callback.onStart();
                    }

                    // The whole batch runs under a lock on the DBAdapter singleton and inside one
                    // transaction, so other code that synchronizes on that object waits until the
                    // batch ends.
                    synchronized (DBAdapter.getInstance()) {
                        DBAdapter.getInstance().beginTransaction();
                        try {
                            CacheFileUtils.FileImporter cm = new CacheFileUtils.FileImporter();
                            fileCount = items.size();
                            // The loop ends early if isImporting is cleared. With ignoreSelect,
                            // every item is imported and importFile gets true; otherwise only
                            // selected items are imported, with false. Each imported item is
                            // deselected and marked as imported.
                            for (int i = 0; i < fileCount && isImporting; i++) {
                                FileIndexItem file = items.get(i);
                                if (ignoreSelect) {
                                    if (cm.importFile(file, true, isAutoImport)) {
                                        file.mSelect = false;
                                        file.mIsImport = true;
                                        successFiles.add(file);
                                        iCount++;
                                    }
                                } else if (file.mSelect && cm.importFile(file, false, isAutoImport)) {
                                    file.mSelect = false;
                                    file.mIsImport = true;
                                    successFiles.add(file);
                                    iCount++;
                                }
                            }
                            long detail = System.currentTimeMillis() - start;
                            String msg2 = "---------Thread Local File Add 2 Shelf-  end --";

                            LOG.I("LOG", msg2 + (detail));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The transaction is marked successful even after an exception, so
                            // imports done before it are kept, and onFinish then receives the
                            // partial list.
                            DBAdapter.getInstance().setTransactionSuccessful();
                            DBAdapter.getInstance().endTransaction();

                            if (callback != null) {
                                callback.onFinish(successFiles, iCount);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 更新路径
     *
     * @param srcPath 原始路径
     * @param items   要更新的集合
     * @param newPath 目标文件
     */
    public void updatePath(final String srcPath, final ArrayList<FileIndexItem> items, final String newPath, final FileUpdateListener listener) {
        // An empty srcPath or list returns without calling the listener.
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first item whose path equals srcPath is updated and reported; if no
                // item matches, the listener is not called.
                for (FileIndexItem item : items) {
                    if (srcPath.equals(item.mFilePath)) {
                        item.updateFile(new File(newPath));

                        if (listener != null) {
                            listener.onUpdate(item, newPath);
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * 将文件按首字母列表分组
     */
    public ArrayList<FileIndexItem> groupByTitle(ArrayList<FileIndexItem> items) {
        // One header is added for each run of equal letters, so the list must already be sorted by
        // mPY for each letter to get a single header.
        if (items != null && items.size() > 0) {
            try {
                FileIndexItem lastItem = null;
                for (int i = 0; i < items.size(); i++) {
                    FileIndexItem item = items.get(i);
                    // Items with an empty mPY, or whose first character falls outside A–Z once
                    // uppercased, go under '#'.
                    char tmpChar = '#';
                    if (!TextUtils.isEmpty(item.mPY)) {
                        tmpChar = Character.toUpperCase(item.mPY.charAt(0));
                        LOG.E("dalongTest", "tmpChar:" + tmpChar);
                        if (tmpChar < 'A' || tmpChar > 'Z') {
                            tmpChar = '#';
                        }
                    }

                    item.mTitle = tmpChar;

                    // The header is inserted at i and i steps past it, so the loop goes on with
                    // the next original item. Example: mPY "apple", "avocado", "9lives" becomes [A
                    // header, apple, avocado, # header, 9lives].
                    if (lastItem == null || tmpChar != lastItem.mTitle) {
                        lastItem = new FileIndexItem();
                        lastItem.mTitle = item.mTitle;
                        lastItem.mUIType = 1;
                        items.add(i, lastItem);
                        i++;
                    }
                }

            } catch (Exception e) {
                // After an exception the list may be only partly grouped, and it is still
                // returned.
                e.printStackTrace();
            }
            return items;
        }

        // A null or empty input gives null, not an empty list.
        return null;
    }

    /**
     * 文件按创建时间分组
     */
    public void groupByCreateTime(ArrayList<FileIndexItem> items) {
        if (items != null && items.size() > 0) {
            try {
                FileIndexItem lastItem = null;
                long[] timeArray = TitleIndexUtil.getTimeRanges();
                for (int i = 0; i < items.size(); i++) {
                    FileIndexItem item = items.get(i);
                    // The title character comes from the current time ranges; headers are inserted
                    // as in groupByTitle, so items must already be ordered by create time.
                    char title = TitleIndexUtil.getTimeTitle(timeArray, item.mCreateTime);
                    item.mTitle = title;
                    if (lastItem == null || title != lastItem.mTitle) {
                        lastItem = new FileIndexItem();
                        lastItem.mTitle = item.mTitle;
                        lastItem.mUIType = 1;
                        items.add(i, lastItem);
                        i++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收集与文件列表对应的索引项
     */
    public void collectSelected(final ArrayList<FileIndexItem> indexItems, final ArrayList<FileItem> fileItems, final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null or empty input returns without calling the callback, so the caller gets no
                // onFinish at all in that case.
                if (fileItems == null || fileItems.size() == 0) {
                    return;
                }

                if (indexItems == null || indexItems.size() == 0) {
                    return;
                }

                // The checks run on the outer thread, and the matching runs on a second thread
                // started from it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<FileIndexItem> successFiles = new ArrayList<>();
                        int iCount = 0;
                        for (FileItem fileItem : fileItems) {
                            // Labels and directories are skipped. Each remaining file is matched
                            // to the first index item with the same full path, and iCount counts
                            // only the matched items that are selected.
                            if (fileItem.isLabel() || fileItem.isDirectory()) {
                                continue;
                            }

                            for (FileIndexItem file : indexItems) {
                                if (file.mFilePath.equals(fileItem.getFullPath())) {
                                    successFiles.add(file);
                                    if (file.mSelect) {
                                        iCount++;
                                    }
                                    break;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onFinish(successFiles, iCount);
                        }
                    }
                }).start();
            }
        }).start();
    }

}
