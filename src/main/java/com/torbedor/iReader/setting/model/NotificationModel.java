/*
 * Talks to two server endpoints through HttpChannel. requestNotificationStatus fetches the
 * per-type switches, and parseStatus turns the reply into NotificationStatusBean objects.
 * submitNotificationStatus turns beans into a JSON body, and isSuccess reads the reply code. Both
 * methods report through callbacks as onSuccess or onFail, and a null callback is allowed.
 */
package com.torbedor.iReader.setting.model;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知开关：从服务端读取各类通知的状态，或提交改动。
 * 回复为 {"code":0,"body":[{"type":..,"status":..}]}；code 非 0 视为失败。
 */
public class NotificationModel {

    public static final String URL_NOTIFICATION_STATUS = URL.URL_BASE_PHP + "/zyapi/user/notification/status";
    public static final String URL_NOTIFICATION_UPDATE = URL.URL_BASE_PHP + "/zyapi/user/notification/update";

    public interface StatusCallback {
        void onSuccess(List<NotificationStatusBean> statusList);

        void onFail();
    }

    public interface ActionCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Only events 0 and 5 reach the callback; a reply with code 0 but no entries still yields
     * onSuccess with an empty list.
     */
    public void requestNotificationStatus(final StatusCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object data) {
                // event 0 reports an error, event 5 delivers the response text
                if (event == 0) {
                    if (callback != null) {
                        callback.onFail();
                    }
                } else if (event == 5) {
                    List<NotificationStatusBean> list = parseStatus((String) data);
                    if (callback == null) {
                        return;
                    }
                    if (list == null) {
                        callback.onFail();
                    } else {
                        callback.onSuccess(list);
                    }
                }
            }
        });
        // Sent with the URL alone; the submit path also passes a body.
        channel.getUrlString(URL.appendURLParam(URL_NOTIFICATION_STATUS));
    }

    /**
     * Example: one bean with type read and status 1 becomes {"list":[{"type":"read","status":1}]}.
     * Any exception while building the body or setting up the request, including one from a null
     * list, is logged and reported through onFail on the calling thread.
     */
    public void submitNotificationStatus(List<NotificationStatusBean> statusList, final ActionCallback callback) {
        try {
            JSONArray array = new JSONArray();
            for (NotificationStatusBean bean : statusList) {
                JSONObject obj = new JSONObject();
                obj.put("type", bean.type);
                obj.put("status", bean.status);
                array.put(obj);
            }
            JSONObject body = new JSONObject();
            body.put("list", array);
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object data) {
                    // With no callback the reply is dropped unread here, while the status request
                    // still parses it first.
                    if (callback == null) {
                        return;
                    }
                    if (event == 0) {
                        callback.onFail();
                    } else if (event == 5) {
                        if (isSuccess((String) data)) {
                            callback.onSuccess();
                        } else {
                            callback.onFail();
                        }
                    }
                }
            });
            channel.getUrlString(URL.appendURLParam(URL_NOTIFICATION_UPDATE), body.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * A missing code defaults to -1 and unparseable text is caught, so only an explicit code 0
     * counts: {"code":0} is true, while {"code":3} or plain text is false.
     */
    private static boolean isSuccess(String text) {
        try {
            return new JSONObject(text).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** 解析失败或 code 非 0 时返回 null */
    private static List<NotificationStatusBean> parseStatus(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            List<NotificationStatusBean> list = new ArrayList<>();
            // A missing or non-array body gives an empty list rather than null.
            JSONArray array = json.optJSONArray("body");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Non-object entries are skipped, and missing fields fall back to an empty type
                // and status 0; for example [{"type":"sign","status":1},5] yields one bean.
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    list.add(new NotificationStatusBean(obj.optString("type"), obj.optInt("status")));
                }
            }
            return list;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
