/*
 * Routes every way of opening a book to one of two endpoints. A string is sorted into a link, a
 * numeric id or a file path. Ids go through openBookById, which tries the shelf record's file,
 * then the book folder's <id>.txt, and only after both fail downloads to that .txt before opening
 * it. Paths end in openBookPath, which starts the text reader with the bundle's extras plus the
 * file path. addToBookShelf uses the same <id>.txt location and download to insert a shelf record
 * instead of opening.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import kotlin.Pair;

/**
 * Opens books in the reader: local files by path, online books by id (the book on the shelf when it
 * is there, otherwise its text is fetched from the app server into the book folder first).
 */
public class BookEntrance {

    private static final String TAG = "BookEntrance";

    /** 默认的资源类型（普通书籍） */
    public static final String DEFAULT_RESOURCE_TYPE = "0";

    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_ENC_STR = "encStr";
    public static final String KEY_PREVIOUS_PAGE = "previous_page";
    public static final String KEY_ADD_TO_SHELF = "addToShelf";

    public static void openBook(int bookId, Bundle bundle) {
        openBookById(bookId, bundle);
    }

    /**
     * @param book 书籍文件路径、书籍 id 或网页链接
     */
    public static void openBook(String book, Bundle bundle) {
        if (TextUtils.isEmpty(book)) {
            return;
        }
        if (book.startsWith("http://") || book.startsWith("https://")) {
            openUrl(book, bundle);
        } else if (TextUtils.isDigitsOnly(book)) {
            openBookByStringId(book, bundle);
        } else {
            openBookPath(book, bundle);
        }
    }

    /**
     * 网页里的“阅读”链接（gotoRead）
     */
    public static void openBook(String bookId, String encStr, String previousPage) {
        // Empty values are left out of the bundle rather than stored as empty strings.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(encStr)) {
            bundle.putString(KEY_ENC_STR, encStr);
        }
        if (!TextUtils.isEmpty(previousPage)) {
            bundle.putString(KEY_PREVIOUS_PAGE, previousPage);
        }
        openBookByStringId(bookId, bundle);
    }

    /** 打开到 bundle 里指定的位置 */
    public static void openBookAt(int bookId, Bundle bundle) {
        openBookById(bookId, bundle);
    }

    public static void openBookAt(String bookId, Bundle bundle) {
        openBookByStringId(bookId, bundle);
    }

    public static void openBookByStringId(String bookId, Bundle bundle) {
        int id = 0;
        try {
            // Null becomes "", so parsing throws and is logged like any other bad id. " 42 "
            // parses to 42 after trimming. Bad, zero and negative ids such as "-5" leave id at 0
            // or below, and nothing is opened.
            id = Integer.parseInt(bookId == null ? "" : bookId.trim());
        } catch (NumberFormatException e) {
            LOG.E(TAG, "bad book id: " + bookId);
        }
        if (id > 0) {
            openBookById(id, bundle);
        }
    }

    /**
     * 书架上有本地文件时直接打开，否则先从服务器取书再打开
     */
    public static void openBookById(final int bookId, Bundle bundle) {
        if (bookId <= 0) {
            return;
        }
        // The caller's bundle is reused, not copied, so the book id put here is also in the
        // caller's bundle afterwards.
        final Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt(KEY_BOOK_ID, bookId);
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        // A shelf record counts only while its file still exists on disk; otherwise the folder
        // path below is tried.
        if (item != null && !TextUtils.isEmpty(item.mFile) && FILE.isExist(item.mFile)) {
            openBookPath(item.mFile, args);
            return;
        }
        // This is also the target path of the download further down, so a second call after a
        // finished download opens straight from disk.
        final String path = PATH.getBookDir() + bookId + ".txt";
        if (FILE.isExist(path)) {
            openBookPath(path, args);
            return;
        }
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Only event 7 opens the book and only event 0 shows the network error. Both
                // switch to the UI thread first, since they hide the dialog and start an activity.
                // Any other event is ignored, and the progress dialog stays up until one of these
                // two arrives.
                if (event == 7) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            APP.hideProgressDialog();
                            openBookPath(path, args);
                        }
                    });
                } else if (event == 0) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            APP.hideProgressDialog();
                            APP.showToast(com.dj.cihuai.R.string.online_net_error_tip);
                        }
                    });
                }
            }
        });
        channel.getUrlFile(URL.appendURLParam(URL.URL_READ_BOOK + "?bid=" + bookId), path);
    }

    /** 在线书（听书页回到阅读） */
    public static void openOnlineBook(int bookId, Bundle bundle) {
        openBookById(bookId, bundle);
    }

    /**
     * 打开书籍，extras 中每一项以其 key 放入阅读页参数
     */
    @SafeVarargs
    public static void openBookWithExtras(String book, Bundle bundle, Pair<String, Bundle>... extras) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        if (extras != null) {
            for (Pair<String, Bundle> extra : extras) {
                // Pairs with a null key are skipped. A later pair with the same key, or a key
                // already in the bundle, overwrites the earlier value.
                if (extra != null && extra.getFirst() != null) {
                    args.putBundle(extra.getFirst(), extra.getSecond());
                }
            }
        }
        openBook(book, args);
    }

    /**
     * 按路径打开，从 position 处开始
     *
     * @param addToShelf 书不在书架上：打开时加入书架
     */
    public static void openBookBrowser(Activity activity, String filePath, String position, boolean addToShelf) {
        Bundle bundle = new Bundle();
        // Without a position no position extra is put, while addToShelf is always put, false
        // included.
        if (!TextUtils.isEmpty(position)) {
            bundle.putString(Activity_BookBrowser_TXT.READ_POSITION_KEY, position);
        }
        bundle.putBoolean(KEY_ADD_TO_SHELF, addToShelf);
        openBookPath(activity, filePath, bundle);
    }

    /**
     * 书籍页面链接（详情等）
     */
    public static void openUrl(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The bundle is not passed on, and the link opens from the current activity without the
        // download-manager title bar.
        EntranceRouter.openUrl(APP.getCurrActivity(), url, false);
    }

    public static void addToBookShelf(final int bookId) {
        // Ids of 0 or below, and books already on the shelf, are left alone.
        if (bookId <= 0 || DBAdapter.getInstance().queryBookID(bookId) != null) {
            return;
        }
        final String path = PATH.getBookDir() + bookId + ".txt";
        if (FILE.isExist(path)) {
            insertShelfBook(path, bookId);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Only event 7 inserts the record. On any other event nothing happens, and unlike
                // openBookById no dialog or error toast is shown.
                if (event == 7) {
                    insertShelfBook(path, bookId);
                }
            }
        });
        channel.getUrlFile(URL.appendURLParam(URL.URL_READ_BOOK + "?bid=" + bookId), path);
    }

    private static void insertShelfBook(String path, int bookId) {
        BookItem item = new BookItem(path);
        item.mBookID = bookId;
        DBAdapter.getInstance().insertBook(item);
        // 通知书架刷新
        APP.sendEmptyMessage(10110);
    }

    private static void openBookPath(String path, Bundle bundle) {
        openBookPath(APP.getCurrActivity(), path, bundle);
    }

    private static void openBookPath(Activity activity, String path, Bundle bundle) {
        // With no activity to start from, or no path, nothing is opened and no error is shown.
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The path is put after the bundle's extras, so it replaces any BOOK_FILE_PATH the caller
        // put in the bundle.
        intent.putExtra(Activity_BookBrowser_TXT.BOOK_FILE_PATH, path);
        activity.startActivity(intent);
    }
}
