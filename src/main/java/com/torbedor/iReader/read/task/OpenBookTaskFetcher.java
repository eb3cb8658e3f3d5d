/*
 * Requests the reading-page task configuration for one book and delivers its JSON body to a
 * TaskFetchCallback on the UI thread. fetchOpenBookTask joins the task types into a comma list,
 * builds a signed URL with user, book and read-depth parameters, and starts the HttpRequest
 * channel. That channel's event only posts to the current handler, where PluginRely.getUrlString
 * performs the actual fetch. The requesting flag blocks a second fetch until the first reply
 * reaches result code 0 or 5. An empty type list fails at once.
 */
package com.torbedor.iReader.read.task;

import com.dj.cihuai.event.HttpRequest;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入阅读界面时获取阅读任务
 */
public class OpenBookTaskFetcher
{

    public static final String TAG = "ReadTaskFetcher";

    /**
     * One channel per fetcher, and its listener is replaced on each fetch before execute is
     * called.
     */
    private HttpRequest httpChannel;

    private boolean requesting;

    public OpenBookTaskFetcher()
    {
        httpChannel = new HttpRequest();
    }

    /**
     * 获取 进入阅读页面的配置信息
     *
     * @param callback    回调
     * @param bookSource  书籍来源
     * @param bookId      书籍ID
     * @param requestType 请求的任务类型
     */
    public void fetchOpenBookTask(final TaskFetchCallback callback, String bookSource, int bookId, int... requestType)
    {
        // A call made during a request returns without calling back.
        if (requesting)
        {
            LOG.D(TAG, "OpenBookTaskFetcher:正在请求，所以直接返回");
            return;
        }
        // A null or empty requestType skips the request and calls onFail synchronously on the
        // caller's thread, leaving requesting unchanged.
        if (requestType != null && requestType.length > 0)
        {
            requesting = true;
            // Types are joined with commas and no trailing comma: requestType 1, 3, 7 gives
            // "1,3,7".
            StringBuilder type = new StringBuilder();
            for (int i = 0; i < requestType.length; i++)
            {
                type.append(requestType[i]);
                if (i < requestType.length - 1)
                {
                    type.append(",");
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("usr", PluginRely.getUserName()); // 用户名
            params.put("bookSource", bookSource); // 书籍来源
            params.put("bookId", String.valueOf(bookId)); // 书籍 id
            params.put("readDeepTime", String.valueOf(MineRely.getTodayReadDepth())); // 当日阅读深度
            final StringBuilder url = new StringBuilder();
            url.append(PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG));
            url.append("&task_type=");
            url.append(type.toString()); // 任务的类型，以","分隔
            url.append("&new_user_gifts=1");

            // Called with params before they are rendered into the query below, so any keys it
            // adds to the map appear in the URL.
            BaseAccountHandler.signUrlRequest(url.toString(), params);
            url.append("&");
            url.append(QueryStringBuilder.buildQuery(params, "usr"));
            LOG.D(TAG, "OpenBookTaskFetcher:fetchurl=" + url.toString());
            OnHttpEventListener listener = new OnHttpEventListener()
            {
                @Override
                public void onHttpEvent(AbsHttpChannel ch, int eventId, Object data)
                {
                    // The event's id and data are ignored, and any event posts the real request to
                    // the current handler.
                    APP.getCurrHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PluginRely.getUrlString(true, false, url.toString(), new PluginRely.IPluginHttpListener()
                            {
                                @Override
                                public <T> void onHttpEvent(int nResultcode, Object nIssucce, Object... pObject)
                                {
                                    switch (nResultcode)
                                    {
                                        // On transport failure the flag is cleared first, then
                                        // onFail is posted to the UI thread.
                                        case 0:
                                            requesting = false;
                                            LOG.D(TAG, "OpenBookTaskFetcher: HTTP_EVENT_ON_ERROR-- ");
                                            PluginRely.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (callback != null)
                                                    {
                                                        callback.onFail();
                                                    }
                                                }
                                            });
                                            return;
                                        case 5:
                                            requesting = false;

                                            String result = String.valueOf(nIssucce);
                                            final JSONObject jsonObject;
                                            try
                                            {

                                                jsonObject = new JSONObject(result);
                                                LOG.D(TAG, "OpenBookTaskFetcher: 请求结果-》" + jsonObject);
                                                // A missing code defaults to -1 and so counts as
                                                // failure.
                                                int code = jsonObject.optInt("code", -1);
                                                String msg = jsonObject.optString("msg");
                                                if (code == 0)
                                                {
                                                    // Success needs code 0 and a body that is a JSON
                                                    // object; a missing or non-object body falls through
                                                    // to onFail.
                                                    final JSONObject object = jsonObject.optJSONObject("body");
                                                    // body 有值才回调
                                                    if (object != null)
                                                    {
                                                        LOG.D(TAG, "listener : " + (callback != null));
                                                        PluginRely.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                if (callback != null)
                                                                {
                                                                    callback.onSuccess(object);
                                                                }
                                                            }
                                                        });
                                                        // Returning here skips the shared onFail below,
                                                        // which every other path out of result code 5
                                                        // reaches, including a parse error.
                                                        return;
                                                    }
                                                }
                                            } catch (JSONException e)
                                            {
                                                LOG.D(TAG, "OpenBookTaskFetcher:解析异常--" + e.getMessage());
                                            }
                                            PluginRely.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (callback != null)
                                                    {
                                                        callback.onFail();
                                                    }
                                                }
                                            });
                                    }
                                }
                            }, null);
                        }
                    });
                }
            };
            httpChannel.setEventListener(listener);
            // The listener set above runs on this channel's event and makes the request through
            // PluginRely.
            httpChannel.execute(null, false);
        } else
        {
            if (callback != null)
            {
                callback.onFail();
            }
            LOG.D(TAG, "OpenBookTaskFetcher:请求的type参数异常,回调失败");
        }
    }


}
