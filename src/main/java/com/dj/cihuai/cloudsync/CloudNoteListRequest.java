/*
 * Fetches the list of cloud books that have notes and passes them to the callback sorted by update
 * order. execute sends a GET to the inherited token. Event 0 becomes onError and event 6 goes to
 * parseNoteBooks, which ungzips the body, turns each "res" entry into a NoteBook and keeps only
 * those with notes.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class CloudNoteListRequest extends CloudRestoreTask
{
    /**
     * The short constructor leaves timestamp at 0 and the JNI core null, which this class never
     * reads.
     */
    public CloudNoteListRequest(String url, String user, String right)
    {
        super(url, user, right);
    }

    /**
     * Only status "0" leads to onFinish; an empty or missing "res" gives an empty list. Any other
     * status, and any decoding exception, ends without any callback.
     */
    private void parseNoteBooks(byte[] rawData)
    {
        try {
            rawData = Zip.unGZip(rawData);
            String strBody = new String(rawData, "UTF-8");
            JSONObject json = new JSONObject(strBody);
            String status = json.optString("status", "");
            if (status.equals("0")) {
                JSONObject obj = null;
                JSONArray array = json.optJSONArray("res");
                int count = array == null ? 0 : array.length();
                ArrayList<NoteBook> books = new ArrayList<NoteBook>();
                for (int i = 0; i < count; i++) {
                    obj = array.getJSONObject(i);
                    NoteBook item = new NoteBook();
                    item.parser(obj);
                    // Books whose total note count is 0 are dropped. For example, entries with
                    // counts 3, 0 and 5 produce a list of two books.
                    if (item.mTotalNoteNum != 0) {
                        books.add(item);
                    }
                }
                // Sorting is skipped for zero or one book, since there is nothing to order.
                if (books.size() > 1) {
                    Collections.sort(books,CloudBookHelper.noteUpdateComparator());
                }
                if (callback != null) {
                    callback.onFinish(books);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyError(int code)
    {
        if (callback != null) {
            callback.onError(code);
        }
    }

    @Override
    protected void execute()
    {
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object node)
            {
                // event 0 reports an error, event 6 delivers the response body
                switch (what) {
                case 0:
                    // The event value 0 itself is passed on as the error code.
                    notifyError(what);
                    break;
                case 6:
                    parseNoteBooks((byte[]) node);
                    break;
                }
            }

        });
        // Unlike postJson in the parent class, this request sends no body.
        httpChannel.getUrlByteArray(token);
    }
}
