/*
 * Fetches the audiobook related to a book from the relateTing endpoint and delivers it to a
 * RelatedListener. A single lazily created instance keeps at most one live request, cancelling the
 * previous one on each loadRelated call. It remembers, per bookId, when a network response last
 * parsed successfully, and within 30 minutes of that time it requests with CACHE_ELSE_NET instead
 * of CACHE_THEN_NET. Network results are posted to the main thread, while a cached body is checked
 * more strictly and handed to the listener directly from the cache callback.
 */
package com.dj.cihuai.related;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联听书加载
 */
public class RelatedTingLoader {

    private static final String RELATE_URL = URL.URL_BASE_PHP + "/zybk/api/book/relateTing";

    private static RelatedTingLoader instance;

    private HttpChannel requestChannel;
    private HttpChannel secondaryChannel;
    /**
     * Network callbacks are posted through this handler so that listeners run on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps bookId to the time in milliseconds of the last network response that produced a bean;
     * created on the first loadRelated call.
     */
    private ArrayMap<String, Long> lastFetchTimes;

    public interface RelatedListener {
        void onRelatedLoaded(BookBrowserAudioBean audioBean);

        void onFail();
    }

    private RelatedTingLoader() {
    }

    public static RelatedTingLoader getInstance() {
        if (instance == null) {
            instance = new RelatedTingLoader();
        }
        return instance;
    }

    /**
     * 加载关联听书
     *
     * @param bookId 书籍ID
     */
    public void loadRelated(final String bookId, final RelatedListener listener) {
        // An empty id or "0" returns without any listener callback.
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId)) return;
        if (requestChannel != null) {
            requestChannel.cancel();
        }
        int cacheMode = HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType();
        // On the first call the map is created empty, so the default CACHE_THEN_NET mode is kept.
        if (lastFetchTimes == null) {
            lastFetchTimes = new ArrayMap<>();
        } else {
            if (lastFetchTimes.containsKey(bookId)) {
                long curTime = System.currentTimeMillis();
                // Example: a successful fetch at time T and another call 10 minutes later gives
                // 600000 ms, below 1800000, so CACHE_ELSE_NET is chosen; 31 minutes later the
                // default mode stays.
                if (curTime - lastFetchTimes.get(bookId) < 1000 * 60 * 30) { // interval < 30 min
                    cacheMode = HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType();
                }
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("act", "ting");
        map.put("usr", Account.getInstance().getUserName());
        map.put("timestamp", "" + System.currentTimeMillis());
        // addSignatureHash receives the map after act, usr and timestamp are put, so those entries
        // are present when it runs.
        BaseAccountHandler.addSignatureHash(map);
        String url = RELATE_URL + "?bookId=" + bookId + "&" + Util.getUrledParamStr(map, "usr");
        url = URL.appendURLParam(url);
        requestChannel = new HttpChannel();
        requestChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // With a null listener, network results are dropped without parsing.
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case 5: // success
                        final String response = (String) msg;
                        try {
                            JSONObject object = new JSONObject(response);
                            // The envelope is read with org.json, and only the body string is
                            // mapped to BookBrowserAudioBean; a code other than 0, or a missing
                            // code read as -1, reports onFail.
                            if (object.optInt("code", -1) == 0) {
                                final BookBrowserAudioBean bean = JSON.parseObject(object.optString("body"), BookBrowserAudioBean.class);
                                // A code of 0 with a null bean posts no callback and leaves the
                                // fetch time unchanged.
                                if (bean != null) {
                                    // Only a parsed network result records the fetch time that
                                    // later selects CACHE_ELSE_NET.
                                    lastFetchTimes.put(bookId, System.currentTimeMillis());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onRelatedLoaded(bean);
                                        }
                                    });
                                }
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFail();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                        break;
                    case 0: // error
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail();
                            }
                        });
                        break;
                }
            }
        });
        // Returning true accepts the cached response and returning false rejects it; the cache is
        // accepted only when code is 0 and the bean has a numeric bookId above 0 and a non-empty
        // bookName.
        requestChannel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
            @Override
            public boolean isCacheAvailable(String cache) {
                try {
                    JSONObject object = new JSONObject(cache);
                    if (object.optInt("code", -1) == 0) {
                        final BookBrowserAudioBean bean = JSON.parseObject(object.optString("body"), BookBrowserAudioBean.class);
                        // A non-numeric bookId throws NumberFormatException, which is caught so
                        // the cache is rejected. Unlike network results, onRelatedLoaded is called
                        // here directly rather than posted, and no fetch time is recorded.
                        if (bean != null && !TextUtils.isEmpty(bean.bookId) && Integer.valueOf(bean.bookId) > 0
                                && !STR.isEmpty(bean.bookName)) {
                            if (listener != null) {
                                listener.onRelatedLoaded(bean);
                            }
                            return true;
                        }
                    }
                } catch (JSONException ignored) {
                } catch (NumberFormatException ignored) {
                }
                return false;
            }
        });
        requestChannel.getUrlString(url, cacheMode, 1);
    }


}
