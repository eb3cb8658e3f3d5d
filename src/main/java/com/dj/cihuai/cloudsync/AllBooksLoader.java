/*
 * Fetches the whole cloud book list in one request and hands it to a ListCallback. execute()
 * registers a listener on the inherited httpChannel and sends the request with token. Event code 6
 * routes the response bytes to handleResponse(), and event code 0 reports an empty error message.
 * handleResponse() gunzips and parses the JSON, saves the two tip strings to SPHelper, parses
 * bookList and calls onSuccess with the fixed type and zero page counts. Any failure along the way
 * ends in onError.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ListCallback;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AllBooksLoader extends CloudTask {
    private int type;

    public AllBooksLoader(ListCallback listener, int type,String userName, String readingKey, String urlString) {
        super(null, userName, readingKey, urlString);
        this.type=type;
        this.listener=listener;
    }

    private ListCallback listener;
    private int pageSize;

    public void setListener(ListCallback listener) {
        this.listener=listener;
    }

    /**
     * A null or empty body skips parsing and falls through to the error callback at the end. So
     * does any exception, such as one from a missing res object or bookList array.
     */
    private void handleResponse(byte[] data) {
        if(!check()){
            return;
        }
        try {
            if (data == null || data.length <= 0) {

            } else {
                byte[] raw = Zip.unGZip(data);
                String str = new String(raw, "UTF-8");
                LOG.I("Cloud", str);
                JSONObject root = new JSONObject(str);
                JSONObject res = root.optJSONObject("res");
                // The tips are stored before bookList is read, so they are kept even if parsing
                // the list later throws.
                SPHelper.getInstance().setString("cloud_resume_tip", res.optString("topTip",""));
                SPHelper.getInstance().setString("cloud_footer_tip", res.optString("bottomTip",""));
                JSONArray array = res.getJSONArray("bookList");
                int size = array == null ? 0 : array.length();
                LOG.I("LOG", "size:"+size);
                // Stays null when the list is empty, so the listener then receives null rather
                // than an empty list.
                ArrayList<CloudBook> books = null;
                if (size > 0) {
                    books = CloudBookHelper.parseCloudBookList(array);
                }
                if(listener!=null){
                    listener.onSuccess(type,books,0,0);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(listener!=null){
            listener.onError("云端书籍列表获取失败");
        }
    }

    @Override
    protected void execute() {
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventCode, Object message) {
                switch (eventCode) {
                    case 0:
                        if(listener!=null){
                            listener.onError("");
                        }
                        break;
                    case 6:
                        handleResponse((byte[]) message);
                        break;
                }
            }
        });
        httpChannel.getUrlByteArray(token);
    }
}
