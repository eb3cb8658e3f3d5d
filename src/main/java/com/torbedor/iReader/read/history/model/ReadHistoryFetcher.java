/*
 * Loads and deletes the current user's reading history on a private HandlerThread and delivers the
 * results to a Listener on the main looper. loadAsync and delete post work to the worker handler,
 * which goes through ReadHistoryDB and then posts notifyLoaded or notifyDeleted to the main
 * handler. quit stops the worker and nulls the listener, so later main-thread callbacks do
 * nothing. fetchBookInfo is separate: it requests a book's info over HTTP and runs the command it
 * returns.
 */
package com.torbedor.iReader.read.history.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dj.cihuai.R;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadHistoryFetcher {

    /**
     * Runs on the main thread; the null check covers a quit that happens after the worker has
     * posted this.
     */
    private void notifyDeleted(final Set<ReadHistoryModel> deleted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener!=null){
                    listener.onDeleted(deleted);
                }
            }
        });
    }

    private void notifyLoaded(final String category, final List<ReadHistoryModel> result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener!=null){
                    listener.onLoaded(category, result);
                }
            }
        });
    }

    public interface Listener {

        void onLoaded(String category, List<ReadHistoryModel> result);

        void onDeleted(Set<ReadHistoryModel> deleted);
    }


    private static final String TAG = "rh_" + ReadHistoryFetcher.class.getSimpleName();

    private Listener listener;

    private Handler workHandler;
    private Handler mainHandler;
    private HandlerThread workThread;


    /**
     * Starts the worker thread at once, so each instance owns one live thread until quit is
     * called.
     */
    public ReadHistoryFetcher(Listener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("ReadHistoryWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Looper.quit drops queued loads and deletes that have not started yet. The thread is never
     * restarted, so the instance cannot be reused.
     */
    public void quit() {
        workThread.quit();
        listener = null;
    }

    public void loadAsync(final String category) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReadHistoryModel> hisList = queryByCategory(category);
                notifyLoaded(category, hisList);
            }
        });
    }

    /**
     * A missing code defaults to -1 and, like any non-zero code, shows the open-error toast. On
     * code 0 the command is read from body.buttonInfo[0].cmd; a missing key throws JSONException,
     * which fetchBookInfo turns into the same toast.
     */
    private void handleBookInfo(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        int code = data.optInt("code", -1);
        if (code != 0)
            APP.showToast(APP.getString(R.string.book_open_error));
        else {
            JSONObject body = data.getJSONObject("body");
            JSONObject cmd = body.getJSONArray("buttonInfo").
                    getJSONObject(0).
                    getJSONObject("cmd");
            if (cmd != null)
                PluginRely.invokeJavascriptActionDoCommend(cmd.toString());// 执行result获取到的命令
        }
    }

    public void fetchBookInfo(ReadHistoryModel book) {
        // With no network (net type -1), a toast is shown and no request is made.
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }

        // For example, bookId "100" gives URL_BOOK_INFO + "bid=100" before the common parameters
        // are appended.
        String url_book_info = URL.URL_BOOK_INFO + "bid=" + book.bookId;
        url_book_info = URL.appendURLParam(url_book_info);

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                switch (what) {
                    // Event 5 carries the response body, cast to String. Any exception while
                    // handling it, whether from JSON or the cast, shows the open-error toast.
                    case 5:
                        try {
                            handleBookInfo((String) msg);
                        } catch (Exception ex) {
                            APP.showToast(APP.getString(R.string.book_open_error));
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;

                    default:
                        break;
                }
            }
        });

        ch.getUrlString(url_book_info);
    }

    /**
     * Picks the type bounds passed to getHistoryListByTypeRange from the category literal: 漫画
     * 28..28, 听书 26..27, 阅读 -1..25, 短剧 31..31. Any other category gets -1..31 when
     * ABTestUtil.isShowShortPlay() is true, else -1..28.
     */
    private List<ReadHistoryModel> queryByCategory(String category) {
        List<ReadHistoryModel> hisList;
        if (category == "漫画") {
            hisList = ReadHistoryDB.getInstance().getHistoryListByTypeRange(Account.getInstance().getUserName(), 28, 28);
        } else if (category == "听书") {
            hisList = ReadHistoryDB.getInstance().getHistoryListByTypeRange(Account.getInstance().getUserName(), 26, 27);
        } else if (category == "阅读") {
            hisList = ReadHistoryDB.getInstance().getHistoryListByTypeRange(Account.getInstance().getUserName(), -1, 25);
        } else if (category == "短剧") {
            hisList = ReadHistoryDB.getInstance().getHistoryListByTypeRange(Account.getInstance().getUserName(), 31, 31);
        } else {
            hisList = ReadHistoryDB.getInstance().getHistoryListByTypeRange(Account.getInstance().getUserName(), -1, ABTestUtil.isShowShortPlay() ? 31 : 28);
        }
        return hisList;
    }

    /**
     * Runs on the worker thread. Only models whose ReadHistoryDB row was removed by unique id are
     * reported, but the drama history for a positive playId is deleted whatever that result. The
     * reported set keeps input order and may be empty.
     */
    public void delete(final Set<ReadHistoryModel> history) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<ReadHistoryModel> deleted = new LinkedHashSet<>();
                for (ReadHistoryModel his : history) {
                    boolean ret = ReadHistoryDB.getInstance().deleteByUniqueId(his.makeUniqueId());
                    if (his.playId > 0) {
                        DBAdapter.getInstance().delete2DramaHistoryByPlayId(his.playId);
                    }
                    if (ret)
                        deleted.add(his);
                }
                notifyDeleted(deleted);
            }
        });
    }
}
