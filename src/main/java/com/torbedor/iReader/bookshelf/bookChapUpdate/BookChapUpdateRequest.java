/*
 * Sends the two update-reminder requests and routes their responses. requestBookUpdates fetches
 * the current user's updated books, turns the JSON body into BookChapUpdate objects and hands them
 * to the BookChapUpdateManager singleton. updateSubscribeState sends a subscription change for one
 * book and reports the server's code to the StatusCallback. Both build the URL the same way:
 * request parameters go into a map, sign parameters are added, the map is appended as a query
 * string, and common parameters are appended again.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookChapUpdateRequest {

    private static final String TAG = "阅读更新提醒";
    /**
     * Read only when the response arrives, so a callback set after updateSubscribeState is called
     * is still used if it is set before the reply.
     */
    private StatusCallback callback;

    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_3 = "3";

    public BookChapUpdateRequest() {
    }

    /**
     * 请求订阅更新书籍
     */
    public void requestBookUpdates() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                switch (eventId) {
                    // Network errors are only logged, and the manager's list is left as it was.
                    case 0: { // 请求出错
                        LOG.I(TAG, "请求结果:HTTP_EVENT_ON_ERROR");
                        break;
                    }
                    case 5: { // 请求返回结果
                        // Any exception while parsing is swallowed; since it is thrown before
                        // handleServerList is reached, the existing list stays.
                        try {
                            LOG.I(TAG, "请求结果:" + obj);
                            JSONObject object = new JSONObject(obj + "");
                            int int_code = object.optInt("code", -1);
                            // A non-zero or missing code (which defaults to -1) leaves the manager
                            // untouched.
                            if (int_code == 0) {
                                final List<BookChapUpdate> list = new ArrayList<>();
                                final JSONArray array = object.optJSONArray("body");
                                // A missing or empty body counts as no updates, and
                                // handleServerList(null) clears the list.
                                if (array != null && array.length() > 0) {
                                    for (int index = 0; index < array.length(); index++) {
                                        list.add(JSON.parseObject(array.optJSONObject(index).toString(), BookChapUpdate.class));
                                    }
                                    BookChapUpdateManager.getInstance().handleServerList(list);
                                } else {
                                    BookChapUpdateManager.getInstance().handleServerList(null);
                                }
                            }
                        } catch (Exception e) {}
                        break;
                    }
                    default: break;
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        // appendURLParam runs on the base URL first. The map is serialized and joined with "&"
        // only after addSignParam has seen it, and then appendURLParam runs again on the full URL.
        String bookUpdateUrl = PluginRely.appendURLParam(URL.URL_BOOK_UPDATE_REMIND);
        // 添加签名参数
        PluginRely.addSignParam(bookUpdateUrl, map);
        bookUpdateUrl = bookUpdateUrl + "&" + Util.getUrledParamStr(map, "");
        bookUpdateUrl = PluginRely.appendURLParam(bookUpdateUrl);
        LOG.I(TAG, "请求更新:" + bookUpdateUrl);
        channel.getUrlString(bookUpdateUrl);
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * 修改订阅状态
     */
    public void updateSubscribeState(String statusCode, String bookId) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                switch (eventId) {
                    case 0: { // 请求出错
                        // Network errors call neither onFail nor onSucess.
                        LOG.I(TAG, "请求结果:HTTP_EVENT_ON_ERROR");
                        break;
                    }
                    case 5: { // 请求返回结果
                        // A reply that is not valid JSON is swallowed, and no callback fires.
                        try {
                            LOG.I(TAG, "修改状态请求结果:" + obj.toString());
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            // optInt without a default returns 0 when "code" is absent, so a reply
                            // with no code counts as success and calls onSucess.
                            if (jsonObject.optInt("code") == 0) {
                                if (callback != null) callback.onSucess();
                            } else {
                                if (callback != null) callback.onFail();
                            }
                        } catch (JSONException ignored) {}
                        break;
                    }
                    default: break;
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        String subscribeUrl = PluginRely.appendURLParam(URL.URL_BOOK_UPDATE_SUBSCRIBE);
        // type and book_id go into the map before addSignParam, so that call sees every request
        // parameter.
        map.put("type", statusCode);
        map.put("book_id", bookId);
        // 添加签名参数
        PluginRely.addSignParam(subscribeUrl, map);
        subscribeUrl = subscribeUrl + "&" + Util.getUrledParamStr(map, "");
        subscribeUrl = PluginRely.appendURLParam(subscribeUrl);
        LOG.I(TAG, "修改状态:" + subscribeUrl);
        channel.getUrlString(subscribeUrl);
    }

    public interface StatusCallback {
        void onFail();

        void onSucess();
    }
}
