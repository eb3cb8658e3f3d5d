/*
 * Chapter data that fastjson binds from the title and content JSON keys.
 */
package com.dj.cihuai.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 章节
 */
public class ChapterBean2 {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "content")
    public String content;
}
