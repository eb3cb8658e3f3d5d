/*
 * Holds one bookshelf entry, a book or a folder. Only the type and name fields are written to
 * JSON, under the keys "type" and "name"; id, order, pinyin and order in folder are left out.
 * getPinyin fills pinyin from itemName on first use and keeps the result.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

public class ShelfItem {

    /**
     * 类型
     */
    @JSONField(name = "type")
    public int itemType;
    /**
     * 实体ID
     */
    @JSONField(serialize = false)
    public int shelfItemId;
    @JSONField(serialize = false)
    public int order;//排序
    @JSONField(name = "name")
    public String itemName;//书名 or 文件夹名
    @JSONField(serialize = false)
    public String pinyin;//书名拼音 or 文件夹拼音
    @JSONField(serialize = false)
    public int orderInFolder;// 书籍在【文件夹】内的排序


    /**
     * 获取书籍名称拼音
     */
    public String getPinyin() {
        // Null or empty pinyin is computed again, so an empty result is retried on every call.
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = SearchLocalBookUtil.getPinYin(itemName);
        }
        return pinyin;
    }

    @Override
    public String toString() {
        // Prints the pinyin field directly, so it shows null until getPinyin has run.
        return "ShelfItem{" +
                "shelfItemId=" + shelfItemId +
                ", shelfItemType=" + itemType +
                ", shelfItemOrder=" + order +
                ", shelfItemOrderInFolder=" + orderInFolder +
                ", shelfItemClass='" + itemName + '\'' +
                ", quanPin='" + pinyin + '\'' +
                '}';
    }
}
