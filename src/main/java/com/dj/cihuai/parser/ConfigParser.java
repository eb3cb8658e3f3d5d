package com.dj.cihuai.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dj.cihuai.model.ReaderCache;

/**
 * Reads the host configuration answer into a {@link ReaderCache}: either the object itself or
 * {code:0, body:{...}}. Returns null for anything else.
 */
public class ConfigParser {

    public static ReaderCache parse(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return null;
            }
            if (root.containsKey("code")) {
                if (root.getIntValue("code") != 0) {
                    return null;
                }
                JSONObject body = root.getJSONObject("body");
                return body == null ? null : body.toJavaObject(ReaderCache.class);
            }
            return root.toJavaObject(ReaderCache.class);
        } catch (Exception e) {
            return null;
        }
    }
}
