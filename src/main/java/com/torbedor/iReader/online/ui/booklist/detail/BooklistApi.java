/*
 * Sends the booklist screen's requests to the server: creating, editing, liking, collecting and
 * paging booklists, their books and their comments. Every method except getBookInfo builds a fresh
 * parameter map, most with the current account's user name. Each then has
 * BaseAccountHandler.addSignatureHash work on that map once all parameters are in, and posts it
 * through a new HttpsChannel built around the caller's listener. getBookInfo alone does a plain
 * HttpChannel GET with the book id in the URL and no map. The class holds no state of its own, so
 * calls are independent and can come in any order.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooklistApi {

    /**
     * Page size sent as the size parameter by getBooklistDetail and getBooklistInfo; changing it
     * changes the size value both requests send.
     */
    public static final int DEFAULT_SIZE = 10;

    /**
     * Adds the booklist to the current user's collection; removeBooklistFromCollect sends the same
     * two parameters to its own endpoint.
     */
    public void addBooklistToCollect(String bklist_id, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        String requestUrl = URL.URL_BOOKLIST_ADD_BOOKLIST_TO_COLLECT;
        // The signature step gets the finished map, after every parameter has been put, and each
        // method in the class keeps this order.
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Creates a booklist from shelf books. A null or empty list sends only the user name, with no
     * books parameter. Otherwise books is a JSON array string with one object per book, holding
     * id, book_name and an empty desc, so two shelf books give two objects.
     */
    public void createBooklist(ArrayList<ShelfBook> books, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        if (books != null && books.size() > 0) {
            JSONArray booksJSONArray = new JSONArray();
            for (ShelfBook book : books) {
                JSONObject dataJsonObject = null;
                try {
                    dataJsonObject = new JSONObject();
                    dataJsonObject.put("id", book.mBookId);
                    // The name goes through PATH.getBookNameNoQuotation before it is stored, not
                    // the raw shelf name.
                    dataJsonObject.put("book_name", PATH.getBookNameNoQuotation(book.mBookName));
                    dataJsonObject.put("desc", "");
                    // The object is appended only after all three fields are set. A book whose
                    // fields throw JSONException is logged and left out, and the loop goes on with
                    // the rest.
                    booksJSONArray.put(dataJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("books", booksJSONArray.toString());
        }
        String requestUrl = URL.URL_CREATE_SUPPOSITIONAL_BOOKLIST;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Removes one book from a booklist, sending the list id under booklist_id and the book under
     * book_id.
     */
    public void deleteBook(String bklist_id, String bookId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        params.put("book_id", bookId);
        String requestUrl = URL.URL_BOOKLIST_DELETE_BOOK;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Deletes a comment; the comment id goes under cmnt_id along with the list id and user name.
     */
    public void deleteComment(String bklist_id, String cmntId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("cmnt_id", cmntId);
        params.put("booklist_id", bklist_id);
        params.put("user_name", Account.getInstance().getUserName());
        String requestUrl = URL.URL_COMMENT_DO_DETELE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Fetches page p of a booklist's entries, DEFAULT_SIZE at a time. The page is sent twice, as
     * the page body parameter and appended to the URL, so for p = 2 the body holds page=2 and the
     * URL ends in &page=2.
     */
    public void getBooklistDetail(String bklist_id, int p, String isEdit, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("size", String.valueOf(DEFAULT_SIZE));
        params.put("booklist_id", bklist_id);
        params.put("page", "" + p);
        // is_edit is sent only for the exact string "true", since equals is case-sensitive; null,
        // "false" or "True" leave it out.
        if ("true".equals(isEdit)) {
            params.put("is_edit", isEdit);
        }
        String requestUrl = URL.URL_BOOKLIST_DETAIL_PHP + "&page=" + p;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Uses the same endpoint as getBooklistDetail but puts no page in the body or URL, so only id,
     * user name, size and the optional is_edit flag are sent.
     */
    public void getBooklistInfo(String bklist_id, String isEdit, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        params.put("size", String.valueOf(DEFAULT_SIZE));
        if ("true".equals(isEdit)) {
            params.put("is_edit", isEdit);
        }
        String requestUrl = URL.URL_BOOKLIST_DETAIL_PHP;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Fetches one book's info by GET. bid is concatenated straight onto the base URL, no map is
     * built, no signature is added, and appendURLParam is used instead of the NoSign variant used
     * everywhere else.
     */
    public void getBookInfo(String bid, OnHttpEventListener listener) {
        HttpChannel httpChannel = new HttpChannel();
        String requestUrl = URL.URL_GET_DOWN_ONE_BOOK_INFO + bid;
        // The listener is set after construction, unlike HttpsChannel, which takes it in its
        // constructor, and before the request starts.
        httpChannel.setOnHttpEventListener(listener);
        httpChannel.getUrlString(URL.appendURLParam(requestUrl));
    }

    /**
     * Comment requests send no user name and use the key p for the page, where the booklist calls
     * use page.
     */
    public void getCommentDetail(String cmntId, int p, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("cmnt_id", cmntId);
        params.put("p", "" + p);
        String requestUrl = URL.URL_COMMENT_DETAIL;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    public void getCommentList(String bklist_id, int p, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("booklist_id", bklist_id);
        params.put("p", "" + p);
        String requestUrl = URL.URL_COMMENT_LIST;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * A reply thread is addressed by its id under the same cmnt_id key that getCommentDetail uses;
     * only the endpoint differs.
     */
    public void getCommentReplies(String rpId, int p, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("cmnt_id", rpId);
        params.put("p", "" + p);
        String requestUrl = URL.URL_COMMENT_DETAIL_REPLY;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Likes the booklist itself; likeBooklistBook and likeComment target one book or one comment
     * inside it.
     */
    public void likeBooklist(String bklist_id, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        String requestUrl = URL.URL_BOOKLIST_DO_LIKE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    public void likeBooklistBook(String bklist_id, String bookId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        // The book id goes under addition_id here, not book_id.
        params.put("addition_id", bookId);
        String requestUrl = URL.URL_BOOKLIST_REPLENISH2_DOLIKE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    public void likeComment(String bklist_id, String cmntId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("cmnt_id", cmntId);
        params.put("booklist_id", bklist_id);
        params.put("user_name", Account.getInstance().getUserName());
        String requestUrl = URL.URL_COMMENT_DO_LIKE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * bijson is sent as the booklist id with page p; unlike loadMoreReplenishBooks, this call also
     * sends the user name.
     */
    public void loadMoreBooklistBooks(String bijson, int p, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("booklist_id", bijson);
        params.put("page", "" + p);
        params.put("user_name", Account.getInstance().getUserName());
        String requestUrl = URL.URL_BOOKLIST_REPLENISH2_MORE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    public void loadMoreReplenishBooks(String bijson, int p, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("booklist_id", bijson);
        params.put("page", "" + p);
        String requestUrl = URL.URL_BOOKLIST_REPLENISH_MORE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    public void removeBooklistFromCollect(String bklist_id, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("booklist_id", bklist_id);
        String requestUrl = URL.URL_BOOKLIST_REMOVE_BOOKLIST_TO_COLLECT;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Uses the key bklist_id for the list, where deleteBook uses booklist_id, and posts to a
     * different endpoint.
     */
    public void removeBookFromBooklist(String bklist_id, String bookId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("book_id", bookId);
        params.put("bklist_id", bklist_id);
        params.put("user_name", Account.getInstance().getUserName());
        String requestUrl = URL.URL_BOOKLIST_REPLENISH2_DETELE;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Posts a comment or a reply to one. Only booklist_id and user_name are always sent. content,
     * book_info_list and parent are each added only when non-empty.
     */
    public void submitReply(String bklist_id, String content, String bookInfoList, String parentId, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        String userName = Account.getInstance().getUserName();
        params.put("booklist_id", bklist_id);
        params.put("user_name", userName);
        // Whitespace-only content such as "   " is dropped, but content that passes is sent
        // untrimmed, so "  hi " goes out with its spaces.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(bookInfoList)) {
            params.put("book_info_list", bookInfoList);
        }
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parent", parentId);
        }
        String requestUrl = URL.URL_COMMENT_SUBMIT_REPLY;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Saves a booklist's edited name, description, flags and books. appBaseBooklistDetail and its
     * mBeanUpdate must be non-null, since their fields are read before any check. name and
     * description are sent only when non-null, so an empty string is still sent.
     */
    public void updateBooklistBooks(String name, String description, BeanDetail appBaseBooklistDetail, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("booklist_id", appBaseBooklistDetail.mBeanUpdate.mId);
        // need_filter is always sent as the string True, with a capital T.
        params.put("need_filter", "True");
        if (name != null) {
            params.put("name", name);
        }
        if (description != null) {
            params.put("description", description);
        }
        params.put("user_name", Account.getInstance().getUserName());
        params.put("is_public", appBaseBooklistDetail.mBeanUpdate.mIsPublic);
        params.put("can_add", appBaseBooklistDetail.mBeanUpdate.mCanAdd);

        ArrayList<AbsBeanDetail> datalist = appBaseBooklistDetail.mDetailBookList;
        // A null or empty list sends no books key at all, but a non-empty list with nothing
        // checked sends []. With three entries (one checked book, one unchecked book and one entry
        // that is not a BeanDetailBook), the array holds one object.
        if (datalist != null && datalist.size() > 0) {
            JSONArray booksJSONArray = new JSONArray();
            for (int i = 0; i < datalist.size(); i++) {
                AbsBeanDetail absBeanDetail = datalist.get(i);
                JSONObject dataJsonObject = null;
                try {
                    if (absBeanDetail instanceof BeanDetailBook) {
                        dataJsonObject = new JSONObject();
                        BeanDetailBook mDetailBook = (BeanDetailBook) absBeanDetail;
                        // only books still checked in the edit list are sent
                        if (mDetailBook.temp.checked) {
                            // ISBN entries are identified by getISBNId rather than mBookId, so
                            // both kinds of book can sit in one array.
                            if (mDetailBook.isISBN()) {
                                dataJsonObject.put("id", mDetailBook.getISBNId());
                            } else {
                                dataJsonObject.put("id", mDetailBook.mBookId);
                            }
                            // The description comes from temp, the same edit state that decides
                            // whether the book is sent.
                            dataJsonObject.put("desc", mDetailBook.temp.description);
                            booksJSONArray.put(dataJsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("books", booksJSONArray.toString());
        }
        String requestUrl = URL.URL_BOOKLIST_UPDATE_INFO;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }

    /**
     * Saves only the list's name, description and flags, all read from mBeanUpdate. It posts to
     * the same update endpoint as updateBooklistBooks but sends no books or need_filter parameter.
     */
    public void updateBooklistMeta(BeanDetail detail, OnHttpsEventListener listener) {
        AbsHttpsChannel absHttpsChannel = new HttpsChannel(listener);
        Map<String, String> params = new ArrayMap<>();
        params.put("booklist_id", detail.mBeanUpdate.mId);
        params.put("name", detail.mBeanUpdate.mName);
        params.put("description", detail.mBeanUpdate.mDescription);
        params.put("user_name", Account.getInstance().getUserName());
        params.put("is_public", detail.mBeanUpdate.mIsPublic);
        params.put("can_add", detail.mBeanUpdate.mCanAdd);
        String requestUrl = URL.URL_BOOKLIST_UPDATE_INFO;
        BaseAccountHandler.addSignatureHash(params);
        absHttpsChannel.onPost(URL.appendURLParamNoSign(requestUrl), params);
    }
}
