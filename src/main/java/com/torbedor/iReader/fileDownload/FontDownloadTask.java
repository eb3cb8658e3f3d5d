/*
 * Asks the server for the font list of one type and makes each usable item a FileDownloadInfor
 * registered with FileDownloadManager, without starting it. start sends the request, and the HTTP
 * event handler parses the text and passes the outcome to deliver. deliver posts the outcome to
 * the main thread unless cancel was called. Parsing creates the font folder, skips items without a
 * name or URL, and keeps the state of files already present or being fetched.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the server's font list of one type (1 Chinese, 7 English) and registers each font as a
 * file download into the font folder. Entries already on disk get status 4. The result goes to the
 * listener on the main thread: 5 with the list, 0 on failure.
 */
public class FontDownloadTask {

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_OK = 5;

    /** font list: {"code":0,"body":[{"name","showName","url","icon","size","version","needBuy"}]} */
    public static final String URL_FONT_LIST = URL.URL_BASE_PHP + "/zyapi/font/list?type=";

    public interface FontDownloadListener {
        void onDownloadResult(int type, ArrayList<FileDownloadInfor> filelist);
    }

    private final FontDownloadListener mListener;
    private HttpChannel mChannel;
    /**
     * Volatile because cancel may set it on one thread while deliver and the posted runnable read
     * it on others.
     */
    private volatile boolean mCanceled;

    public FontDownloadTask(FontDownloadListener listener) {
        mListener = listener;
    }

    public void start(final int fontType) {
        mCanceled = false;
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                // Event 0 is delivered as a failure, and event 5 carries the answer text. Other
                // events are ignored.
                if (event == 0) {
                    deliver(RESULT_FAIL, null);
                } else if (event == 5) {
                    ArrayList<FileDownloadInfor> list = parse(fontType, (String) data);
                    // A null list, from a non-zero code or any parse error, turns into
                    // RESULT_FAIL.
                    deliver(list == null ? RESULT_FAIL : RESULT_OK, list);
                }
            }
        });
        mChannel.getUrlString(URL.appendURLParam(URL_FONT_LIST + fontType));
    }

    public void cancel() {
        mCanceled = true;
        if (mChannel != null) {
            mChannel.cancel();
        }
    }

    private ArrayList<FileDownloadInfor> parse(int fontType, String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray body = json.optJSONArray("body");
            ArrayList<FileDownloadInfor> list = new ArrayList<>();
            FILE.createDir(PATH.getFontDir());
            // A missing body gives an empty list, which is still RESULT_OK.
            for (int i = 0; body != null && i < body.length(); i++) {
                JSONObject item = body.getJSONObject(i);
                String fileName = item.optString("name");
                String url = item.optString("url");
                if (fileName.length() == 0 || url.length() == 0) {
                    continue;
                }
                // A relative URL gets the base: "/font/a.ttf" becomes URL_BASE_PHP +
                // "/font/a.ttf".
                if (url.startsWith("/")) {
                    url = URL.URL_BASE_PHP + url;
                }
                String path = PATH.getFontDir() + fileName;
                FileDownloadInfor infor = new FileDownloadInfor(fontType, path, url, item.optString("icon"), fileName,
                        item.optString("size"), item.optDouble("version", 0), item.optString("showName", fileName), true);
                infor.mNeedBuy = item.optBoolean("needBuy");
                FileDownloadInfor old = FileDownloadManager.getInstance().getProperty(path);
                // A file already at the path is done (status 4). Otherwise a known entry lends its
                // DOWNLOAD_INFO, so add sees a running transfer as running and keeps it instead of
                // cancelling it.
                if (FILE.isExist(path)) {
                    infor.mDownload_INFO.downloadStatus = 4;
                } else if (old != null) {
                    // keep the state of a download under way
                    infor.mDownload_INFO = old.mDownload_INFO;
                }
                FileDownloadManager.getInstance().add(infor);
                list.add(infor);
            }
            return list;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    private void deliver(final int result, final ArrayList<FileDownloadInfor> list) {
        // Checked here and again in the runnable, since cancel can come between posting and
        // running.
        if (mCanceled || mListener == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    mListener.onDownloadResult(result, list);
                }
            }
        };
        // The listener is called on the main looper, whatever thread the HTTP event came on.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.post(r);
    }
}
