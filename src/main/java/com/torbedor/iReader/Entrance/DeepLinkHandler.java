/*
 * Turns incoming app-scheme intents into actions: it Base64-decodes a JSON command from the URI
 * and dispatches on its Action to open or download a book, fetch book info from a server, open a
 * web page, add a book to the shelf, or, for hybrid author/login links, start the login screen.
 * Book requests run from downloadBook, or from downloadFromCommand through handleBookInfo into
 * openDownloadedBook, and showReplaceBookDialog first clears an existing copy when the book is
 * already on the shelf or on disk. Static fields carry state between calls: shareBookId links an
 * addBookShelf link to a later reportShareJoin, loginFlowActive flags a login started here, and
 * lastDeepLinkTime throttles hybrid links. Most failures are caught and end in a download-failure
 * toast or a printed stack trace.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.task.ChapterDocument;
import com.dj.cihuai.task.TaskInfo;
import com.dj.cihuai.util.BarcodeTypeUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.core.ebk3.ChapDownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalogResInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.LocalBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Incoming DeepLink.
 * <ol>
 * <li>Weixin</li>
 * <li>html5</li>
 * </ol>
 */
public class DeepLinkHandler {
    /**
     * Scheme accepted only by handleWeixinIntent; its payload after "://" is Base64 JSON with
     * Action and Data at the top level.
     */
    public static final String SCHEME_ANDROID_APP = "androiddjireader";
    /**
     * Scheme accepted by handleDeepLink; here the decoded JSON wraps the command as a string in
     * its "Data" field.
     */
    public static final String SCHEME_APP = "djireader";
    /**
     * Matched case-insensitively anywhere in a URI that does not use SCHEME_APP; the path segment
     * after it selects the hybrid action.
     */
    public static final String HYBRID_PATH = "hybrid";

    /**
     * Set by an addBookShelf link and cleared by reportShareJoin, so each shared book yields at
     * most one share_join report; 0 means nothing is pending.
     */
    public static int shareBookId = 0;

    /**
     * Package-level entry to the same failure handling as showDownloadError, used by the HTTP
     * listener in downloadFromCommand.
     */
    static void onDownloadFailed() {
        showDownloadError();
    }


