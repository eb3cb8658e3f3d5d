/*
 * Reports a pending add-to-bookshelf task to the server once. A task id kept in temporary
 * preferences is sent with the user name and a signature as a query string, and the stored id is
 * blanked before the request goes out.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfTaskReport {

    public final static String REPORT_NAME = "AddBkTaskReport";

    public static void reportAddBookShelfTask() {
        String id = SPHelperTemp.getInstance().getString("addBookShelf_Task_id", "");
        // With no stored id nothing is pending. With no network the id stays stored, so a later
        // call can send it.
        if (TextUtils.isEmpty(id)) return;
        if (NetUtil.isNetInvalid()) {
            return;
        }
        // Cleared before the request starts, so this method sends a given id at most once, even if
        // the request then fails.
        SPHelperTemp.getInstance().setString("addBookShelf_Task_id", "");
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int eventType, Object o, Object... objects) {
                switch (eventType) {
                    case 5:
                        try {
                            JSONObject json = new JSONObject(String.valueOf(o));
                            json.getInt("code");
                        } catch (JSONException e) {
                            // The response content is not used.
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Map<String, String> pairs = new HashMap<>();
        pairs.put("usr", PluginRely.getUserName());
        pairs.put("taskId", id);
        PluginRely.addSignParam(pairs);
        // The parameters, including the signature added just above, become a sorted query string
        // appended to the report URL; the response is parsed but its code does not change
        // anything.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BOOK_SHELF_TASK_REPORT + Util.getSortedParamStr(pairs)),
                httpListener, null);
    }
}
