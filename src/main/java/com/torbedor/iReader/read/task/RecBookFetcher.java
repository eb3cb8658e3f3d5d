/*
 * Requests recommended books for a position, optionally tied to a book id, and passes the parsed
 * JSON response or a failure to a TaskFetchCallback. A requesting flag allows one request per
 * instance at a time: it is set before the call and cleared when the failure or response event
 * arrives.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginRely.IPluginHttpListener;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecBookFetcher
{
    /**
     * True from the start of a request until event 0 or 5 arrives; fetch calls made in the
     * meantime are dropped without notifying their callback.
     */
    private boolean requesting;

    public void fetch(String position, final TaskFetchCallback callback, String writingDetailBid)
    {
        // An empty or null position returns at once, and the callback is never called.
        if (TextUtils.isEmpty(position))
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("RecBook_fetcher", "RecBookFetcher:\u8bf7\u6c42\u7684position\u4f4d\u7a7a\uff0c\u53c2\u6570\u5f02\u5e38\uff0c\u76f4\u63a5\u8fd4\u56de");
            }
            return;
        }

        if (requesting)
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("RecBook_fetcher", "RecBookFetcher:\u6b63\u5728\u8bf7\u6c42\uff0c\u6240\u4ee5\u76f4\u63a5\u8fd4\u56de");
            }
            return;
        }

        requesting = true;
        IPluginHttpListener callback_imp = new IPluginHttpListener()
        {

            // Only event 0 (failure) and event 5 (response) are handled; any other event code is
            // ignored.
            @Override
            public <T> void onHttpEvent(int event, Object msg, Object... Params)
            {
                switch (event)
                {
                    // request failed
                    case 0:
                    {
                        // Cleared before notifying, so a callback may start a new fetch straight
                        // away.
                        requesting = false;
                        if (callback != null)
                        {
                            callback.onFail();
                        }
                        break;
                    }
                    // response received
                    case 5:
                    {
                        requesting = false;
                        String result = String.valueOf(msg);
                        try
                        {
                            JSONObject obj = new JSONObject(result);

                            if (callback != null)
                            {
                                // onSuccess runs inside the try, so an exception it throws is
                                // caught and followed by onFail for the same response.
                                callback.onSuccess(obj);
                            }
                        }
                        catch (Exception e)
                        {
                            if (PluginRely.isDebuggable())
                            {
                                LOG.D("RecBook_fetcher", "OpenBookTaskFetcher:\u89e3\u6790\u5f02\u5e38--" + e.getMessage());
                            }
                            if (callback != null)
                            {
                                callback.onFail();
                            }
                        }
                        break;
                    }
                }
            }
        };

        // usr and position are always sent, while bookId is added only for a non-empty
        // writingDetailBid; for example, position "a" with bid "" gives two entries.
        Map<String, String> cookieMap = new HashMap<>();
        String userName = PluginRely.getUserName();
        cookieMap.put("usr", userName);
        cookieMap.put("position", position);
        if (!TextUtils.isEmpty(writingDetailBid))
        {
            cookieMap.put("bookId", writingDetailBid);
        }
        String paramStr = QueryStringBuilder.buildQuery(cookieMap, "usr");

        String url = URL.URL_RECOMMEND_BOOKS + paramStr;
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(true, url, callback_imp, null);
        if (PluginRely.isDebuggable())
        {
            LOG.D("RecBook_fetcher", "RecBookFetcher:requestUrl = " + url);
        }
    }
}
