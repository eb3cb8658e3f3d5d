/*
 * Checks the bookshelf's online books for new chapters and completion on a server, then stores the
 * results locally. checkForUpdates starts the magazine updater, then builds a form body from up to
 * 50 database books split into bookIds, tingBookIds and albumIds, and posts it to the
 * chapter-update URL. On success the "reader", "ting" and "readingGroup" arrays are each compared
 * against local chapter counts, changed rows are written back, the bookshelf is refreshed, and
 * message 116 carries the number of newly flagged books, or -1 when there was nothing to check or
 * the request failed. pendingBookIds is filled while the body is built and read while the reader
 * results are applied, so that order matters.
 */
package com.torbedor.iReader.read.chap;

import android.database.Cursor;
import android.text.TextUtils;

import com.dj.cihuai.related.ChapterCountHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.idea.IdeaResult;
import com.torbedor.iReader.idea.JsonHttpRequest;
import com.torbedor.iReader.idea.JsonRequestCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookUpdateChecker {

    /**
     * Lazily created by getInstance under the class lock.
     */
    private static BookUpdateChecker instance;
    /**
     * When false, type 26 rows are left out of the query and out of tingBookIds.
     */
    private boolean tingEnabled = true;
    /**
     * Set by pull-to-refresh (true) and by the periodic alarm check (false).
     */
    private boolean forceUpdate;
    /**
     * Integer-keyed string cache, read and written only through the synchronized accessors below.
     */
    private LinkedHashMap<Integer, String> bookIdMap;
    /**
     * Ids of rows whose downtotalsize carries the cartoon flag; applyReaderUpdates takes their
     * local count from CartoonBookUtils instead of the chapter-list XML.
     */
    private ArrayList<String> pendingBookIds;

    private BookUpdateChecker() {
        bookIdMap = new LinkedHashMap();
        pendingBookIds = new ArrayList();
    }

    /**
     * Returns the form body, e.g. reader ids 5 and 7 plus ting id 9 give
     * "bookIds=5,7&tingBookIds=9"; returns "" when no id qualifies, and on an exception returns
     * whatever the builder held at that point.
     */
    private String buildCheckParams() {
        StringBuilder bookIds = new StringBuilder();
        StringBuilder tingBookIds = new StringBuilder();
        StringBuilder albumIds = new StringBuilder();
        try {
            String selection = "type == \"10\" or type == \"24\" or downtotalsize == \"4369\""
                    + (tingEnabled ? " or type=26" : "") +
                    " or type=27";

            // Sorting by readlasttime descending means the 50-book cap keeps the most recently
            // read books.
            Cursor cursor = DBAdapter.getInstance().queryBooks(selection,
                    "readlasttime desc", null);
            int count = 0;
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("bookid"));
                int status = cursor.getInt(cursor.getColumnIndex("bookstatus"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));

                if (!TextUtils.isEmpty(bookId)) {
                    // Cartoon ids are recorded before the cap and status test, so they are
                    // collected even for books left out of the request.
                    if (CartoonBookUtils.isCartoonFlag(downTotalSize)) {
                        pendingBookIds.add(bookId);
                    }
                    // The cap of 50 counts all three lists together; rows with bookstatus 1 are
                    // skipped.
                    if ((count < 50) && status != 1) {
                        if (type == 26) {
                            if (tingEnabled) {
                                tingBookIds.append(bookId + ",");
                            }
                        } else if (type == 27) {
                            albumIds.append(bookId + ",");
                        } else {
                            bookIds.append(bookId + ",");
                        }
                        ++count;
                    }
                }
            }

            cursor.close();

            // Each id was appended with a trailing comma; this drops the last one.
            if (!TextUtils.isEmpty(bookIds)) {
                bookIds.deleteCharAt(bookIds.length() - 1);
            }

            if (!TextUtils.isEmpty(tingBookIds)) {
                tingBookIds.deleteCharAt(tingBookIds.length() - 1);
            }

            if (!TextUtils.isEmpty(albumIds)) {
                albumIds.deleteCharAt(albumIds.length() - 1);
            }

            String ids = bookIds.toString();
            String idts = tingBookIds.toString();
            String adts = albumIds.toString();

            if (TextUtils.isEmpty(ids) && TextUtils.isEmpty(idts) && TextUtils.isEmpty(albumIds)) {
                return "";
            } else {
                // The builder is reused to assemble the final key=value pairs.
                bookIds = new StringBuilder();

                if (!TextUtils.isEmpty(ids)) {
                    bookIds.append("bookIds=");
                    bookIds.append(ids);
                }

                if (!TextUtils.isEmpty(idts)) {
                    bookIds.append("&");
                    bookIds.append("tingBookIds=");
                    bookIds.append(idts);
                }

                if (!TextUtils.isEmpty(adts)) {
                    bookIds.append("&");
                    bookIds.append("albumIds=");
                    bookIds.append(adts);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
        return bookIds.toString();
    }

    /**
     * For each "reader" entry, a book is updated when the online count exceeds a nonzero local
     * count, e.g. local 120 and online 125 set both mTotalChapCount and mNewChapCount to 125. The
     * return value counts only books whose mNewChapCount was 0 before, so a book already flagged
     * is not counted again. A missing "reader" key or any other exception returns 0, while rows
     * written before the failure stay written.
     */
    private int applyReaderUpdates(JSONObject json) {
        int result = 0;
        try {
            JSONArray readerJsonArray = json.getJSONArray("reader");
            int readerLength = (readerJsonArray == null ? 0 : readerJsonArray.length());
            for (int i = 0; i < readerLength; i++) {
                JSONObject jsonBook = (JSONObject) readerJsonArray.get(i);
                if (!jsonBook.has("bookId") || !jsonBook.has("chapterCnt")) {
                    continue;
                }
                int onlineChapCount = jsonBook.getInt("chapterCnt");
                int bookID = jsonBook.getInt("bookId");
                String complete = jsonBook.optString("completeState");
                int isOver = 0;
                if (complete != null && complete.equals("Y")) {
                    isOver = 1;
                }
                int localChapCount;
                if (pendingBookIds.contains(String.valueOf(bookID))) {
                    localChapCount = CartoonBookUtils.getPaintCount(String.valueOf(bookID));
                } else {
                    localChapCount = getLocalChapterCount(bookID);
                }
                // A local count of 0 never triggers an update, and the Integer.MAX_VALUE returned
                // for a missing chapter file never can either.
                boolean update = onlineChapCount > localChapCount && localChapCount != 0;
                // A "completeState" of "Y" alone is enough to rewrite the row with the finished
                // status.
                if (update || (isOver == 1)) {
                    BookItem item = DBAdapter.getInstance().queryBookID(bookID);
                    if (item != null) {
                        if (update) {
                            if (item.mNewChapCount == 0) {
                                result++;
                            }
                            item.mTotalChapCount = onlineChapCount;
                            item.mNewChapCount = onlineChapCount;
                        }
                        item.mBookOverStatus = isOver;
                        if (PluginRely.isDebuggable()) {
                            LOG.D("checkOnlineBookUpdate", "请求结果处理--普通书--书名：" + item.mName + "--bookId:" + item.mBookID + "--是否完结："
                                    + item.mBookOverStatus + "--是否有更新：" + item.mNewChapCount);
                        }
                        DBAdapter.getInstance().updateBookWithSource(item, 1);
                        // Only this reader path also mirrors the new chapter count into
                        // SPHelperBook under "bookKey" plus the id.
                        SPHelperBook.getInstance().setInt("bookKey" + bookID, item.mNewChapCount);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
            return 0;
        }
        return result;
    }

    /**
     * Sums the three per-section counts; each apply method catches its own errors and yields 0, so
     * one bad section does not stop the others from being applied.
     */
    private void handleUpdateResponse(JSONObject json) {
        try {
            int result = 0;
            result += applyReaderUpdates(json);
            result += applyTingUpdates(json);
            result += applyGroupUpdates(json);
            BookshelfManager.getInstance().refresh();
            // Listeners receive the total newly flagged books; 0 means the check succeeded with
            // nothing new.
            APP.sendMessage(116, Integer.valueOf(result));
        } catch (Exception e) {
            APP.sendMessage(116, Integer.valueOf(-1));
            e.printStackTrace();
        }
    }

    /**
     * Parses the book's chapter-list XML with TotalRecordHandler and returns its totalRecord. A
     * missing file or parse error falls through to Integer.MAX_VALUE, so the caller's
     * online-greater-than-local test fails and no update is flagged.
     */
    private int getLocalChapterCount(int bookId) {
        File chapFile = new File(PATH.getChapListPathName_New(bookId));
        try {
            if (chapFile.exists()) {
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                TotalRecordHandler totalRecordHandler = new TotalRecordHandler();
                xmlReader.setContentHandler(totalRecordHandler);
                InputSource inputSource = new InputSource(new FileInputStream(chapFile));
                xmlReader.parse(inputSource);
                return totalRecordHandler.totalRecord;
            }
        } catch (Exception e) {
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Synchronizing on the class keeps two threads from creating separate instances.
     */
    public static BookUpdateChecker getInstance() {
        synchronized (BookUpdateChecker.class) {
            if (instance == null) {
                instance = new BookUpdateChecker();
            }
            return instance;
        }
    }

    /**
     * Sends the encoded body to the URL and parses the response text as a JSONObject.
     */
    private void postUpdateRequest(String url, byte[] params) {
        final JsonHttpRequest<JSONObject> jsonHttpRequest = new JsonHttpRequest<JSONObject>() {
            @Override
            protected JSONObject parseResponse(String response) throws JSONException {
                return new JSONObject(response);
            }
        };

        jsonHttpRequest.setCallback(new JsonRequestCallback<JSONObject>() {
            @Override
            public IdeaResult onSuccess(IdeaResult<JSONObject> result) {
                // Results are applied before the base callback handling runs.
                handleUpdateResponse(result.data);
                return super.onSuccess(result);
            }

            @Override
            public void onFail(int statusCode, String errorMessage) {
                // Failures report -1 on the same message code used for success counts.
                APP.sendMessage(116, Integer.valueOf(-1));
            }

            @Override
            public void onComplete(IdeaResult<JSONObject> result) {

            }
        });

        jsonHttpRequest.getUrlString(url, params);
    }

    /**
     * Handles "readingGroup" entries keyed by albumId and issueCount, with local counts from
     * ChapterCountHelper for type 27. Unlike the reader and ting paths, completion alone writes
     * nothing: the row, looked up with type 27, is saved only when the issue count grew, with
     * source 3.
     */
    private int applyGroupUpdates(JSONObject json) {
        int result = 0;
        try {
            JSONArray groupJsonArray = json.getJSONArray("readingGroup");

            int length = (groupJsonArray == null ? 0 : groupJsonArray.length());

            for (int i = 0; i < length; ++i) {
                JSONObject jsonBook = (JSONObject) groupJsonArray.get(i);
                if (!jsonBook.has("albumId") || !jsonBook.has("issueCount")) {
                    continue;
                }
                int onlineChapCount = jsonBook.getInt("issueCount");
                int bookID = jsonBook.getInt("albumId");
                String complete = jsonBook.optString("completeState");
                int isOver = 0;
                if (complete != null && complete.equals("Y")) {
                    isOver = 1;
                }

                int localChapCount = ChapterCountHelper.getChapterCount(27, bookID);
                boolean update = onlineChapCount > localChapCount && localChapCount != 0;
                if (update) {
                    BookItem item = DBAdapter.getInstance().queryBookID(bookID, 27);
                    if (item != null) {
                        if (item.mNewChapCount == 0) {
                            ++result;
                        }

                        item.mNewChapCount = onlineChapCount;
                        item.mTotalChapCount = onlineChapCount;
                        item.mBookOverStatus = isOver;

                        if (PluginRely.isDebuggable()) {
                            LOG.D("checkOnlineBookUpdate", "请求结果处理--大咖--书名：" + item.mName + "--bookId:" + item.mBookID + "--是否完结："
                                    + item.mBookOverStatus + "--是否有更新：" + item.mNewChapCount);
                        }
                        DBAdapter.getInstance().updateBookWithSource(item, 3);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
            return 0;
        }

        return result;
    }

    /**
     * Same rules as applyReaderUpdates for the "ting" array, except the local count comes from
     * ChapterCountHelper for type 26, rows are saved with source 2, and nothing goes to
     * SPHelperBook.
     */
    private int applyTingUpdates(JSONObject json) {
        int result = 0;
        try {
            JSONArray tingJsonArray = json.getJSONArray("ting");
            int tingLength = (tingJsonArray == null ? 0 : tingJsonArray.length());
            for (int i = 0; i < tingLength; i++) {
                JSONObject jsonBook = (JSONObject) tingJsonArray.get(i);
                if (!jsonBook.has("bookId") || !jsonBook.has("chapterCnt")) {
                    continue;
                }
                int onlineChapCount = jsonBook.getInt("chapterCnt");
                int bookID = jsonBook.getInt("bookId");
                String complete = jsonBook.optString("completeState");
                int isOver = 0;
                if (complete != null && complete.equals("Y")) {
                    isOver = 1;
                }

                int localChapCount = ChapterCountHelper.getChapterCount(26, bookID);
                boolean update = onlineChapCount > localChapCount && localChapCount != 0;
                if (update || (isOver == 1)) {
                    BookItem item = DBAdapter.getInstance().queryBookID(bookID);
                    if (item != null) {
                        if (update) {
                            if (item.mNewChapCount == 0) {
                                ++result;
                            }

                            item.mTotalChapCount = onlineChapCount;
                            item.mNewChapCount = onlineChapCount;
                        }

                        item.mBookOverStatus = isOver;

                        if (PluginRely.isDebuggable()) {
                            LOG.D("checkOnlineBookUpdate", "请求结果处理--听书--书名：" + item.mName + "--bookId:" + item.mBookID + "--是否完结："
                                    + item.mBookOverStatus + "--是否有更新：" + item.mNewChapCount);
                        }
                        DBAdapter.getInstance().updateBookWithSource(item, 2);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
            return 0;
        }
        return result;
    }

    /**
     * 杂志数据更新
     */
    private void loadMagazineUpdates() {
        // The query hands MagazineUpdater the magazine rows the database returns for the requested
        // type.
        MagazineUpdater updater = new MagazineUpdater();
        updater.start(new UpdateBookQuery() {
            @Override
            public ArrayList<BookUpdateItem> queryUpdateBooks(int bookType) {
                return DBAdapter.getInstance().queryMagazineUpdateBook(bookType);
            }
        });
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setTingEnabled(boolean tingEnabled) {
        this.tingEnabled = tingEnabled;
    }

    /**
     * Instance-level synchronization guards bookIdMap across the get, clear and put calls.
     */
    public synchronized String getCachedValue(int key) {
        return bookIdMap.get(key);
    }

    public synchronized void clearCache() {
        bookIdMap.clear();
    }

    public synchronized void putCachedValue(int key, String value) {
        bookIdMap.put(key, value);
    }

    /**
     * Order: magazine update, body building (which also fills pendingBookIds), chapter-update
     * request, then the online check whose response is applied in handleUpdateResponse.
     */
    public void checkForUpdates() {
        loadMagazineUpdates();
        String bookId = buildCheckParams();
        LOG.I("阅读更新提醒", bookId);
        // With no qualifying ids, -1 is reported and no network request is made, though the
        // magazine update has already been started.
        if (TextUtils.isEmpty(bookId)) {
            APP.sendMessage(116, Integer.valueOf(-1));
            return;
        }
        // 章节更新
        new BookChapUpdateRequest().requestBookUpdates();
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("checkOnlineBookUpdate", "检查的书籍ID：" + bookId);
            }
            // The form body is sent as UTF-8 bytes; that charset always exists on Java platforms,
            // so the catch is only a formality.
            postUpdateRequest(URL.appendURLParam(URL.URL_CHAPTER_UPDATE), bookId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            APP.sendMessage(116, Integer.valueOf(-1));
            e.printStackTrace();
        }
    }
}
