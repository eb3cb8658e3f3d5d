package com.torbedor.iReader.idea.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按阅读进度（百分比）定位的想法，用于没有段落位置的书
 */
public class PercentIdeaBean extends LocalIdeaBean {

    /** 想法所在的阅读进度，0 - 1 */
    public double percent;
    public String chapterName;

    @Override
    public boolean isPercent() {
        return true;
    }

    /**
     * 云同步时上传的形式
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("unique", unique);
            json.put("percent", percent);
            json.put("chapterId", chapterId);
            json.put("chapterName", chapterName);
            json.put("summary", summary);
            json.put("remark", remark);
            json.put("noteType", noteType);
            json.put("markTime", style);
        } catch (JSONException e) {
            // 字段都是基本类型，不会出错
        }
        return json;
    }
}
