/*
 * Restores cloud data for an API key. execute builds a RestoreRequest from the source URL, the
 * extra value and a key-info block, serializes it to JSON and passes it to postJson.
 * handleResponse later receives the reply as gzip bytes, unzips them and decodes them as UTF-8
 * text. The text reaches the callback as the only element of a list. Failures while building the
 * request or decoding the reply go to notifyError(0).
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.cloud3.vo.RestoreRequest;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Zip;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApiKeyRestoreTask extends CloudRestoreTask {

    private String apiKey;

    public ApiKeyRestoreTask(String apiKey, String sourceUrl, String extra, String token) {
        super(sourceUrl, extra, token);
        this.apiKey = apiKey;

    }

    @Override
    protected void handleResponse(Object response) {
        // A response that arrives while check() fails is dropped and never reaches the callback.
        if (!check()) {
            return;
        }

        byte[] data = (byte[]) response;
        data = Zip.unGZip(data);
        try {
            ArrayList<Object> a = new ArrayList<Object>();
            String s = new String(data, "UTF-8");
            a.add(s);
            if (callback != null) {
                callback.onFinish(a);
            }
        } catch (Exception e) {
            notifyError(0);
        }
    }

    @Override
    public void setCallback(ResultCallback callback) {
        super.setCallback(callback);
    }

    @Override
    protected void execute() {
        // With an empty key no request is sent, and neither the callback nor an error is reported.
        if (STR.isEmpty(apiKey)) {
            return;
        }
        localBooks = new LinkedHashMap<>();
        try {
            RestoreRequest json = new RestoreRequest();
            json.url = sourceUrl;
            json.extra = extra;
            RestoreRequest.KeyInfo keyHolder = new RestoreRequest.KeyInfo();
            keyHolder.key = apiKey;
            keyHolder.secret = "YOUR_SECRET_KEY";
            keyHolder.appSecret = "YOUR_SECRET_KEY";
            keyHolder.signKey = "YOUR_SECRET_KEY";
            json.keyInfo = keyHolder;
            String s = json.getJSONObject().toString();
            postJson(s);
        } catch (Exception e) {
            notifyError(0);
            return;
        }

    }
}
