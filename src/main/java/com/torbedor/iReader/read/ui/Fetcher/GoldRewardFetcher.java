/*
 * fetchReward builds a query from the user, the sign parameters, the setting id, the position, the
 * again flag and a positive ecpm. It sends the query by HttpChannel and turns the answer into a
 * VideoReportResponseBean or an onLoadFail code. The four other public methods pass ecpm 0, so
 * they send the same request without ecpm.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a watched reward video to the server (rewardVideoReport) and hands back the gold it
 * granted. The server decides; a failed or refused report gives onLoadFail.
 */
public class GoldRewardFetcher {

    public interface GoldRewardCallback {
        void onSuccess(VideoReportResponseBean bean);

        void onLoadFail(int code, String msg);
    }

    /**
     * @param settingId video setting id of the reward
     * @param position  where the video was offered (e.g. "VIDEO_RED_PKG")
     * @param again     this is the second reward of the same video
     * @param ecpm      price of the shown ad (0 when not known)
     */
    public void fetchReward(String settingId, String position, boolean again, float ecpm, final GoldRewardCallback callback) {
        // A value of -1 is taken as no network: the callback gets code -1 and no request is sent.
        if (PluginRely.getNetTypeImmediately() == -1) {
            if (callback != null) {
                callback.onLoadFail(-1, "网络不可用，上报失败");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(map);
        // A null id or position is sent as an empty string.
        map.put("id", settingId == null ? "" : settingId);
        map.put("position", position == null ? "" : position);
        map.put("again", again ? "1" : "0");
        // ecpm is left out when it is 0 or negative, as from the four-argument overloads.
        if (ecpm > 0) {
            map.put("ecpm", String.valueOf(ecpm));
        }
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_REWARD_VIDEO_REPORT + Util.getSortedParamStr(map));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int resultCode, Object data) {
                // Without a callback the answer is dropped, but the report is still sent.
                if (callback == null) {
                    return;
                }
                // Event 0 is handled as a channel failure and event 5 as the response body; other
                // events are ignored.
                if (resultCode == 0) {
                    callback.onLoadFail(-1, data != null ? String.valueOf(data) : "");
                } else if (resultCode == 5) {
                    String result = String.valueOf(data);
                    try {
                        // Empty text parses as {} and fails with code -1. If data is null,
                        // String.valueOf gives "null", which does not parse and reaches the catch.
                        JSONObject json = new JSONObject(TextUtils.isEmpty(result) ? "{}" : result);
                        int code = json.optInt("code", -1);
                        if (code == 0) {
                            VideoReportResponseBean bean = new VideoReportResponseBean();
                            JSONObject body = json.optJSONObject("body");
                            // Only goldNum is filled; a code-0 answer without a body succeeds with
                            // 0 gold.
                            bean.goldNum = body == null ? 0 : body.optInt("goldNum");
                            callback.onSuccess(bean);
                        } else {
                            // Any nonzero code is passed on with the server's msg, or with an
                            // empty string when msg is absent.
                            callback.onLoadFail(code, json.optString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onLoadFail(-1, e.getMessage());
                    }
                }
            }
        });
        channel.getUrlString(url);
    }

    public void fetchReward(String settingId, String position, boolean again, GoldRewardCallback callback) {
        fetchReward(settingId, position, again, 0, callback);
    }

    public void reportVideoReward(String settingId, String position, boolean again, GoldRewardCallback callback) {
        fetchReward(settingId, position, again, 0, callback);
    }

    public void requestReward(String settingId, String position, boolean again, GoldRewardCallback callback) {
        fetchReward(settingId, position, again, 0, callback);
    }

    public void requestVideoReward(String settingId, String position, boolean again, GoldRewardCallback callback) {
        fetchReward(settingId, position, again, 0, callback);
    }
}
