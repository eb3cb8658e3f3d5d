/*
 * Loads one section of the read-end list from a URL the caller supplies. The URL is extended with
 * the app's standard parameters and the installed version of a bookstore plugin. The response
 * envelope is read with org.json, and its body is mapped by fastjson into
 * ReadEndListData.SectionModule. The listener gets onSectionLoaded with the module, or
 * onSectionFail on event 0, a non-zero code, a null parse result or malformed JSON. No thread
 * switch happens here before the listener is called.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEndListFetcher {
    private static final String TAG = "ReadEndListFetcher";

    public interface SectionListener {
        void onSectionLoaded(ReadEndListData.SectionModule data);
        void onSectionFail();
    }

    /**
     * listener may be null. Every call on it is guarded, so a null listener just discards the
     * result.
     */
    public void fetchSection(String url, SectionListener listener){
        PluginRely.IPluginHttpListener  n = new PluginRely.IPluginHttpListener(){

            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objs) {
                switch (what) {
                    case 0:
                        if (listener != null) {
                            listener.onSectionFail();
                        }
                        break;
                    case 5:
                        String json = String.valueOf(msg);
                        try {
                            JSONObject obj = new JSONObject(json);
                            LOG.D(TAG, obj.toString());
                            // A missing code field reads as -1 and is treated as failure, just
                            // like an explicit non-zero code.
                            int code = obj.optInt("code", -1);
                            if (code != 0) {
                                if (listener != null) {
                                    listener.onSectionFail();
                                }
                                LOG.D(TAG, "updateSectionFetcher code is " + code);
                                return;
                            }
                            JSONObject bodyObj =  obj.optJSONObject("body");
                            // fastjson maps the body's JSON text into the module class. A null
                            // result is reported as a failure rather than passed on.
                            ReadEndListData.SectionModule data =
                                    JSON.parseObject(bodyObj.toString(), ReadEndListData.SectionModule.class);
                            if (data == null) {
                                if (listener != null) {
                                    listener.onSectionFail();
                                }
                                LOG.D(TAG, "updateSectionFetcher parse data,data == null ");
                                return;
                            }

                            if (listener != null) {
                                listener.onSectionLoaded(data);
                            }
                        } catch (JSONException e) {
                            if (listener != null) {
                                listener.onSectionFail();
                            }
                            LOG.D(TAG, "updateSectionFetcher parse data exception," + e);
                        }

                        break;
                }
            }
        }
        ;

        // The plugin version is cast to int, so any fractional part is dropped; for example, 3.7
        // becomes plugin=3.
        String itemUrl = PluginRely.appendURLParam(url) + "&plugin="
                + (int) PluginManager.getPluginVersion("pluginwebdiff_djbookstore");
        PluginRely.getUrlString(false, itemUrl, n, null);

    }


}
