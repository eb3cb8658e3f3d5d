/*
 * Sends the bookstore channel request and converts channel lists between server JSON, Channel
 * objects and stored JSON text. requestChannelData only sends; the caller's listener gets the raw
 * events and can pass the response text to parseChannelData. That method keeps the channels array
 * as text in a ChannelData stamped with the current time. parseChannels and toJson turn such text
 * into Channel objects and back, using a start index to number or to select entries by position.
 */
package com.dj.cihuai.channel;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Bookstore channels: the request to the app server and the json form of the list
 * ({"code":0,"body":{"selectedKey":..,"channels":[{"id","name","url","type"}]}}).
 */
public class ChannelHelper {

    private static final String TAG = "ChannelHelper";
    /** 书城频道列表 */
    public static final String URL_CHANNEL_LIST = URL.URL_BASE_PHP + "/zyapi/bookstore/channel?";

    private static final ChannelHelper INSTANCE = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    private ChannelHelper() {
    }

    /**
     * 请求频道列表，结果（事件 0 失败，5 响应文本）交给 listener
     *
     * @param extraParams 追加到请求的参数，例如 "&categories=1"
     */
    public void requestChannelData(OnHttpEventListener listener, String extraParams) {
        // The list URL already ends in '?', so extraParams is appended raw with no separator
        // added.
        String url = URL_CHANNEL_LIST + (extraParams == null ? "" : extraParams);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * 解析服务器的响应，不是成功的响应时为 null
     */
    public ChannelData parseChannelData(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // The code defaults to -1, so a response without "code" counts as failed.
            if (root.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = root.optJSONObject("body");
            if (body == null) {
                return null;
            }
            JSONArray channels = body.optJSONArray("channels");
            if (channels == null) {
                return null;
            }
            ChannelData data = new ChannelData();
            // The array is kept as JSON text, not parsed; parseChannels can turn it into Channel
            // objects.
            data.channels = channels.toString();
            data.selectedKey = body.optString("selectedKey", "");
            // The stamp is the device clock at parse time, not a server time.
            data.updateTime = System.currentTimeMillis();
            return data;
        } catch (JSONException e) {
            LOG.E(TAG, "parseChannelData: " + e.getMessage());
            return null;
        }
    }

    /**
     * 频道列表 json 转成频道，位置从 startIndex 开始编号
     */
    public static ArrayList<Channel> parseChannels(String json, int startIndex) {
        ArrayList<Channel> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                Channel channel = new Channel();
                channel.id = o.optString("id", "");
                channel.name = o.optString("name", "");
                channel.url = o.optString("url", "");
                channel.type = o.optString("type", "channel");
                channel.isNative = o.optBoolean("isNative", false);
                // sortIndex counts the channels already kept, so skipped entries leave no gap:
                // with startIndex 2 and entries A, an unnamed one, then B, A gets 2 and B gets 3.
                channel.sortIndex = startIndex + list.size();
                // An entry without a name is dropped after its index is set, which is why the
                // index uses list.size() and not i.
                if (TextUtils.isEmpty(channel.name)) {
                    continue;
                }
                // With no url but an id, a channel-index URL is built from the id; with neither,
                // url stays "".
                if (TextUtils.isEmpty(channel.url) && !TextUtils.isEmpty(channel.id)) {
                    channel.url = URL.URL_BASE_PHP + "/zybk/channel/index?key=" + channel.id;
                }
                list.add(channel);
            }
        } catch (JSONException e) {
            LOG.E(TAG, "parseChannels: " + e.getMessage());
        }
        return list;
    }

    /**
     * 频道转成 json 数组文本，从 startIndex 起的频道
     */
    public static String toJson(ArrayList<Channel> channels, int startIndex) {
        JSONArray array = new JSONArray();
        if (channels != null) {
            // Here startIndex selects channels rather than numbering them; a negative value is
            // clamped to 0 and a value past the end gives "[]".
            for (int i = Math.max(0, startIndex); i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel == null) {
                    continue;
                }
                // sortIndex is not written; parseChannels rebuilds it from position.
                JSONObject o = new JSONObject();
                try {
                    o.put("id", channel.id);
                    o.put("name", channel.name);
                    o.put("url", channel.url);
                    o.put("type", channel.type);
                    // org.json's put drops the key when the value is null, so a null field is left
                    // out of the object.
                    o.put("isNative", channel.isNative);
                } catch (JSONException e) {
                    continue;
                }
                array.put(o);
            }
        }
        return array.toString();
    }
}
