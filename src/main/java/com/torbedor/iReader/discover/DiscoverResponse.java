/*
 * Turns the discover list answer into LineItemData lines, or into a JSONCodeException when the
 * code is not 0 or the text is not JSON. DiscoverData reads the same answer with parseItems but
 * lets JSONException through.
 */
package com.torbedor.iReader.discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover list answer: {"code":0,"msg":"","body":{"items":[...]}}. A code other than 0 is a
 * JSONCodeException; broken json is one too (code -1).
 */
public class DiscoverResponse {

    public final List<LineItemData> items = new ArrayList<>();

    public DiscoverResponse(String response) throws JSONCodeException {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            if (code != 0) {
                throw new JSONCodeException(code, json.optString("msg"));
            }
            parseItems(json.optJSONObject("body"), items);
        } catch (JSONException e) {
            // Broken JSON comes out as code -1 with the parser's message, so callers catch one
            // exception type.
            throw new JSONCodeException(-1, e.getMessage());
        }
    }

    /**
     * A missing body or items array leaves out untouched. An entry that is not an object gives
     * null from LineItemData.parse and is skipped.
     */
    static void parseItems(JSONObject body, List<LineItemData> out) {
        if (body == null) {
            return;
        }
        JSONArray array = body.optJSONArray("items");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            LineItemData item = LineItemData.parse(array.optJSONObject(i));
            if (item != null) {
                out.add(item);
            }
        }
    }
}
