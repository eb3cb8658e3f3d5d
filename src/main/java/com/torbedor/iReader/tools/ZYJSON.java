package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.util.List;

/**
 * JSON 工具（fastjson）
 */
public class ZYJSON {

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** 接口返回 {"code":0,"body":{...}} 时取 body 对象的字符串；code 非 0 或没有 body 时抛异常 */
    public static String getBodyObject(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        if (obj.optInt("code", -1) != 0) {
            throw new Exception("code=" + obj.optInt("code", -1) + " msg=" + obj.optString("msg"));
        }
        JSONObject body = obj.getJSONObject("body");
        return body.toString();
    }
}
