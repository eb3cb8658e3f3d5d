/*
 * Requests a restore of one locally stored book's marks, notes and scale notes, and delivers the
 * merged result. execute loads the local book picked by timestamp and attaches its lists with an
 * MD5 digest of each. It keeps that book in localBooks keyed by its id, then posts the gzipped
 * request JSON to token. handleResponse ungzips the reply, and when the status is "0" and a
 * "bookbase" is present, RestoredBookParser combines the reply with localBooks and the JNI core.
 * The resulting single-book list goes to onFinish; otherwise onError(0) is called. Subclasses
 * reuse the callback plumbing and may replace execute.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.cloud3.vo.LocalCloudBook;
import com.torbedor.iReader.cloud3.vo.RestoreRequest;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

class CloudRestoreTask extends CloudTask {
    /**
     * Rebuilt on every execute and read by the parser; it holds at most one book.
     */
    protected LinkedHashMap<String, LocalCloudBook> localBooks;
    public long timestamp;
    /**
     * Only set by the longer constructor and handed to the parser; with the short constructor it
     * stays null.
     */
    private core jniCore;

    protected CloudRestoreTask(String url, String user, String right) {
        super(null, user, right, url);
    }
    
    protected CloudRestoreTask(core cr,long timestamp,String url, String user, String right) {
        super(null, user, right, url);
        this.timestamp = timestamp;
        jniCore = cr;
    }

    protected void  notifyError (int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
    
    /**
     * Empty data returns without sending anything and without calling the callback.
     */
    protected void postJson(String data) {
        if (STR.isEmpty(data)) {
            return;
        }

        try {
            byte[] pkg = Zip.gZip(data.getBytes("UTF-8"));
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object node) {
                    // event 0 reports an error, events 5 and 6 deliver the response body
                    switch(what) {
                    case 0:
                        if (callback != null) {
                            callback.onError(what);
                        }
                        break;
                    // Events 5 and 6 are treated the same way: both pass the response body on.
                    case 5:
                    case 6:
                        handleResponse (node);
                        break;
                    }
                }

            });

            httpChannel.getUrlByteArray(token, pkg);
        } catch (Exception e) {
        }
    }

    protected void handleResponse(Object node) {
        // When check() returns false, the response is dropped and no callback is made.
        if (!check()) {
            return;
        }
        byte[] rawData = (byte[]) node;
        rawData = Zip.unGZip(rawData);
        try {
            String strBody = new String(rawData, "UTF-8");
            LOG.D("handleAlertCloudSys", "服务端请求结果：" + strBody);
            JSONObject json = new JSONObject(strBody);
            String status = json.optString("status", "");
            if (status.equals("0")) {
                ArrayList books = new ArrayList<>();
                JSONObject objRes = json.optJSONObject("res");
                // Only the exact value "ebk" sets the flag; a missing fromType yields "" and
                // leaves it false.
                String type = json.optString("fromType");
                boolean isEbk = false;
                if ("ebk".equals(type)) {
                    isEbk = true;
                }
                // Both status "0" and a "bookbase" object under "res" are needed for success;
                // either missing gives onError(0).
                if (objRes != null && objRes.optJSONObject("bookbase")!= null) {
                    RestoredBookParser info = new RestoredBookParser();
                    info.parse(localBooks, objRes, isEbk,jniCore);
                    books.add(info.book);
                    if(callback != null) {
                        callback.onFinish(books);
                    }
                } else {
                    notifyError(0);
                }
            } else {
                notifyError(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void execute()
    {
        localBooks = new LinkedHashMap<String, LocalCloudBook>();
        try {
            RestoreRequest req = new RestoreRequest();
            req.user = this.sourceUrl;
            req.right = this.extra;
            LocalCloudBook localBook = new LocalCloudBook(this.timestamp);
            // When the local book is not valid, the request still goes out with no bookInfo, and
            // localBooks stays empty for the parser.
            if (localBook.isValid()) {
                RestoreRequest.BookInfo bs = new RestoreRequest.BookInfo();
                bs.bookId = String.valueOf(localBook.bookId);
                bs.marks  = localBook.getMarks();
                bs.notes = localBook.getNotes();
                bs.scaleNotes = localBook.getScaleNotes();
                // Each digest is taken over the JSON text that toJson produces for the matching
                // list.
                bs.marksMd5 = MD5.getMD5(bs.toJson(bs.marks).toString());
                bs.notesMd5 = MD5.getMD5(bs.toJson(bs.notes).toString());
                bs.scaleNotesMd5 = MD5.getMD5(bs.toJson(bs.scaleNotes).toString());
                req.bookInfo = bs;
                // Stored under the same id that was sent as bs.bookId, so the parser can find the
                // local copy.
                localBooks.put(localBook.bookId, localBook);
            }
            LOG.I("Cloud", "Restore:" + req.getJSONObject().toString());
            // Any exception while building the request is swallowed, and nothing is posted.
            postJson(req.getJSONObject().toString());
        } catch (Exception e) {
        }

    }
}
