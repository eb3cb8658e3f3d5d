package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Asks the server for the DRM token of a chapter (URL_EBK3_KEY_DOWNLOAD); the server decides
 * whether the user may have it. code 0 with body.token is a token; anything else a refusal.
 */
public class TTSChapterTokenTask implements EpubTaskManager.Job {

    private final int mBookId;
    private final int mChapterIndex;
    private final boolean mForRetry;

    public TTSChapterTokenTask(int bookId, int chapterIndex, boolean forRetry) {
        mBookId = bookId;
        mChapterIndex = chapterIndex;
        mForRetry = forRetry;
    }

    @Override
    public Object call() throws Exception {
        StringBuilder token = new StringBuilder();
        if (requestToken(mBookId, mChapterIndex, token) == null) {
            throw new Exception("no token for " + mBookId + "/" + mChapterIndex + (mForRetry ? " (retry)" : ""));
        }
        return token.toString();
    }

    /**
     * Fetches the token in the calling thread; fills tokenOut and returns its bytes, or null when
     * refused.
     */
    public static byte[] requestToken(int bookId, int chapterIndex, StringBuilder tokenOut) {
        final String[] answer = new String[1];
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 5) {
                    answer[0] = (String) data;
                }
            }
        });
        channel.getUrlStringSync(URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId + "&cid=" + (chapterIndex + 1)));
        if (answer[0] == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer[0]);
            JSONObject body = json.optJSONObject("body");
            String token = body == null ? "" : body.optString("token");
            if (json.optInt("code", -1) != 0 || token.length() == 0) {
                return null;
            }
            if (tokenOut != null) {
                tokenOut.append(token);
            }
            return token.getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
