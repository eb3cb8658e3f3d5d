/*
 * Loads and changes the user's book subscriptions over HTTP and hands results back on the UI
 * thread. fetch picks a flow: the subscribed list is one paged GET, while the unsubscribed list
 * first posts the shelf's book ids to a filter request, caches the returned ids in allBookIds,
 * then cuts them into pages of 20 and looks each page up. subscribeAll depends on that cache.
 * Every request adds usr and sign parameters, and every listener treats server code 0 as success,
 * another code as failure with msg, and a parse error as -1.
 */
package com.dj.cihuai.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.UrlSigner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeList;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFetcher {
    private static final String TAG = "sub_SubscribeFetcher";
    /**
     * Comma-joined shelf ids sent to the filter request; it is built once when first needed and
     * then reused, and fetch's page-1 reset does not clear it.
     */
    private String bookIdsParam;
    /**
     * Ids of all books on the shelf, read from BookshelfManager on first use and kept for the life
     * of this object.
     */
    private List<Integer> bookIds;
    /**
     * Ids returned by the filter request, as strings in reply order; null means not loaded yet. It
     * drives paging of the unsubscribed list and the body of subscribeAll.
     */
    private List<String> allBookIds;

    /**
     * Builds one page of the unsubscribed list: the page's ids go comma-joined to the info
     * request, and the reply's body object, keyed by id string, becomes SubscribeItems in page
     * order.
     */
    private void fetchBookInfoPage(int pageNum, PageCallback<SubscribeList> pageCallback) {
        // After loading, fetchBookIds calls back into this method with the same page and callback.
        if (allBookIds == null) {
            // 需要先获取所有的书id
            fetchBookIds(pageNum, pageCallback);
            return;
        }

        // Pages are 1-based with 20 ids each: for 45 ids, page 3 gives start 40 and end min(60,
        // 45) = 45, so the last page holds 5 ids.
        int startIndex = (pageNum - 1) * 20;
        int endIndex = Math.min(pageNum * 20, allBookIds.size());
        // 取出当前页的数据
        List<String> pageBooks = allBookIds.subList(startIndex, endIndex);
        StringBuilder sb = new StringBuilder();
        // Joins ids with commas and no trailing comma, e.g. 7, 9, 12 become "7,9,12".
        for (int i = 0, size = pageBooks.size(); i < size; i++) {
            sb.append(pageBooks.get(i));
            if (i < size - 1) {
                sb.append(",");
            }
        }

        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                // 0 表示请求失败，5 表示返回了结果
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        LOG.E(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing code defaults to -1, so such a reply is reported as a
                            // failure, not a success.
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyFail(pageCallback, code, jsonObject.optString("msg"));
                                break;
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            SubscribeList list = new SubscribeList();
                            list.setCurrentPage(pageNum);
                            // Total and page count cover all cached ids, not just this page: 45
                            // ids give 45 / 20 = 2, plus 1 for the remainder of 5, so 3 pages.
                            list.setTotal(allBookIds.size());
                            list.setTotalPage(allBookIds.size() / 20 + (allBookIds.size() % 20 > 0 ? 1 : 0));
                            ArrayList<SubscribeItem> books = new ArrayList<>();
                            for (int i = 0, size = pageBooks.size(); i < size; i++) {
                                String bookId = pageBooks.get(i);
                                // Ids missing from the reply are skipped, so a page can hold fewer
                                // than 20 items.
                                if (body.has(bookId)) {
                                    SubscribeItem item = JSON.parseObject(body.optString(bookId), SubscribeItem.class);
                                    item.itemType = 2;
                                    books.add(item);
                                    // Only index 0 of page 1 is flagged; if that id is absent from
                                    // the reply, no item gets the flag.
                                    if (pageNum == 1 && i == 0) {
                                        // 第一页第一个特殊处理
                                        item.isFirst = true;
                                    }

                                    // When the parsed item carries no id, the reply key is used; a
                                    // key that is not a number leaves the id at 0, and the shelf
                                    // lookup then runs with 0.
                                    if (item.getBookId() == 0) {
                                        // 解析成int
                                        int intBookId = 0;
                                        try {
                                            intBookId = Integer.parseInt(bookId);
                                        } catch (Exception e) {
                                        }
                                        // 把bookId换成int
                                        item.setBookId(intBookId);

                                        ShelfBook shelfItem = BookshelfManager.getInstance().getBookById(intBookId);
                                        if (shelfItem != null) {
                                            // 书架中有该书，则补充书架里的数据到接口返回数据中
                                            item.setBookName(shelfItem.mBookName);
                                            item.setAuthor(shelfItem.mAuthor);
                                            item.setTotalChapCount(shelfItem.mTotalChapCount);
                                            item.setCoverPath(shelfItem.mCoverPath);
                                            // The shelf keeps over status as a boolean; the item
                                            // stores it as "Y" or "N".
                                            item.setOverStatus(shelfItem.getOverStatus() ? "Y" : "N");
                                            // A ReadProgress is created when the reply had none,
                                            // so the shelf's chapter index always has a place to
                                            // go.
                                            if (item.getReadProgress() == null) {
                                                item.setReadProgress(new SubscribeItem.ReadProgress());
                                            }
                                            item.getReadProgress().setCurChapIndex(shelfItem.mCurChapIndex);
                                        }
                                    }
                                }
                            }
                            list.setBooks(books);
                            notifySuccess(pageCallback, list);
                        } catch (JSONException e) {
                            notifyFail(pageCallback, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        // A transport failure passes msgType itself, 0, as the error code and arg1
                        // as the message.
                        notifyFail(pageCallback, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        // Sign parameters are added while the map holds only usr; bookIds is put afterwards, so it
        // is not in the map when addSignParam runs.
        PluginRely.addSignParam(paramMap);

        paramMap.put("bookIds", sb.toString());

        String url = URL.URL_UNSUBSCRIBED_LIST + UrlSigner.buildQuery(paramMap, "");
        PluginRely.getUrlString(false, url, lis, null);
    }

    /**
     * Loads the ids behind the unsubscribed list: posts every shelf id to the filter request,
     * stores the reply's id array in allBookIds, then re-enters fetchBookInfoPage for the
     * requested page.
     */
    private void fetchBookIds(int pageNum, PageCallback<SubscribeList> pageCallback) {
        if (bookIds == null) {
            bookIds = BookshelfManager.getInstance().getAllBookIds();
        }

        // No request is made here and allBookIds stays null; the empty shelf list stays cached in
        // bookIds, so later calls return empty pages again without re-reading the shelf.
        if (bookIds.size() == 0) {
            // 没有书，则返回一个空数据
            SubscribeList list = new SubscribeList();
            list.setCurrentPage(pageNum);
            notifySuccess(pageCallback, list);
            return;
        }

        // Built only while empty, so after the first build the same string is sent on every later
        // call.
        if (TextUtils.isEmpty(bookIdsParam)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = bookIds.size(); i < size; i++) {
                sb.append(bookIds.get(i));
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            bookIdsParam = sb.toString();
        }

        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyFail(pageCallback, code, jsonObject.optString("msg"));
                                break;
                            }
                            JSONArray array = jsonObject.optJSONArray("body");
                            // A new local list that shadows the field bookIds; the shelf id cache
                            // is left as it is and only allBookIds is replaced.
                            List<String> bookIds = new ArrayList<>();
                            for (int i = 0, size = array.length(); i < size; i++) {
                                bookIds.add(array.optString(i));
                            }
                            // This must be set before the call below, or fetchBookInfoPage would
                            // see null and request the ids again.
                            allBookIds = bookIds;
                            // 获取书籍信息
                            fetchBookInfoPage(pageNum, pageCallback);
                        } catch (JSONException e) {
                            notifyFail(pageCallback, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyFail(pageCallback, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);
        String url = URL.URL_UNSUBSCRIBE_BOOKS_FILTER + UrlSigner.buildQuery(paramMap, "");
        try {
            // Ids go in a form-style body, e.g. bookIds=7,9,12; an encoding exception is only
            // printed, and then no callback fires.
            PluginRely.postUrlString(false, url, lis, null, "bookIds=" + bookIdsParam);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of the subscribed list; the server does the paging and the reply's body is
     * parsed whole into a SubscribeList.
     */
    private void fetchSubscribedList(int pageNum, PageCallback<SubscribeList> pageCallback) {
        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyFail(pageCallback, code, jsonObject.optString("msg"));
                                break;
                            }

                            // Unlike the unsubscribed flow, no shelf data is merged in and no item
                            // fields are adjusted.
                            SubscribeList list = JSON.parseObject(jsonObject.optString("body"), SubscribeList.class);
                            notifySuccess(pageCallback, list);
                        } catch (JSONException e) {
                            notifyFail(pageCallback, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyFail(pageCallback, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);

        paramMap.put("page", String.valueOf(pageNum));

        String url = URL.URL_SUBSCRIBED_LIST + UrlSigner.buildQuery(paramMap, "usr");
        url = PluginRely.appendURLParam(url);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, lis, null);
    }

    /**
     * Posts onSuccess with the given data to the UI thread; with a null callback nothing is
     * posted.
     */
    private <D> void notifySuccess(final SuccessCallback<D> successCallback, final D data) {
        if (successCallback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    successCallback.onSuccess(data);
                }
            });
        }
    }

    /**
     * Same pattern as notifySuccess, for a FailCallback that gets only a code and message.
     */
    private void notifyFail(FailCallback failCallback, int errCode, String errMsg) {
        if (failCallback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    failCallback.onFail(errCode, errMsg);
                }
            });
        }
    }

    /**
     * Reports failure together with the data the request concerned, such as a book id or the id
     * list, so the caller can tell which item failed.
     */
    private <D> void notifyError(ErrorCallback<D> errorCallback, final D data, int errCode, String errMsg) {
        if (errorCallback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorCallback.onError(data, errCode, errMsg);
                }
            });
        }
    }

    /**
     * Subscribes every cached id with one POST. While allBookIds is null, before an unsubscribed
     * fetch has loaded it or after a page-1 reset has cleared it, this returns with no request and
     * no callback.
     */
    public void subscribeAll(ResultCallback<List<String>> resultCallback) {
        if (allBookIds == null) {
            return;
        }

        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                // The field is read when the reply arrives, so callbacks get
                                // whatever list allBookIds holds at that moment.
                                notifyError(resultCallback, allBookIds, code, jsonObject.optString("msg"));
                                break;
                            }
                            notifySuccess(resultCallback, allBookIds);
                        } catch (JSONException e) {
                            notifyError(resultCallback, allBookIds, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyError(resultCallback, allBookIds, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);
        String url = URL.URL_SUBSCRIBE + UrlSigner.buildQuery(paramMap, "");

        StringBuilder bodyText = new StringBuilder();
        // The ids go after books= as an array, written unquoted: ids "12" and "34" give
        // books=[{"bookId":12},{"bookId":34}].
        bodyText.append("books=[");
        for (int i = 0, size = allBookIds.size(); i < size; i++) {
            bodyText.append("{\"bookId\":");
            bodyText.append(allBookIds.get(i));
            bodyText.append("}");
            // The closing bracket follows only the last id; every earlier entry is followed by a
            // comma.
            bodyText.append(i == size - 1 ? "]" : ",");
        }

        try {
            PluginRely.postUrlString(false, url, lis, null, bodyText.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 selects the subscribed list; any other value selects the unsubscribed list.
     */
    public void fetch(int type, int pageNum, PageCallback<SubscribeList> pageCallback) {
        if (type == 0) {
            // 获取已订阅列表
            fetchSubscribedList(pageNum, pageCallback);
        } else {
            // 获取未订阅列表
            if (pageNum == 1) {
                // Page 1 clears the cached ids so the filter request runs again; later pages reuse
                // the ids loaded for page 1.
                allBookIds = null;
            }
            fetchBookInfoPage(pageNum, pageCallback);
        }
    }

    /**
     * Subscribes one book by posting a one-element books array; the callback gets bookId back on
     * success or error.
     */
    public void subscribeBook(int bookId, ResultCallback<Integer> resultCallback) {
        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyError(resultCallback, bookId, code, jsonObject.optString("msg"));
                                break;
                            }
                            notifySuccess(resultCallback, bookId);
                        } catch (JSONException e) {
                            notifyError(resultCallback, bookId, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyError(resultCallback, bookId, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);
        String url = URL.URL_SUBSCRIBE + UrlSigner.buildQuery(paramMap, "");
        try {
            // For example, bookId 12 posts books=[{"bookId":12}].
            PluginRely.postUrlString(false, url, lis, null, "books=[{\"bookId\":" + bookId + "}]");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes one book with a GET whose bookIds parameter carries the single id; no body is
     * sent, unlike subscribeBook.
     */
    public void unsubscribeBook(int bookId, ResultCallback<Integer> resultCallback) {
        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyError(resultCallback, bookId, code, jsonObject.optString("msg"));
                                break;
                            }
                            notifySuccess(resultCallback, bookId);
                        } catch (JSONException e) {
                            notifyError(resultCallback, bookId, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyError(resultCallback, bookId, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);

        paramMap.put("bookIds", String.valueOf(bookId));

        String url = URL.URL_UNSUBSCRIBE + UrlSigner.buildQuery(paramMap, "");
        PluginRely.getUrlString(false, url, lis, null);
    }

    /**
     * Removes every subscription with one GET that carries no ids; success passes null because
     * there is no data to return.
     */
    public void unsubscribeAll(PageCallback<Void> pageCallback) {
        PluginRely.IPluginHttpListener lis = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object arg1, Object... arg2) {
                switch (msgType) {
                    case 5: {
                        String result = String.valueOf(arg1);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {
                                notifyFail(pageCallback, code, jsonObject.optString("msg"));
                                break;
                            }

                            notifySuccess(pageCallback, null);
                        } catch (JSONException e) {
                            notifyFail(pageCallback, -1, e.getMessage());
                        }
                        break;
                    }
                    case 0: {
                        notifyFail(pageCallback, msgType, String.valueOf(arg1));
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramMap);

        String url = URL.URL_UNSUBSCRIBE_ALL + UrlSigner.buildQuery(paramMap, "usr");
        url = PluginRely.appendURLParam(url);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, lis, null);
    }

    /**
     * Used by the list fetches and unsubscribeAll, where a failure reports only a code and
     * message.
     */
    public interface PageCallback<D> extends FailCallback, SuccessCallback<D> {
    }

    /**
     * Used by the subscribe and unsubscribe calls, whose failures also hand back the data
     * involved.
     */
    public interface ResultCallback<D> extends ErrorCallback<D>, SuccessCallback<D> {
    }

    public interface SuccessCallback<D> {
        void onSuccess(D data);
    }

    public interface FailCallback {
        void onFail(int errorCode, String errMsg);
    }

    public interface ErrorCallback<D> {
        void onError(D data, int errorCode, String errMsg);
    }
}
