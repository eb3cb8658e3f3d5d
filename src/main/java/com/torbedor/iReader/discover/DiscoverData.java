package com.torbedor.iReader.discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the discover page: its lines. Empty when made without content.
 */
public class DiscoverData {

    public final List<LineItemData> items = new ArrayList<>();

    public DiscoverData() {
    }

    /**
     * @param content the discover list answer, as DiscoverResponse reads it
     */
    public DiscoverData(String content) throws JSONException, JSONCodeException {
        JSONObject json = new JSONObject(content);
        int code = json.optInt("code", -1);
        if (code != 0) {
            throw new JSONCodeException(code, json.optString("msg"));
        }
        DiscoverResponse.parseItems(json.optJSONObject("body"), items);
    }
}
