/*
 * Fetches a sound-config record for one id and type over HTTP and reports it to a ResultListener.
 * One lazily built HttpChannel is reused, and a loading flag drops new requests until notifyResult
 * clears it on the UI thread. A reply succeeds only when it is non-empty JSON with code 0 and a
 * body object. The body's four numeric fields fill a SoundConfigBean, and the other parsed
 * outcomes report onFailure.
 */
package com.dj.cihuai.playerpatch;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SoundConfigFetcher {

    public static final String BOOK_TYPE = "book";
    public static final String TING_TYPE = "ting";
    private ResultListener listener;
    private HttpChannel httpChannel;
    private boolean loading;

    public SoundConfigFetcher(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * loading is cleared on the UI thread just before the callback, so a listener may start the
     * next fetch from inside onSuccess2 or onFailure.
     */
    private void notifyResult(final boolean success, final SoundConfigBean bean) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (success) {
                    if (listener != null) {
                        listener.onSuccess2(bean);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    public void fetchSoundConfig(String id, String type) {
        if (loading) {
            return;
        }
        // The offline path fails at once on the caller's thread and never sets loading, so a later
        // call can retry.
        if (NetUtil.isNetInvalid()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        loading = true;

        if (httpChannel == null) {
            httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel mmHttpChannel, int Event, Object Arg1) {
                    // Event 0 is handled as failure and event 5 as a delivered body; other event
                    // codes fall through and report nothing.
                    switch (Event) {
                        case 0:
                            notifyResult(false, null);
                            break;
                        case 5:
                            try {
                                String content = (String) Arg1;
                                if (TextUtils.isEmpty(content)) {
                                    notifyResult(false, null);
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(content);
                                // optInt yields 0 when code is absent, so a reply without a code
                                // field passes this check.
                                int code = jsonObject.optInt("code");
                                if (code != 0) {
                                    notifyResult(false, null);
                                    return;
                                }
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body == null) {
                                    notifyResult(false, null);
                                    return;
                                }
                                SoundConfigBean bean = new SoundConfigBean();
                                // Missing fields default to 0 through optLong and optInt, so a
                                // body of {} still counts as success with all values zero.
                                bean.setReadTime(body.optLong("readTime"));
                                bean.setListenTime(body.optLong("listenTime"));
                                bean.setTtsTime(body.optLong("ttsTime"));
                                bean.setTodayCoin(body.optInt("todayCoin"));
                                notifyResult(true, bean);
                            } catch (Exception e) {
                                notifyResult(false, null);
                            }
                            break;
                    }
                }
            });
        }

        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("id", String.valueOf(id));
        // type is put after the signature hash call, so it is not among the params that call sees.
        BaseAccountHandler.addSignatureHash(params);
        params.put("type", type);

        String url = URL.URL_GET_SOUND_CONFIG + Util.getSortedParamStr(params);
        url = PluginRely.appendURLParamAndBoxId(url);
        httpChannel.getUrlString(url);
    }


    /**
     * Results of network replies arrive on the UI thread through notifyResult; only the offline
     * failure in fetchSoundConfig is delivered directly on the calling thread.
     */
    public interface ResultListener {

        void onSuccess2(SoundConfigBean bean);

        void onFailure();
    }

}
