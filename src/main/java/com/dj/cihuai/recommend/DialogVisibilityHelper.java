/*
 * Asks for the end-of-book recommendation one book at a time. Each call cancels the previous
 * channel before it starts a new one. An answer reaches the listener only when its code is 0 and
 * it has a body object; the listener is read at delivery time, so a null listener then simply
 * drops the answer.
 */
package com.dj.cihuai.recommend;

import android.net.Uri;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server for the book recommended at the end of a book (by the book, its keywords and
 * its chapter count) and hands it to the listener on the main thread.
 */
public class DialogVisibilityHelper {

    public interface RecommendListener {
        /** bookId: the recommended book; result: the server's result code; allReturn: 1 when everything asked for came back. */
        void onRecommend(String bookId, int result, int allReturn);
    }

    /**
     * Read inside the posted Runnable, not when the request starts, so a change made while a
     * request is pending still applies.
     */
    private RecommendListener listener;
    /**
     * The last request started, kept only so that the next loadRecommend can cancel it.
     */
    private HttpChannel channel;

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * A null book is ignored; catalogCount is sent as chapterCount.
     */
    public void loadRecommend(BookItem bookItem, List<String> keywords, int catalogCount) {
        if (bookItem == null) {
            return;
        }
        if (channel != null) {
            channel.cancel();
        }
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL.URL_RECOMMEND_BOOKS));
        url.append("&bookId=").append(bookItem.mBookID);
        url.append("&chapterCount=").append(catalogCount);
        // Keywords are joined with commas and the joined text is encoded once: ["a b","c"] gives
        // "a b,c" and then "a%20b%2Cc". A null or empty list sends no keywords parameter.
        if (keywords != null && !keywords.isEmpty()) {
            StringBuilder kw = new StringBuilder();
            for (String k : keywords) {
                if (kw.length() > 0) {
                    kw.append(',');
                }
                kw.append(k);
            }
            url.append("&keywords=").append(Uri.encode(kw.toString()));
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                // Only event 5 is read. Every other event value returns here, so a failed request
                // never calls the listener.
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    final int result = json.optInt("code", -1);
                    JSONObject body = json.optJSONObject("body");
                    // A nonzero code or a missing body also ends quietly, so the listener's result
                    // argument is always 0.
                    if (result != 0 || body == null) {
                        return;
                    }
                    final String bookId = body.optString("bookId");
                    final int allReturn = body.optInt("allReturn");
                    // The values are copied into finals and delivered through the application's
                    // handler rather than on the network callback.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRecommend(bookId, result, allReturn);
                            }
                        }
                    });
                } catch (Exception e) {
                    // an unreadable answer brings no recommendation
                }
            }
        });
        // Starts the request; its answer comes back through the listener set just above.
        channel.getUrlString(url.toString());
    }
}
