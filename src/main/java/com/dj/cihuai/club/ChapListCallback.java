package com.dj.cihuai.club;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Runs one fee request of ClubFeeHelper on its worker thread: asks the server for the chapters'
 * asset (URL_VOICE_ASSET) and hands the answer back to ClubFeeHelper. code 0 gives the media URL and
 * token; a chapter that must be bought goes to the order page; a guest goes to the login page.
 */
public class ChapListCallback implements Runnable {

    private static final String TAG = "ChapListCallback";

    /** server codes of the asset answer */
    private static final int CODE_OK = 0;
    private static final int CODE_NEED_LOGIN = 50000;
    private static final int CODE_NEED_BUY = 50001;

    /** album program ids, the type DownloadUrlBuilder signs for voice */
    private static final int QUERY_TYPE_ALBUM = 27;

    private final DownloadTask mTask;

    public ChapListCallback(DownloadTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        if (mTask.cancelled) {
            ClubFeeHelper.getInstance().onFeeCancel(mTask.key);
            return;
        }
        String query = DownloadUrlBuilder.buildQueryWithIds(QUERY_TYPE_ALBUM, mTask.bookId, mTask.chapterIds, mTask.isBatch, 0);
        String url = URL.appendURLParam(URL.URL_VOICE_ASSET) + "&" + query;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 0) {
                    ClubFeeHelper.getInstance().onFeeFailed(mTask.key, new Exception(String.valueOf(data)));
                } else if (event == 5) {
                    onResult((String) data);
                }
            }
        });
        channel.getUrlStringSync(url);
    }

    private void onResult(String text) {
        ClubFeeHelper helper = ClubFeeHelper.getInstance();
        try {
            JSONObject json = new JSONObject(text);
            int code = json.optInt("code", -1);
            JSONObject body = json.optJSONObject("body");
            if (code == CODE_OK && body != null) {
                helper.onFeeSuccess(mTask.key, body.optString("url"), body.optString("token"),
                        body.optString("type", mTask.mediaType), body.optBoolean("forever"), null,
                        body.optBoolean("cacheAsset"), code, body.optInt("state"));
            } else if (code == CODE_NEED_BUY) {
                String feeUrl = body == null ? "" : body.optString("feeUrl");
                String feeInfo = body == null ? "" : body.optString("feeInfo");
                helper.scheduleOrderJump(mTask, feeUrl, feeInfo);
            } else if (code == CODE_NEED_LOGIN) {
                helper.scheduleLoginJump(mTask, null);
            } else {
                helper.onFeeFailed(mTask.key, new Exception(json.optString("msg", "code " + code)));
            }
        } catch (Exception e) {
            LOG.e(e);
            helper.onFeeFailed(mTask.key, e);
        }
    }
}
