/*
 * Requests book-related recommendation data over HTTP and turns the JSON replies into beans handed
 * to caller callbacks. fetchRelationInfo sends the user name and book id, and on a reply with code
 * 0 and a body builds an OtherInfo plus a RecommendBean whose books come from parseRecommendItems;
 * other codes go to onFail with the server message. fetchVoiceRecommended uses the requesting flag
 * so each instance has at most one such request in flight, and maps its reply into
 * VoiceRecommended with PluginRely.jsonToObject. Both methods return at once and report only
 * through their listener.
 */
package com.dj.cihuai.playerpatch;

import android.text.TextUtils;

import com.dj.cihuai.callback.VoiceRecommendedCallback;
import com.dj.cihuai.callback.RelationInfoCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage.OtherInfo;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage.RecommendBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage.RecommendItemBean;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听书推荐数据拉取工具
 */
public class TtsRecommendFetcher {


    public static final String TTS_TYPE = "tts";
    public static final String BOOKSHELF_TYPE = "bookshelf";

    public static final String TTS_DETAIL_TYPE = "tts_detail";
    public static final String HUMAN_VOICE_TYPE = "human_voice";

    public static final String HUMAN_VOICE_DETAIL_TYPE = "human_voice_detail";

    public static final String TYPE_FIRST = "1";

    public static final String TYPE_SECOND = "2";

    private static final String TAG_FETCHER = "TTS_fetcher";

    /**
     * Set when fetchVoiceRecommended starts a request and cleared by its listener on a fail (-1,
     * 0) or success (5) event; while set, further calls return without sending anything or calling
     * the callback. fetchRelationInfo never reads it.
     */
    private boolean requesting = false;

    /**
     * Non-object elements are skipped, so the result can be shorter than the array, and an empty
     * array gives an empty list. A missing "id" becomes "0" because optInt defaults to 0, and
     * missing strings become "". For example [{"id":12,"name":"b"}, "x"] yields one bean with id
     * "12", name "b" and empty cover and url.
     */
    private List<RecommendItemBean> parseRecommendItems(JSONArray array){
        List<RecommendItemBean> result = new ArrayList<>();
        int len = array.length();
        for(int i = 0; i<len; i++){
            JSONObject object = array.optJSONObject(i);
            if(object == null){
                continue;
            }
            RecommendItemBean bean = new RecommendItemBean();
            bean.id = String.valueOf(object.optInt("id"));
            bean.cover = object.optString("pic");
            bean.name = object.optString("name");
            bean.url = object.optString("url");
            result.add(bean);
        }
        return result;
    }

    /**
     * A null or empty bookId returns without a request and without calling the callback.
     */
    public void fetchRelationInfo(String bookId, final RelationInfoCallback<RecommendBean, OtherInfo> callback) {
        if (TextUtils.isEmpty(bookId)) return;
        Map<String, String> params = new HashMap();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bid", bookId);
        BaseAccountHandler.addSignatureHash(params);
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object instance, Object... param) {
                // -1、0：请求失败；5：请求成功
                switch (what){
                    case -1:
                    case 0:
                        if(callback != null){
                            callback.onFail(-1, null);
                        }
                        break;
                    case 5:
                        // A success event whose payload is not a String is reported as a failure
                        // with code -1.
                        if(!(instance instanceof String)){
                            if(callback != null){
                                callback.onFail(-1, null);
                            }
                            break;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject((String) instance);
                            // A reply with no "code" field reads as 0 and takes the success path.
                            int code = jsonObject.optInt("code");
                            if(code == 0){
                                JSONObject body = jsonObject.optJSONObject("body");
                                if(body != null){
                                    OtherInfo otherInfo = new OtherInfo();
                                    otherInfo.listenBookId = body.optInt("listenBookId");
                                    otherInfo.listenBookUrl = body.optString("listenBookUrl");

                                    RecommendBean recommendBean = new RecommendBean();
                                    recommendBean.title = "相似书籍";
                                    JSONArray similar = body.optJSONArray("similar");
                                    // When "similar" is absent or empty, books is left unassigned,
                                    // so the callback still gets a bean with only the title set.
                                    if(similar != null && similar.length() > 0){
                                        recommendBean.books =  parseRecommendItems(similar);
                                    }

                                    if(callback != null){
                                        callback.onSuccess(recommendBean, otherInfo);
                                    }
                                }
                            }else{
                                // The server's own code is passed through, with msg as "" if the
                                // field is absent.
                                String msg = jsonObject.optString("msg");
                                if(callback != null){
                                    callback.onFail(code, msg);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON is only logged; neither onSuccess nor onFail runs.
                            LOG.e(e);
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_TTS_GET_RELATION_INFO + Util.getUrledParamStr(params)), httpListener, null);

    }

    /**
     * page is sent only when above 0; position, bookId and readType are passed through unchecked.
     */
    public void fetchVoiceRecommended(String bookId, String position, String readType, int page, final VoiceRecommendedCallback<VoiceRecommended> callback){
        if(requesting){
            return;
        }
        requesting = true;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object instance, Object... param) {
                // -1、0：请求失败；5：请求成功
                switch (what){
                    case -1:
                    case 0:
                        if(callback != null){
                            callback.onFail(-1, null);
                        }
                        requesting = false;
                        break;
                    case 5:

                        try {
                            // Building a JSONObject here throws for non-JSON text, which lands in
                            // the catch before onSuccess is reached.
                            LOG.D("TTS_Voice_Ad", "【听书算法推荐】请求结果 " + new JSONObject((String) instance));
                            VoiceRecommended voiceRecommended = PluginRely.jsonToObject((String) instance, VoiceRecommended.class);
                            LOG.D("TTS_Voice_Ad", "【听书算法推荐】请求结果 " + Arrays.toString(voiceRecommended.getBooks().toArray()));
                            callback.onSuccess(voiceRecommended);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached whether parsing succeeded or threw, so a finished success event
                        // always frees the instance for the next call.
                        requesting = false;
                        break;

                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("position", position);
        params.put("book_id", bookId);
        params.put("read_type", readType);
        if(page > 0){
            params.put("page", String.valueOf(page));
        }
        // A fresh millisecond timestamp makes each call's query differ from the last.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        BaseAccountHandler.addSignatureHash(params);
        try{
            // Added after addSignatureHash, and the long version is cast to int; if the lookup
            // throws, the parameter is left out and the request is still sent.
            int pluginVersion = (int) PluginManager.getPluginVersion("pluginwebdiff_djbookstore");
            params.put("pluginVersion", String.valueOf(pluginVersion));
        }catch (Exception e){

        }
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_VOICE_RECOMMENDED + Util.getUrledParamStr(params)), listener, null);
    }
}
