/*
 * Keeps one shared instance that requests the day's reading-challenge data over HTTP, parses the
 * JSON body into a TimeChallengeBean and stores it in the public challengeInfo field, which
 * getChallengeInfo returns. fetchChallenge uses the requesting flag to ignore triggers while a
 * request is in flight, and the handled response paths clear that flag again. Callers learn the
 * outcome through ChallengeCallback, which is posted to the UI thread. A failure also drops any
 * bean stored earlier.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChallengeInfoFetcher {
    /**
     * Last parsed challenge data. Each successful response replaces it and notifyFail sets it to
     * null, so it stays null until the first success.
     */
    public TimeChallengeBean challengeInfo;
    /**
     * Created eagerly, so getInstance always returns this same object and every caller shares
     * challengeInfo and the requesting flag.
     */
    private static final ChallengeInfoFetcher instance = new ChallengeInfoFetcher();
    /**
     * Set while a request is running. A fetch triggered meanwhile returns without sending anything
     * and without any callback.
     */
    private boolean requesting;

    public static ChallengeInfoFetcher getInstance() {
        return instance;
    }

    /**
     * Clears the in-flight flag before posting, so a new fetch can start even before onSuccess
     * runs on the UI thread. A null callback still resets the flag.
     */
    private void notifySuccess(final ChallengeCallback callback) {
        requesting = false;
        if (callback == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Unlike notifySuccess, this also nulls challengeInfo, so getChallengeInfo returns null after
     * any failure.
     */
    private void notifyFail(final ChallengeCallback callback) {
        requesting = false;
        challengeInfo = null;
        if (callback == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        });
    }

    public void fetchChallenge(final ChallengeCallback callback) {
        // A net type of -1 is reported as a failure right away. This runs before the
        // duplicate-request check.
        if (Device.getNetType() == -1) {
            LOG.D("TimeChallengeView", "挑战赛接口请求无网络");
            notifyFail(callback);
            return;
        }
        if (requesting) {
            LOG.D("TimeChallengeView", "挑战赛接口已经在请求，本次触发无效");
            return;
        }
        requesting = true;
        PluginRely.IPluginHttpListener iPlugHttpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {
                LOG.D("TimeChallengeView", "挑战赛接口请求返回：" +
                        msg);
                switch (what) {
                    // Event 0 counts as a failed request. Event 5 carries the response text in
                    // msg.
                    case 0:
                        notifyFail(callback);
                        break;
                    case 5:
                        try {
                            JSONObject json = new JSONObject(msg.toString());
                            final int code = json.optInt("code");
                            // Cleared here as well as in the notify methods, so every event-5
                            // response frees the flag once its text parses, whatever follows.
                            requesting = false;
                            if (code != 0) {
                                notifyFail(callback);
                                return;
                            }

                            JSONObject body = json.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            // Missing fields fall back to -1 or an empty string. tomorrow_time has
                            // no explicit default, so optLong gives 0 when it is absent.
                            int statusToday = body.optInt("status_today", -1);
                            String prizePoolToday = body.optString("prize_pool_today", "");
                            int readingTarget = body.optInt("reading_target", -1);
                            int maxRatio = body.optInt("max_ratio", -1);
                            String actUrl = body.optString("act_url", "");
                            long tomorrowTime = body.optLong("tomorrow_time");
                            challengeInfo = new TimeChallengeBean();
                            challengeInfo.setActUrl(actUrl);
                            challengeInfo.setChallengeStatus(statusToday);
                            challengeInfo.setTargetTime(readingTarget);
                            challengeInfo.setGoldNum(prizePoolToday);
                            challengeInfo.setMultipleFactor(maxRatio);
                            challengeInfo.setToday24(tomorrowTime);

                            notifySuccess(callback);
                        } catch (Exception e) {
                            LOG.e(e);
                            notifyFail(callback);
                        }
                        break;
                }
            }
        };
        // The query string is built from the map only after signUrlRequest has been given the URL
        // and the map.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        String url = PluginRely.appendURLParam(URL.URL_GET_CHALLENGE_INFO);
        BaseAccountHandler.signUrlRequest(url, map);
        PluginRely.getUrlString(false, url + "&" + Util.getUrledParamStr(map,
                "usr"), iPlugHttpListener, null);
    }

    public TimeChallengeBean getChallengeInfo() {
        return challengeInfo;
    }

    public interface ChallengeCallback {
        void onFail();
        void onSuccess();
    }
}
