/*
 * Posts a form body to the list-create endpoint through an HttpChannel and turns the JSON answer
 * into a ResponseData for the listener. The body holds the user name, type, name, description and
 * a comma-joined id list, and PluginRely signs it before it is encoded. The listener gets -1 when
 * the channel reports event 0, -2 when the answer can't be handled, and the server's own code when
 * that is nonzero.
 */
package com.dj.cihuai.booklist;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the user's book lists on the server. Results come back on the network thread.
 */
public class DialogVisibilityHelper {

    static final String URL_BOOKLIST_CREATE = URL.URL_BASE_PHP + "/zyapi/booklist/create";

    public interface CreateListener {
        void onCreateSuccess(ResponseData<Integer> response);

        void onCreateError(int code, String msg);
    }

    private static final DialogVisibilityHelper sInstance = new DialogVisibilityHelper();

    public static DialogVisibilityHelper getInstance() {
        return sInstance;
    }

    /**
     * Creates a list of the given type (1 from the shelf or a typed title, 2 empty) with the given
     * book ids.
     */
    public void createList(int type, String name, String desc, String[] bookIds, final CreateListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("type", String.valueOf(type));
        // Null name and desc become empty strings, so both keys are always in the body.
        params.put("name", name == null ? "" : name);
        params.put("desc", desc == null ? "" : desc);
        // Ids are joined with commas and no trailing comma: {"12","34"} gives "12,34", while a
        // null or empty array gives "".
        StringBuilder books = new StringBuilder();
        if (bookIds != null) {
            for (String id : bookIds) {
                if (books.length() > 0) {
                    books.append(',');
                }
                books.append(id);
            }
        }
        params.put("bookIds", books.toString());
        // Called after every other key is put and before the body loop, so whatever it adds is
        // also written into the body.
        PluginRely.addSignParam(params);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Only values are percent-encoded, keys are written as they are: a name "a b" becomes
            // name=a%20b.
            body.append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                // With no listener the answer is ignored, but the request is still sent.
                if (listener == null) {
                    return;
                }
                if (event == 0) {
                    listener.onCreateError(-1, null);
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        int code = json.optInt("code", -1);
                        // Any nonzero code, including the -1 default when "code" is absent, goes
                        // to onCreateError with the server's msg.
                        if (code != 0) {
                            listener.onCreateError(code, json.optString("msg"));
                            return;
                        }
                        JSONObject result = json.optJSONObject("body");
                        ResponseData<Integer> response = new ResponseData<>();
                        response.code = code;
                        response.msg = json.optString("msg");
                        // A missing body object still counts as success, with id 0 and partCount
                        // 0.
                        response.data = result == null ? 0 : result.optInt("id");
                        response.partCount = result == null ? 0 : result.optInt("partCount");
                        listener.onCreateSuccess(response);
                    } catch (Exception e) {
                        // Text that is not JSON ends here, and so does any runtime exception
                        // thrown from the listener calls above.
                        listener.onCreateError(-2, null);
                    }
                }
            }
        });
        // getBytes uses the platform default charset; the values are ASCII by now because
        // Uri.encode escapes everything else.
        channel.getUrlString(URL.appendURLParam(URL_BOOKLIST_CREATE), body.toString().getBytes());
    }
}
