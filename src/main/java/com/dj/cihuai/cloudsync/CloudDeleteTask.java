/*
 * Deletes one or several books from the cloud by posting a gzipped JSON body built by string
 * concatenation. One constructor targets a single bookId with its uniqueChecks, the other a list
 * of bookIds with no uniqueChecks, and execute() picks the body builder from whichever of the two
 * was filled in. Each book becomes an object from bookJson(), which buildBody() wraps with the
 * inherited sourceUrl and extra fields. The response is read as plain UTF-8 JSON without
 * unzipping. A status of "0" leads to onFinish(null), and any other status leads to onError(0).
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

class CloudDeleteTask extends CloudTask {


    private String bookId;
    private int type;
    private ArrayList<String> uniqueChecks;
    private ArrayList<String> bookIds;

    protected CloudDeleteTask(int type, String bookId, ArrayList<String> uniqueChecks, String userName, String readingKey, String urlString) {
        super(null, userName, readingKey, urlString);
        this.type = type;
        this.uniqueChecks = uniqueChecks;
        this.bookId = bookId;
        this.bookIds=null;
    }

    protected CloudDeleteTask(int type,ArrayList<String> bookIds, String userName, String readingKey, String urlString) {
        super(null, userName, readingKey, urlString);
        this.type = type;
        this.bookIds=bookIds;
        this.bookId="";
        this.uniqueChecks=null;
    }

    private String buildSingleBody(String bookId) {
        return buildBody(bookJson(bookId));
    }

    private String buildBody(String content) {
        return "{\"usr\":\"" + sourceUrl + "\",\"rgt\":\"" + extra + "\",\"delItems\":[" + content + "]}";
    }

    /**
     * Joins the per-book objects with commas and no trailing comma; an empty list gives an empty
     * delItems array.
     */
    private String buildMultiBody() {
        StringBuilder sb = new StringBuilder();
        int size = this.bookIds == null ? 0 : this.bookIds.size();
        for (int i = 0; i < size; i++) {
            sb.append(bookJson(this.bookIds.get(i)));
            if (i < size - 1) {
                sb.append(',');
            }
        }
        return buildBody(sb.toString());
    }

    private void handleResponse(byte[] data) {
        try {
            String body = new String(data,"UTF-8");
            JSONObject object = new JSONObject(body);
            String status = object.optString("status", "");
            String msg = object.optString("msg", "");
            if (status.equals("0")) {
                if (callback != null) {
                    callback.onFinish(null);
                }
            } else {
                if (callback != null) {
                    callback.onError(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For uniqueChecks a and b this yields ["a","b"]; a null or empty list yields [].
     */
    private String uniqueChecksJson() {
        StringBuilder sb = new StringBuilder();
        int size = this.uniqueChecks == null ? 0 : this.uniqueChecks.size();
        sb.append('[');
        for (int i = 0; i < size; i++) {
            sb.append("\"");
            sb.append(this.uniqueChecks.get(i));
            sb.append("\"");
            if (i < size - 1) {
                sb.append(',');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * With type 1, bookId 42 and uniqueChecks a and b, the result is
     * {"type":1,"bookid":"42","uniquecheks":["a","b"]}. In list mode uniqueChecks is null, so
     * every entry carries an empty array.
     */
    private String bookJson(String bookId) {
        return "{\"type\":" + this.type + ",\"bookid\":\"" + bookId + "\",\"uniquecheks\":"
                + uniqueChecksJson() + "}";
    }

    @Override
    protected void execute() {
        String postStr = "";
        int size=this.bookIds==null?0:this.bookIds.size();
        // If both a bookId and a list are set, or neither, postStr stays empty. The early return
        // below then sends nothing and calls no callback.
        if(!STR.isEmpty(bookId)&&size==0){
            //单本
            postStr= buildSingleBody(bookId);
        }else if(STR.isEmpty(bookId)&&size!=0){
            //多本
            postStr= buildMultiBody();
        }
        LOG.I("Cloud", "Delete:" + postStr);
        if (STR.isEmpty(postStr)) return;
        try {
            byte[] data = Zip.gZip(postStr.getBytes("UTF-8"));
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int eventCode, Object message) {
                    switch (eventCode) {
                        // Event code 0 is passed through as the error code; event code 6 carries
                        // the response bytes.
                        case 0:
                            if (callback != null) {
                                callback.onError(eventCode);
                            }
                            break;
                        case 6:
                            handleResponse((byte[]) message);
                            break;
                    }
                }
            });
            httpChannel.getUrlByteArray(token, data);
        } catch (Exception e) {
        }
    }
}
