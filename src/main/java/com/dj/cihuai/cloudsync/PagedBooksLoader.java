/*
 * Loads one page of the cloud book list and hands the parsed files plus paging totals to a
 * ListCallback. execute() registers a listener on the inherited httpChannel and sends the request
 * with token. Event code 6 sends the response bytes to handleResponse(), and event code 0 reports
 * an empty error message. handleResponse() gunzips and parses the JSON, reads totalPages and
 * total, and converts each bookList entry. It then sorts the result before calling onSuccess.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.cloud3.vo.CloudBookFile;
import com.torbedor.iReader.cloud3.vo.ListCallback;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class PagedBooksLoader extends CloudTask {
    private int type;
    private int totalPages;

    public PagedBooksLoader(ListCallback listener, int type,String userName, String readingKey, String urlString) {
        super(null, userName, readingKey, urlString);
        this.type=type;
        this.listener=listener;
    }
    private ListCallback listener;


    public void setListener(ListCallback listener) {
        this.listener=listener;
    }

    private void handleResponse(byte[] data) {
        if(!check()){
            return;
        }
        // Starts empty rather than null, so a page with no books still reaches onSuccess with an
        // empty list.
        ArrayList<CloudBookFile> bookList = new ArrayList<CloudBookFile>();
        try {
            if (data == null || data.length <= 0) {

            } else {
                byte[] raw = Zip.unGZip(data);
                String str = new String(raw, "UTF-8");
                LOG.I("Cloud", str);
                JSONObject root = new JSONObject(str);
                JSONObject res = root.optJSONObject("res");
                // getInt throws when totalPages or total is missing; like an empty body, this ends
                // in the onError call below.
                this.totalPages = res.getInt("totalPages");
                int totalCount = res.getInt("total");
                JSONArray array = res.getJSONArray("bookList");
                int size = array == null ? 0 : array.length();
                LOG.I("LOG", "size:"+size);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Entries that parseBookInfo turns into null are dropped, so
                        // bookList.size() can be smaller than size.
                        CloudBookFile f = CloudBookHelper.parseBookInfo(array.getJSONObject(i));
                        if (f != null)
                            bookList.add(f);
                    }
                    // Ordered with bookTimeComparator(); a single entry needs no sort.
                    if (bookList.size() > 1) {
                        Collections.sort(bookList, CloudBookHelper.bookTimeComparator());
                    }
                }
                if(listener!=null){
                    listener.onSuccess(type,bookList,totalPages,totalCount);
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
