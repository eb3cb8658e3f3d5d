/*
 * Keeps the cloud shelf state for one screen: the synced local books, the album list fetched from
 * the server, and the reserve list split into shelf and not-on-shelf views. Database queries,
 * searches and sorts run on a private HandlerThread, and results come back through mainHandler or
 * the fragment's own handler. Network replies arrive through ReserveHttpListener, SyncCallback and
 * inline channel listeners. Those replies write fields such as albums, allReserve and synced,
 * which later searches and loads read, so a search shows data only after the matching fetch has
 * filled it. The constructor starts the work thread, and release quits it and cancels any running
 * sync.
 */
package com.dj.cihuai.cloud2;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dj.cihuai.cloud.CloudBookAdapter;
import com.dj.cihuai.cloudsync.CloudBookRepository;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.cloudsync.CloudTask;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.BaseBook;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBookLoader {

    /**
     * SyncSuccessRunnable calls onCursor with two nulls when the local store holds no books after
     * a sync.
     */
    public interface BookQueryCallback {
        void onSuccess(List<CloudBook> cursor);

        void onFail();

        void onCursor(Cursor cursor, List<String> pathList);
    }

    /**
     * onEmpty is called for a failed request, for a reply whose code is not 0, for a parse
     * failure, and when no album reply has been handled yet; onLoaded may receive a null list
     * meaning nothing to show.
     */
    public interface ReserveCallback {
        void onEmpty();

        void onLoaded(List<BaseBook> albums, boolean hasMore);
    }

    public interface ResultCallback {
        void onResult(String json, boolean success);
    }

    private boolean loaded;
    /**
     * SyncSuccessRunnable sets this to true and SyncFailRunnable sets it to false, both on the
     * main thread; BookCallbackRunnable reads it to decide whether an empty list is a failure.
     */
    boolean synced;
    private boolean reserveLoaded;
    /**
     * ReserveListRunnable resets this to 1 when a first-page album reply arrives, and increments
     * it for each non-null load-more reply that is appended.
     */
    int page = 1;
    /**
     * Holds the full list from the last fetchReserve reply. shelfReserve and unshelfReserve hold
     * its books split by the reserved flag, filteredReserve holds the latest reserve search, and
     * all three copy allReserve's tip message.
     */
    private CloudReserveBean allReserve;
    private CloudReserveBean shelfReserve;
    private CloudReserveBean unshelfReserve;
    private CloudReserveBean filteredReserve;
    /**
     * Each searchAlbums run rebuilds this on the work thread, and the runnable that the run posts
     * to the fragment's handler reads it afterwards.
     */
    private List<BaseBook> searchAlbumResult;
    /**
     * Holds the albums from the server; ReserveListRunnable replaces it with a first-page reply
     * and appends load-more replies to it.
     */
    List<Album> albums;
    /**
     * True when the last handled album reply held at least one album; SortedAlbumsRunnable passes
     * it to onLoaded.
     */
    boolean hasMore;
    /**
     * Cleared when fetchAlbums starts and set when a code 0 reply is handled. It lets loadAlbums
     * tell an empty result (onLoaded with null) apart from a fetch that has not succeeded
     * (onEmpty).
     */
    boolean albumsReady;
    /**
     * Allows only one sync at a time: syncBooks clears it when it starts a task, and SyncCallback
     * sets it again on success or error.
     */
    boolean canSync = true;
    private CloudTask syncTask;
    /**
     * Posts to the main looper; results from sync, book list loads and album loads are run from
     * here so the UI is touched only on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is a single background thread, so everything posted to workHandler runs one item at a
     * time, in the order it was posted.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    public boolean isSynced() {
        return synced;
    }

    public CloudBookLoader() {
        // start must be called before getLooper, which returns null for a thread that has not been
        // started.
        workThread = new HandlerThread("CloudBookWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public void release() {
        // quit discards the searches, sorts and loads still queued on the work handler, so their
        // callbacks never run.
        workThread.quit();
        if (syncTask != null) {
            syncTask.cancel();
        }
    }

    /**
     * Removes one reserve book from every cached view, so it disappears from all three tabs and
     * from the current search result; each List.remove drops the first element equal to book.
     */
    public void removeBook(CloudReserveBean.ReserveBook book) {
        if (allReserve != null) {
            List<CloudReserveBean.ReserveBook> removeList = allReserve.mBookList;
            if (removeList != null && removeList.size() > 0) {
                allReserve.mBookList.remove(book);
            }
        }
        if (shelfReserve != null) {
            List<CloudReserveBean.ReserveBook> removeList = shelfReserve.mBookList;
            if (removeList != null && removeList.size() > 0) {
                shelfReserve.mBookList.remove(book);
            }
        }
        if (unshelfReserve != null) {
            List<CloudReserveBean.ReserveBook> removeList = unshelfReserve.mBookList;
            if (removeList != null && removeList.size() > 0) {
                unshelfReserve.mBookList.remove(book);
            }
        }
        if (filteredReserve != null) {
            List<CloudReserveBean.ReserveBook> removeList = filteredReserve.mBookList;
            if (removeList != null && removeList.size() > 0) {
                filteredReserve.mBookList.remove(book);
            }
        }
    }

    /**
     * Filters the cached albums on the work thread and shows the result through the fragment's
     * handler. A non-empty keyword keeps albums whose name or author contains it, whatever the
     * mode. An empty keyword keeps all albums, or in mode 2 only those whose id and type are not
     * in the local book database. The mode also picks the order; for example, mode 0 with times 5
     * and 9 gives 9 then 5.
     */
    public void searchAlbums(String keywork, CloudPresenter cloudPresenter, int requestId, int mode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The presenter, view and handler are checked first, so no filtering is done when
                // there is nowhere to post the result.
                if (cloudPresenter == null || cloudPresenter.getView() == null || ((CloudFragment) cloudPresenter.getView()).getHandler()
                        == null) {
                    return;
                }
                // When no albums are cached, the result stays an empty list, and that empty list
                // is still shown.
                searchAlbumResult = new ArrayList<>();
                if (albums != null && albums.size() > 0) {
                    if (!TextUtils.isEmpty(keywork)) {
                        for (int i = 0; i < albums.size(); i++) {
                            Album item = albums.get(i);
                            // contains is case-sensitive, and every album is tested on both its
                            // name and its author.
                            if (item.name.contains(keywork) || item.author.contains(keywork)) {
                                searchAlbumResult.add(item);
                            }
                        }
                    } else {
                        // mode 2: only albums not yet on the shelf
                        if (mode == 2) {
                            for (int i = 0; i < albums.size(); i++) {
                                Album item = albums.get(i);
                                // This makes one database lookup per album; a null id means the
                                // album is not on the shelf.
                                if (DBAdapter.getInstance().queryBookID(item.id, item.type) == null) {
                                    searchAlbumResult.add(item);
                                }
                            }
                        } else {
                            searchAlbumResult.addAll(albums);
                        }
                    }
                    // Uses the same ordering as AlbumPinyinComparator, inlined here with the mode
                    // argument.
                    Collections.sort(searchAlbumResult, new Comparator<BaseBook>() {
                        @Override
                        public int compare(BaseBook lhs, BaseBook rhs) {
                            // mode 0 sorts newest first, every other mode by pinyin
                            if (mode != 0) {
                                String ora = lhs.getPinYin();
                                String orb = rhs.getPinYin();
                                return ora.compareTo(orb);
                            } else {
                                return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime() ? 1 : 0);
                            }
                        }
                    });
                }
                // Checked again because the view can go away while the work thread is filtering.
                if (cloudPresenter != null && cloudPresenter.getView() != null
                        && ((CloudFragment) cloudPresenter.getView()).getHandler() != null) {
                    ((CloudFragment) cloudPresenter.getView()).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                ((CloudFragment) cloudPresenter.getView()).showAlbums(
                                        searchAlbumResult, true, false, requestId);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs a keyword search or a type load on the work thread and passes the list to the
     * fragment's handler. A non-empty keyword searches the repository and ignores the type; an
     * empty keyword falls back to loadBooksByType, so type 1, for example, gives loadBooks(true).
     * A type outside 0 to 3 gives a null list, and showBooks receives it as it is.
     */
    public void queryBooks(String keywork, CloudPresenter cloudPresenter, int requestId, int type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null || ((CloudFragment) cloudPresenter.getView()).getHandler() == null) {
                    return;
                }
                List<CloudBook> list = null;
                if (!TextUtils.isEmpty(keywork)) {
                    list = CloudBookRepository.getInstance().searchBooks(keywork);
                } else {
                    list = loadBooksByType(type);
                }
                if (cloudPresenter != null && cloudPresenter.getView() != null && ((CloudFragment) cloudPresenter.getView()).getHandler() != null) {
                    // Copied into a final local because list is assigned twice, and the inner
                    // runnable can capture only effectively final variables.
                    final List<CloudBook> finalList = list;
                    ((CloudFragment) cloudPresenter.getView()).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                ((CloudFragment) cloudPresenter.getView()).showBooks(null, finalList, true, requestId);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * When albums are cached, filtering and sorting go to the work thread in a SortAlbumsRunnable;
     * otherwise the answer is posted straight to the main thread. In that case albumsReady decides
     * the answer: true means a reply arrived without albums, giving onLoaded(null, false), and
     * false means no good reply yet, giving onEmpty.
     */
    public void loadAlbums(int mode, ReserveCallback callback) {
        if (albums != null && albums.size() != 0) {
            workHandler.post(new SortAlbumsRunnable(this, mode, callback));
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (albumsReady) {
                        callback.onLoaded(null, false);
                    } else {
                        callback.onEmpty();
                    }
                }
            });
        }
    }

    /**
     * The result comes back on the main thread through BookCallbackRunnable.
     */
    public void loadBookList(int type, BookQueryCallback callback) {
        workHandler.post(new BookListRunnable(this, type, callback));
    }

    /**
     * Type 0 is the full list, 1 the books whose reserved flag is set, and 2 the rest; any other
     * type returns null. All three are null until a fetchReserve reply with books has been
     * handled.
     */
    public CloudReserveBean getReserve(int type) {
        switch (type) {
            case 0:
                return allReserve;
            case 1:
                return shelfReserve;
            case 2:
                return unshelfReserve;
        }
        return null;
    }

    /**
     * Builds filteredReserve on the work thread and shows it through the fragment's handler. A
     * keyword keeps any reserve book whose bookName or tip contains it, whatever the type; an
     * empty keyword copies the list for the type, so type 2, for example, copies unshelfReserve.
     * When allReserve has no books, filteredReserve keeps its earlier contents and is still shown.
     */
    public void searchReserve(String keywork, CloudPresenter cloudPresenter, int requestId,
                              int type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null || ((CloudFragment) cloudPresenter.getView()).getHandler()
                        == null) {
                    return;
                }
                if (allReserve != null && allReserve.mBookList != null && allReserve.mBookList.size() > 0) {
                    // filteredReserve exists here because fetchReserve creates it at the same time
                    // as a non-empty allReserve. A fresh list is assigned, so a list already
                    // handed to the fragment is not changed.
                    filteredReserve.mBookList = new ArrayList<>();
                    if (!TextUtils.isEmpty(keywork)) {
                        for (int i = 0; i < allReserve.mBookList.size(); i++) {
                            CloudReserveBean.ReserveBook item = allReserve.mBookList.get(i);
                            if (item.bookName.contains(keywork) || item.tip.contains(keywork)) {
                                filteredReserve.mBookList.add(item);
                            }
                        }
                    } else {
                        CloudReserveBean reserve = getReserve(type);
                        filteredReserve.mBookList.addAll(reserve.mBookList);
                    }
                }
                if (cloudPresenter != null && cloudPresenter.getView() != null
                        && ((CloudFragment) cloudPresenter.getView()).getHandler() != null) {
                    ((CloudFragment) cloudPresenter.getView()).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                ((CloudFragment) cloudPresenter.getView()).showSearchedReserve(
                                        filteredReserve, true, requestId);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isReserveLoaded() {
        return reserveLoaded;
    }

    /**
     * Parses the reply's body object into a new bean, copying each entry's fields from the JSON
     * keys exactly as written below; isShelf becomes the reserved flag that fetchReserve splits
     * on. Any exception, including a missing body, is swallowed, and the bean built so far is
     * returned, so the result is never null. mBookList stays unset when bookList is absent.
     */
    private CloudReserveBean parseReserve(String s) {
        CloudReserveBean reserveBean = new CloudReserveBean();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject body = jsonObject.optJSONObject("body");
            reserveBean.mTipMessage = body.optString("tipMessage");
            JSONArray bookList = body.optJSONArray("bookList");
            if (bookList != null) {
                reserveBean.mBookList = new ArrayList<>();
                for (int i = 0; i < bookList.length(); i++) {
                    JSONObject item = bookList.optJSONObject(i);
                    CloudReserveBean.ReserveBook book = new CloudReserveBean.ReserveBook();
                    book.bookId = item.optString("id");
                    book.bookName = item.optString("name");
                    book.tip = item.optString("author");
                    book.reserveTime = item.optString("picUrl");
                    book.author = item.optString("createTime");
                    book.remark = item.optString("isbn");
                    book.cover = item.optString("bookUrl");
                    book.category = item.optString("buyUrl");
                    book.publisher = item.optString("bottom");
                    book.reserved = item.optBoolean("isShelf");
                    reserveBean.mBookList.add(book);
                }
            }
        } catch (Exception e) {
        }
        return reserveBean;
    }

    public boolean isAlbumsReady() {
        return albumsReady;
    }

    /**
     * Requests the album list with NET_ONLY cache mode and hands the reply to ReserveHttpListener,
     * which passes isMore on to ReserveListRunnable. albumsReady is cleared first, so loadAlbums
     * reports onEmpty until a good reply has been handled.
     */
    public void fetchAlbums(CloudPresenter cloudPresenter, ReserveCallback callback,
                            boolean isMore) {
        ReserveHttpListener listener = new ReserveHttpListener(this, cloudPresenter, isMore, callback);
        albumsReady = false;
        StringBuilder url = new StringBuilder();
        url.append(URL.URL_VOICE_ASSET_LIST);
        url.append("&");
        url.append("page=");
        url.append("1");
        url.append("&");
        url.append("reqType=");
        url.append("0");
        String urlStr = URL.appendURLParam(url.toString());
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), urlStr,
                listener, null);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fetches the reserve list. On event 5 the listener parses it and splits the books by their
     * reserved flag; then, on the main thread, it marks reserveLoaded and either reruns the
     * fragment's current search or shows the list for the fragment's reserveTab. A failed request
     * shows null with false.
     */
    public void fetchReserve(CloudPresenter cloudPresenter) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    // request failed
                    case 0:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cloudPresenter.getView() != null) {
                                    ((CloudFragment) cloudPresenter.getView()).showReserve(null, false);
                                }
                            }
                        });
                        break;
                    // response body received
                    case 5:
                        if (obj != null && obj instanceof String) {
                            String json = (String) obj;
                            allReserve = parseReserve(json);
                            // The split views are rebuilt only when the reply has books; otherwise
                            // shelfReserve, unshelfReserve and filteredReserve keep what they held
                            // before.
                            if (allReserve != null && allReserve.mBookList != null
                                    && allReserve.mBookList.size() > 0) {
                                shelfReserve = new CloudReserveBean();
                                unshelfReserve = new CloudReserveBean();
                                filteredReserve = new CloudReserveBean();
                                List<CloudReserveBean.ReserveBook> shelfBooks = new ArrayList<>();
                                List<CloudReserveBean.ReserveBook> unShelfBooks = new ArrayList<>();
                                // For example, three books flagged true, false, true give a shelf
                                // list of two and an unshelf list of one, both in reply order.
                                for (int i = 0; i < allReserve.mBookList.size(); i++) {
                                    CloudReserveBean.ReserveBook item = allReserve.mBookList.get(i);
                                    if (item.reserved) {
                                        shelfBooks.add(item);
                                    } else {
                                        unShelfBooks.add(item);
                                    }
                                }
                                shelfReserve.mBookList = shelfBooks;
                                unshelfReserve.mBookList = unShelfBooks;
                                shelfReserve.mTipMessage = allReserve.mTipMessage;
                                unshelfReserve.mTipMessage = allReserve.mTipMessage;
                                filteredReserve.mTipMessage = allReserve.mTipMessage;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Set on the main thread after the split is done, so
                                    // isReserveLoaded becomes true only once the lists are ready.
                                    reserveLoaded = true;
                                    if (cloudPresenter.getView() != null) {
                                        if (((CloudFragment) cloudPresenter.getView()).isSearching()) {
                                            searchReserve(CloudPresenter.searchKeyword, cloudPresenter,
                                                    ((CloudFragment) cloudPresenter.getView()).reserveRequestId,
                                                    ((CloudFragment) cloudPresenter.getView()).getReserveType());
                                        } else {
                                            CloudReserveBean reserveBean = allReserve;
                                            // reserveTab picks the view to show: 0 for all, 1 for
                                            // shelf, 2 for not on shelf; any other value keeps
                                            // allReserve.
                                            switch (((CloudFragment) cloudPresenter.getView()).reserveTab) {
                                                case 0:
                                                    reserveBean = allReserve;
                                                    break;
                                                case 1:
                                                    reserveBean = shelfReserve;
                                                    break;
                                                case 2:
                                                    reserveBean = unshelfReserve;
                                                    break;
                                            }
                                            ((CloudFragment) cloudPresenter.getView()).showReserve(reserveBean, true);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
        // Cleared before the request goes out, so isReserveLoaded stays false until this reply is
        // handled; a failed request leaves it false.
        reserveLoaded = false;
        String url = URL.appendURLParam(URL.URL_CLOUD_RESERVE);
        httpChannel.getUrlString(url);
    }

    /**
     * Asks the server whether the book is already stored. Only a reply whose mes flag is true
     * sends the fragment's handler a message carrying the book; a false reply, an unparsable reply
     * or a failure does nothing. A book that is neither a CloudBook nor a ReserveBook is sent with
     * an empty bookId.
     */
    public void checkExist(CloudPresenter cloudPresenter, BaseBook book) {
        String bookId = "";
        if (book instanceof CloudBook) {
            bookId = String.valueOf(((CloudBook) book).mBookId);
        } else if (book instanceof CloudReserveBean.ReserveBook) {
            bookId = ((CloudReserveBean.ReserveBook) book).bookId;
        }
        String url = URL.URL_EXIST_ASSET_BOOK + "&bookId=" + bookId;
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    // response body received
                    case 5:
                        if (obj != null && obj instanceof String) {
                            String json = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                boolean isExist = jsonObject.optBoolean("mes");
                                if (isExist) {
                                    // Message.obtain takes a message from the shared pool instead
                                    // of allocating a new one.
                                    Message message = Message.obtain();
                                    // tells the fragment that the book already exists
                                    message.what = 920016;
                                    message.obj = book;
                                    ((CloudFragment) cloudPresenter.getView()).getHandler().sendMessage(message);
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
            }

        });
        url = URL.appendURLParam(url);
        httpChannel.getUrlString(url);
    }

    /**
     * Maps a book type to a repository query: 0 gives the sorted list, 1 and 2 give loadBooks with
     * true and false, and 3 gives the unlisted books; any other type returns null. Called from
     * BookListRunnable and queryBooks on the work thread.
     */
    final List<CloudBook> loadBooksByType(int type) {
        switch (type) {
            case 0:
                return CloudBookRepository.getInstance().loadSortedBooks();
            case 1:
                return CloudBookRepository.getInstance().loadBooks(true);
            case 2:
                return CloudBookRepository.getInstance().loadBooks(false);
            case 3:
                return CloudBookRepository.getInstance().loadUnlistedBooks();
        }
        return null;
    }

    /**
     * Refreshes the local database, then starts a cloud sync unless one is already running, as
     * recorded in canSync. The stored last update time is passed only when the saved sync path
     * equals the current book folder; otherwise time 0 is passed. SyncCallback sets canSync again,
     * and saves the path after a sync that returned books.
     */
    public void syncBooks(CloudPresenter cloudPresenter, BookQueryCallback callback) {
        // This runs before the canSync check, so the database is refreshed on every call, even
        // while a sync is in flight.
        CloudBookRepository.getInstance().refreshDatabase();
        if (!canSync) {
            return;
        }
        String lastSyncPath = SPHelper.getInstance().getString("key_last_sync_cloud_path", "");
        long time = 0;
        // only sync incrementally when the book folder has not changed since the last sync
        if (lastSyncPath.equals(PATH.getBookDir())) {
            time = CloudBookAdapter.getInstance().getLastUpdateTime();
        }
        canSync = false;
        syncTask = CloudSyncManager.getInstance().loadAllBooks(new SyncCallback(this, cloudPresenter, callback), time);
    }

    /**
     * Counts the cloud_resume_tip events that SyncSuccessRunnable records and returns true when
     * none fall inside the window. The short window is 300000 ms back from server or phone time,
     * so a tip logged at time t blocks another until t + 300000.
     */
    final boolean shouldShowResumeTip() {
        // this channel shows the tip at most every five minutes, all others once a day
        if ("124002".equals(Device.CUSTOMER_ID)) {
            long time = Util.getServerTimeOrPhoneTime() - 300000;
            return CommonDBAdapter.getInstance().queryEventNumAfterTime("cloud_resume_tip", time) == 0;
        } else {
            return CommonDBAdapter.getInstance().queryEventNumToday("cloud_resume_tip") == 0;
        }
    }
}