    /**
     * Collects every query parameter whose name starts with "log_ret" and has a non-empty value
     * into a fastjson object string. For "?log_ret_a=1&log_ret_b=&tab=x" the result is
     * {"log_ret_a":"1"}. It returns "" for a null URI or one with no query parameters, but "{}"
     * when parameters exist and none match.
     */
    private static String buildLogRetJson(Uri uri) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        if (uri == null) {
            return "";
        }
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames == null || queryParameterNames.isEmpty()) {
            return "";
        }
        final String WELFARE_LOGIN_KEY_LOG_RET = "log_ret";
        if (TextUtils.isEmpty(WELFARE_LOGIN_KEY_LOG_RET)) {
            return jsonObject.toJSONString();
        }
        for (String key : queryParameterNames) {
            // Prefix match, not equality, so both "log_ret" and names such as "log_ret_x" are
            // kept.
            if (TextUtils.isEmpty(key) || !key.startsWith(WELFARE_LOGIN_KEY_LOG_RET)) {
                continue;
            }
            String value = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put(key, value);
            }
        }
        return jsonObject.toJSONString();
    }

    /**
     * Fetches the book info from the command's URL, or reads it directly when no command is given.
     */
    private static void downloadFromCommand(JSONObject json) {
        try {
            JSONObject command = json.optJSONObject("Command");
            if (command != null) {
                JSONObject data = command.optJSONObject("Data");
                if (data != null) {
                    String url = data.optString("URL");

                    if (STR.isEmptyNull(url)) {
                        return;
                    }

                    final HttpChannel c = new HttpChannel();
                    c.setOnHttpEventListener(new OnHttpEventListener() {

                        @Override
                        public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                            // Event 0 is treated as failure and event 5 as a response carrying the
                            // body text; any other event is ignored.
                            switch (what) {
                                case 0: {
                                    onDownloadFailed();
                                    break;
                                }
                                case 5: {
                                    if (msg != null) {
                                        // The fetched response nests the book fields under "Data",
                                        // hence foundData is true here.
                                        handleBookInfo((String) msg, true);
                                    }
                                    break;
                                }
                            }
                        }
                    });

                    // The request is issued before the progress dialog is shown; handleBookInfo or
                    // showDownloadError hide that dialog later.
                    c.getUrlString(URL.appendURLParamNoSign(url));

                    APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.OnDialogEventListener() {
                        @Override
                        public void onCancel(Object msg) {
                            // Cancelling the dialog stops the HTTP fetch and any running
                            // EpubTaskManager download.
                            c.cancel();
                            EpubTaskManager.getInstance().cancelDownload();
                        }
                    });
                }
            } else {
                // without a Command component the object itself holds the book info
                handleBookInfo(json.toString(), false);
            }
        } catch (Exception e) {
            // Covers exceptions thrown while reading the JSON or starting the request, which hides
            // any dialog and toasts the failure.
            showDownloadError();
        }
    }

    /**
     * Reads "url" from the action data and opens it in the app's web page with unsigned URL
     * parameters appended; an empty or missing url does nothing.
     */
    private static void openOnlineUrl(JSONObject json) {
        String url = json.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EntranceRouter.openWebPage(URL.appendURLParamNoSign(url), "");
    }

    /**
     * Opens the book if present locally, otherwise starts downloading the whole book or the requested chapter.
     */
    private static void downloadBook(JSONObject data) {
        String resourceName = "";

        try {
            String fileName = data.optString("FileName", "");

            // filter illegal chars
            fileName = Util.getLegalFileName(fileName);

            // The book is stored under the book directory by its sanitized FileName, so two
            // requests with the same name share one file.
            String bookPath = PATH.getBookDir() + fileName;
            int fileId = data.optInt("FileId");
            String url = data.optString("DownloadURL");
            int bookVersion = data.optInt("Version");
            boolean getDRMAuth = data.optBoolean("getDrmAuth", true);
            // Type defaults to 2, so data without a Type is treated as a chapter-based book.
            int bookType = data.optInt("Type", 2);
            int startIndex = -1;
            int resourceId = 0;
            int resourceType = 0;
            int resourceVersion = 0;
            if (bookType == 2) {
                int indexOnWeixin = data.optInt("ChapterId", 0);
                // ChapterId is 1-based in the payload and startIndex 0-based: ChapterId 3 gives
                // index 2, and a missing ChapterId gives -1, the same as for non-chapter types.
                startIndex = indexOnWeixin - 1;
            }

            JSONObject bookCatalogJson = data.optJSONObject("bookCatalog");
            if (bookCatalogJson != null) {
                JSONObject genreData = bookCatalogJson.optJSONObject("data");
                // The catalog type is read even when its "data" object is missing; name, id and
                // version then stay at "", 0 and 0.
                resourceType = bookCatalogJson.optInt("type");
                if (genreData != null) {
                    resourceName = genreData.optString("genreName");
                    resourceId = genreData.optInt("genreId");
                    resourceVersion = genreData.optInt("orderId");
                }
            }

            if (Ebk3DownloadManager.getInstance().hasTask(bookPath)) {
                APP.showToast(APP.getString(R.string.book_download_complete_tip));
                return;
            }

            if (FILE.isExist(bookPath)) {
                // When the open-fail marker for this path exists, the book and its cache are
                // deleted so the next check sees no file and downloads again.
                if (FILE.isExist(PATH.getBookNameCheckOpenFail(bookPath))) {
                    FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
                    FILE.delete(bookPath);
                }
            }

            if (FILE.isExist(bookPath)) {
                // An intact local copy is opened at startIndex and no network request is made.
                ChapDownloadManager.sendOpenChapter(bookPath, startIndex, true);
                return;
            }
            if (!SDCARD.hasSdcard()) {
                APP.showToast(APP.getString(R.string.tip_sdcard_error));
                return;
            }
            if (!SDCARD.hasFreeSpace()) {
                APP.showToast(APP.getString(R.string.storage_not_min_freeSpcae));
                return;
            }


            // Type 1 downloads the whole book with fee parameters; type 2 works per chapter; any
            // other type stops here after the storage checks.
            if (bookType == 1) {
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("getDRMAuth", getDRMAuth);
                paramsMap.put("bookVersion", bookVersion);
                paramsMap.put("resourceName", resourceName);
                paramsMap.put("resourceId", resourceId);
                paramsMap.put("resourceType", resourceType);
                paramsMap.put("resourceVersion", resourceVersion);
                String ret = Ebk3DownloadManager.getInstance().downloadBookWithFee(fileId,
                        bookPath, 0, "", url, paramsMap);

                // The opening dialog is shown only for a task that is running now; a task that is
                // paused or queued leaves the screen as it is.
                if (!Ebk3DownloadManager.getInstance().isPaused(ret)
                        && !Ebk3DownloadManager.getInstance().isWaiting(ret)) {
                    Ebk3DownloadManager.showOpeningDialog(APP.getString(R.string.opening_tip),
                            bookPath);
                }
            } else if (bookType == 2) {

                // When isBookReady returns false, control passes to sendOpenChapter with false and
                // this method returns without downloading.
                if (!LocalBook.isBookReady(bookPath, startIndex)) {
                    ChapDownloadManager.sendOpenChapter(bookPath, startIndex, false);
                    return;
                }

                // Chapter tasks are keyed by the chapter file path for this fileId and index, so a
                // duplicate request for the same chapter only toasts.
                String strFileName = PATH.getChapPathName(fileId, startIndex);
                if (ChapDownloadManager.getInstance().hasTask(strFileName)) {
                    APP.showToast(R.string.book_download_complete_tip);
                    return;
                }

                String ret = ChapDownloadManager.getInstance().downloadChapWithUrl(fileId,
                        startIndex, bookPath, "", url, null);
                ChapDownloadManager.showOpeningDialog(APP.getString(R.string.opening_tip), ret);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the book info, unwrapping the nested Data component when foundData is set.
     */
    private static void handleBookInfo(String resultString, boolean foundData) {
        try {

            JSONObject root = new JSONObject(resultString);
            // With foundData false the root itself carries the fields, as when downloadFromCommand
            // got no Command object.
            JSONObject data = foundData ? root.optJSONObject("Data") : root;

            final DownloadRequest request = new DownloadRequest();

            request.fileId = Integer.valueOf(data.optString("FileId"));
            request.fileName = Util.getLegalFileName(data.optString("FileName"));
            request.downloadUrl = data.optString("DownloadURL");
            request.chapterId = data.optInt("ChapterId");
            request.version = data.optInt("Version");
            request.getDrmAuth = data.optBoolean("getDrmAuth", true);

            if (STR.isEmptyNull(request.downloadUrl)) {
                showDownloadError();
                return;
            }

            request.isChapPack = false;

            int bookType = data.optInt("Type");

            // fastjson returns null for a missing or empty bookCatalog string, which skips the
            // cartoon and chapter-pack checks below.
            request.bookCatalog = JSON.parseObject(data.optString("bookCatalog"), BookCatalog.class);

            if (request.bookCatalog != null) {
                if (CartoonBookUtils.isDoublePageType(request.bookCatalog.type)) {
                    // For double-page types the book is recorded through CartoonBookUtils.insert,
                    // the progress dialog is closed and message 10110 is sent; no download starts
                    // here.
                    CartoonBookUtils.insert(String.valueOf(request.fileId), 1, 1);
                    APP.hideProgressDialog();
                    APP.sendEmptyMessage(10110);
                    return;
                }
                // A chapter pack needs the catalog's bookType 1 together with payload Type 2 or 5;
                // Type 2 with catalog bookType 0, for example, downloads as a whole book.
                request.isChapPack = request.bookCatalog.bookType == 1 && (bookType == 2 || bookType == 5);
            }

            /**
             * <ol>
             * <li>书籍不在书架中，不在本地</li>
             * <li>书籍不在书架中，但在本地</li>
             * <li>书籍在书架中，不在本地</li>
             * <li>书籍在书架中，也在本地</li>
             * </ol>
             */
            request.fromBookshelfAdd = false;

            if (request.isChapPack) {
                openDownloadedBook(request);
            } else {
                String bookPath = PATH.getBookDir() + request.fileName;
                // The shelf lookup uses the same path that openDownloadedBook and
                // showReplaceBookDialog build from fileName.
                BookItem bookItem = DBAdapter.getInstance().queryBook(bookPath);

                /* this book has existed in bookshelf */
                if (bookItem != null) {
                    if (bookItem.mDownStatus == 0) {
                        // A shelf entry with mDownStatus 0 asks the user before replacing it; any
                        // other status resumes or restarts through openDownloadedBook.
                        showReplaceBookDialog(true, bookItem.mID, request);
                    } else {
                        openDownloadedBook(request);
                    }
                } else {
                    /* book at local && !bookInShelf */
                    if (FILE.isExist(bookPath)) {
                        showReplaceBookDialog(false, -1, request);
                    } else {
                        /* book new */
                        request.fromBookshelfAdd = true;
                        // Only a book that is neither on the shelf nor on disk sets
                        // fromBookshelfAdd, which later posts the shelf-refresh message 8005.
                        openDownloadedBook(request);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showDownloadError();
        }
    }

    /**
     * Set to true just before a hybrid author/login starts LoginActivity; this class never clears
     * it, that happens only through setLoginFlowActive.
     */
    private static boolean loginFlowActive = false;

    public static boolean isLoginFlowActive()
    {
        return loginFlowActive;
    }

    /**
     * Starts LoginActivity for result with request code 8451, passing the full link in "data" and
     * its login query parameters in a "launcherExtraParam" bundle. The host is the web view's
     * activity, else the current one, and an embedded activity is replaced by its parent so the
     * result returns to the outer activity.
     */
    private static void startLoginActivity(CustomWebView view, String type, Object... msg) {
        Activity cr;
        if (view != null && view.getContext() instanceof Activity) {
            cr = (Activity) view.getContext();
        } else {
            cr = APP.getCurrActivity();
        }
        if (cr.getParent() != null) {
            cr = cr.getParent();
        }
        Intent intent = new Intent(cr, LoginActivity.class);
        intent.putExtra("data", type);

        // With extras whose first item is LauncherByType.ORDER the launcher is ORDER; with no
        // extras it is JSAuthor; with other extras no LauncherBy is set.
        if (msg != null && msg.length >= 1) {
            if (msg[0] == LauncherByType.ORDER) {
                intent.putExtra("LauncherBy", LauncherByType.ORDER);
            }
        } else {
            intent.putExtra("LauncherBy", LauncherByType.JSAuthor);
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("login_event", "url" + type);
        }

        // The link is parsed only to fill the bundle; a parse failure is swallowed and the
        // activity still starts without the bundle.
        if (!TextUtils.isEmpty(type)) {

            try {
                Uri uri = Uri.parse(type);

                String loginFromSource = uri.getQueryParameter("login_source");

                String sourceDetail = uri.getQueryParameter("source_detail");

                String loginReward = uri.getQueryParameter("login_reward");

                String loginRewardMonth = uri.getQueryParameter("login_reward_month");

                String tab = uri.getQueryParameter("tab");

                String channelKey = uri.getQueryParameter("channelKey");

                String welfareLogInParams = buildLogRetJson(uri);

                Bundle bundle = new Bundle();
                // These four values are stored even when null, while tab, channelKey and the
                // log_ret JSON are added only when non-empty.
                bundle.putString("loginFromSource", loginFromSource);
                bundle.putString("loginTriggerPosition", sourceDetail);
                bundle.putString("login_reward", loginReward);
                bundle.putString("login_reward_month", loginRewardMonth);
                if (!TextUtils.isEmpty(tab)) {
                    bundle.putString("tab", tab);
                }
                if (!TextUtils.isEmpty(channelKey)) {
                    bundle.putString("channelKey", channelKey);
                }


                // A link with query parameters but no log_ret ones still adds "{}", since that
                // string is not empty.
                if (!TextUtils.isEmpty(welfareLogInParams)) {
                    bundle.putString("welfare_login_params", welfareLogInParams);
                }

                if (PluginRely.isDebuggable()) {
                    LOG.D("login_event", "source_detail: " + sourceDetail + ", welfareLoginParamsJson:" + welfareLogInParams);
                }

                intent.putExtra("launcherExtraParam", bundle);
            } catch (Exception e) {
            }

        }

        cr.startActivityForResult(intent, 8451);
        Util.overridePendingTransition(cr, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Time of the last accepted hybrid link in milliseconds; rejected links do not update it.
     */
    static long lastDeepLinkTime;


    /**
     * Mutable holder filled in handleBookInfo and read by openDownloadedBook and
     * showReplaceBookDialog, including inside their deferred callbacks.
     */
    private static class DownloadRequest {
        public int fileId;
        public String fileName;
        public String downloadUrl;
        public int chapterId;
        /**
         * True only when the catalog and payload types mark a chapter pack; it switches
         * openDownloadedBook to SerializedEpubTaskManager.
         */
        public boolean isChapPack;
        /**
         * True only for a book that was neither on the shelf nor on disk.
         */
        public boolean fromBookshelfAdd;
        public boolean getDrmAuth;
        public int version;
        public BookCatalog bookCatalog;
    }

    /**
     * download book and update bookshelf
     */
    private static void openDownloadedBook(final DownloadRequest request) {
        // The display name drops the extension after the last dot, so "story.epub" becomes "story"
        // in the toasts.
        String bookName = request.fileName.substring(0,
                request.fileName.lastIndexOf("."));

        if (request.isChapPack) {
            final ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookName = request.fileName;
            feeInfo.bookId = request.fileId;
            feeInfo.startIndex = request.chapterId;
            feeInfo.downloadURL = request.downloadUrl;

            // The chapter-pack task is added on the UI thread with task type 4; its callback
            // toasts a failure whenever update arrives with isStartDec false.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SerializedEpubTaskManager.getInstance().addTask(request.bookCatalog,
                            4, feeInfo,
                            new ChapterDocument() {
                                @Override
                                public void update(TaskInfo task, boolean isStartDec, Object event) {
                                    if (!isStartDec) {
                                        APP.showToast(bookName + APP.getString(R.string.download_fail));
                                    }
                                }
                            }, null);
                }
            });

        } else {
            APP.hideProgressDialog();
            String bookPath = PATH.getBookDir() + request.fileName;

            // An existing task is reused: it is restarted unless paused, and a paused task is left
            // paused.
            if (Ebk3DownloadManager.getInstance().hasTask(bookPath)) {

                if (!Ebk3DownloadManager.getInstance().isPaused(bookPath)) {
                    Ebk3DownloadManager.getInstance().startTask(bookPath);
                }
            } else {
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("getDRMAuth", request.getDrmAuth);
                paramsMap.put("bookVersion", request.version);
                BookCatalog bookCatalog = request.bookCatalog;
                // Resource fields are sent only when the catalog and its catalogResInfo both
                // exist; otherwise the fee call gets just DRM flag and version.
                if (bookCatalog != null) {
                    BookCatalogResInfo catalogResInfo = bookCatalog.catalogResInfo;
                    if (catalogResInfo != null) {
                        paramsMap.put("resourceName", catalogResInfo.resourceName);
                        paramsMap.put("resourceId", request.bookCatalog.catalogResInfo.resourceId);
                        paramsMap.put("resourceType", request.bookCatalog.type);
                        paramsMap.put("resourceVersion", request.bookCatalog.catalogResInfo.resourceVersion);
                    }
                }
                Ebk3DownloadManager.getInstance().downloadBookWithFee(request.fileId,
                        bookPath, 0, "", URL.appendURLParam(request.downloadUrl), paramsMap);

                if (request.fromBookshelfAdd) {
                    Message msg = new Message();
                    msg.what = 8005;
                    APP.sendMessage(msg);
                }

            }
            // This toast appears in every whole-book case, whether a task was reused or a new one
            // started.
            APP.showToast(bookName + APP.getString(R.string.book_download_complete_tip));
        }
    }

    /**
     * Hides any progress dialog first so the failure toast is not hidden behind it.
     */
    private static void showDownloadError() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.download_fail));
    }

    /**
     * build share url
     *
     * @param bookId id
     * @return url
     */
    public static String buildShareUrl(int bookId) {
        if (bookId == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(URL.URL_WEIXIN_SHARE);
        sb.append("&bid=");
        sb.append(bookId);
        sb.append("&shareusr=");
        sb.append(Account.getInstance().getUserName());
        sb.append("&p2=");
        sb.append(Device.CUSTOMER_ID);
        sb.append("&p3=");
        sb.append(Device.APP_UPDATE_VERSION);
        sb.append("&fid=41&ref=bokkshelf");

        return sb.toString();
    }

    /**
     * Only footer event 11 replaces the book: it drops the shelf entry if known, removes any
     * download task, deletes the file, its cache and its database row, then downloads again. Any
     * other event leaves everything as is. A bookshelfId of -1 means the book is on disk but not
     * on the shelf.
     */
    private static void showReplaceBookDialog(final boolean isInShelf, final long bookshelfId, final DownloadRequest request) {
        APP.hideProgressDialog();

        String tip = APP.getString(isInShelf ? R.string.weixin_has_in_bookshelf_tip : R.string.weixin_has_in_local_tip);

        APP.showDialog(APP.getString(R.string.add_book),
                tip,
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object msg) {
                        if (which == 11) {
                            if (bookshelfId != -1 && BookShelfManager.getInstance().containsItem(bookshelfId)) {
                                BookShelfManager.getInstance().removeById(bookshelfId);
                            }

                            // clean existing local book
                            String bookPath = PATH.getBookDir() + request.fileName;

                            // The task is removed before the file is deleted, so a running
                            // download does not recreate the file at this path.
                            if (Ebk3DownloadManager.getInstance().hasTask(bookPath)) {
                                Ebk3DownloadManager.getInstance().removeTask(bookPath);
                            }
                            FILE.delete(bookPath);
                            FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
                            DBAdapter.getInstance().deleteBook(bookPath);


                            openDownloadedBook(request);
                        }
                    }
                }, null);
    }

    public static void setLoginFlowActive(boolean active) {
        loginFlowActive = active;
    }

    /**
     * Reports a share-join click when the given book is the one added to the shelf by a deep link.
     */
    public static void reportShareJoin(int bookId, String bookName) {
        if (DeepLinkHandler.shareBookId > 0 && bookId == DeepLinkHandler.shareBookId) {

            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "书架";
            mapData.cli_res_type = "share_join";
            mapData.cli_res_id = String.valueOf(DeepLinkHandler.shareBookId);
            mapData.cli_res_name = bookName;
            Util.clickEvent(mapData);

            DeepLinkHandler.shareBookId = 0;
        }
    }

    public static void handleWeixinIntent(Intent intent) {

        Uri uri;
        String input;

        try {
            uri = intent.getData();
            input = intent.getScheme();

            if (TextUtils.isEmpty(input))
                return;

            if (input.equalsIgnoreCase(SCHEME_ANDROID_APP)) {
                String jsonuri = uri.toString().substring(input.length() + 3);
                byte[] stringuri = Base64.decode(jsonuri, Base64.DEFAULT);
                String weixinString = new String(stringuri);
                if (TextUtils.isEmpty(weixinString)) {
                    return;
                }

                JSONObject root = new JSONObject(weixinString);

                String action = root.optString("Action", "");
                JSONObject data = root.optJSONObject("Data");

                if (action.equalsIgnoreCase("weixin_read")) {
                    // The flag is raised before downloadBook, so it stays set even when that call
                    // ends early.
                    APP.isWeixinOpen = true;
                    downloadBook(data);
                } else if (action.equalsIgnoreCase("weixin_download")) {
                    downloadFromCommand(data);
                } else if (action.equalsIgnoreCase("weixin_online")) {
                    openOnlineUrl(data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For SCHEME_APP the decoded JSON holds a second JSON command as a string in "Data". With a
     * web view that string goes to the view's JavascriptAction; without one, known actions run
     * here and any other goes to a new JavascriptAction. Other URIs containing "hybrid" can start
     * login, and exceptions are printed only.
     */
    public static void handleDeepLink(CustomWebView webView, Intent intent, Object... msg) {
        Uri uri;
        String input;

        try {
            uri = intent.getData();
            input = intent.getScheme();

            String uriString = uri.toString();

            if (!TextUtils.isEmpty(input) && input.equalsIgnoreCase(SCHEME_APP)) {
                /* h5 protocol */

                String jsonuri = uri.toString().substring(input.length() + 3);
                byte[] stringuri = Base64.decode(jsonuri, Base64.DEFAULT);
                String jsonuri_str = new String(stringuri);
                if (STR.isEmptyNull(jsonuri_str)) {
                    return;
                }

                JSONObject json = new JSONObject(jsonuri_str);
                // optString returns "" for a missing "Data", and parsing "" below throws, which
                // the outer catch prints.
                String opt_uri = json.optString("Data");

                if (webView != null) {
                    webView.getJavascriptAction().do_command(opt_uri);
                } else {

                    JSONObject root = new JSONObject(opt_uri);

                    String action = root.optString("Action", "");
                    JSONObject data = root.optJSONObject("Data");

                    if (action.equalsIgnoreCase("weixin_read")) {
                        APP.isWeixinOpen = true;
                        downloadBook(data);
                    } else if (action.equalsIgnoreCase("weixin_download")) {
                        downloadFromCommand(data);
                    } else if (action.equalsIgnoreCase("weixin_online")) {
                        String url = data.optString("url", "");
                        // A barcode URL opens the local-book plugin in Wi-Fi transfer mode with
                        // that URL as its server address instead of opening a web page.
                        if (BarcodeTypeUtil.isBarcodeUrl(url)) {
                            Bundle budle = new Bundle();
                            budle.putBoolean("IS_FROM_WIFISENDBOOK", true);
                            budle.putString("WIFI_SERVER_URL", url);
                            DynamicPluginLauncher.launch(true,
                                    APP.getCurrActivity(),
                                    DynamicPluginLauncher.getPluginId(LocalBookFragment.class.getSimpleName()),
                                    budle,
                                    -1,
                                    true);
                        } else {
                            openOnlineUrl(data);
                        }
                    } else if ("addBookShelf".equalsIgnoreCase(action)) {
                        int bookId = data.optInt("BookId", 0);
                        int bookType = data.optInt("BookType");
                        String title = data.optString("BookName");
                        if (bookId > 0) {
                            // Book types 26 and 27 are added as an album through a string map;
                            // every other type is added by id alone.
                            if (bookType == 27
                                    || bookType == 26) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("type", String.valueOf(bookType));
                                hashMap.put("albumId", String.valueOf(bookId));
                                hashMap.put("albumName", title);
                                PluginRely.add2Bookshelf(hashMap);
                            } else {
                                PluginRely.addToBookShelf(bookId);
                            }
                            shareBookId = bookId;
                        }
                        // The url is opened after the shelf step even when BookId is 0 and nothing
                        // was added.
                        openOnlineUrl(data);
                    } else {
                        new JavascriptAction().do_command(opt_uri);
                    }
                }

            } else if (uriString.toLowerCase().contains(HYBRID_PATH)) {
                /* hybrid protocol */

                if (System.currentTimeMillis() - lastDeepLinkTime < 500) {
                    return;
                }
                lastDeepLinkTime = System.currentTimeMillis();
                int startIndex = uriString.indexOf(HYBRID_PATH);
                int endIndex = uriString.indexOf("?");
                // Takes the text between "hybrid/" and the first "?":
                // ".../hybrid/author/login?tab=x" gives "author/login". Without a "?" the end
                // index is -1, substring throws and the outer catch prints it.
                String hybrid = uriString.substring(startIndex + HYBRID_PATH.length() + 1, endIndex);
                if (TextUtils.equals(hybrid, "author/login")) {

                    // Login starts only when the welcome check passes; otherwise loginFlowActive
                    // stays as it was.
                    if (APP.checkWelcomeInitAndToast()) {
                        loginFlowActive = true;
                        startLoginActivity(webView, uriString, msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
