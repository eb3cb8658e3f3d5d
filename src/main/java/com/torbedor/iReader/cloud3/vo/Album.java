/*
 * Album entry read from and written to JSON by fastjson under the named keys. Each BaseBook getter
 * is marked serialize = false so it adds no extra key when written.
 */
package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;

public class Album extends BaseBook{
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "assetsTime")
    public long assetsTime;
    @JSONField(name = "mPinYin")
    public String mPinYin;

    @JSONField(serialize = false)
    @Override
    public String getBookId() {
        return String.valueOf(id);
    }

    @JSONField(serialize = false)
    @Override
    public String getBookName() {
        return name;
    }

    @JSONField(serialize = false)
    @Override
    public long getTime() {
        // assetsTime is stored in seconds and returned in milliseconds, e.g. 1500 becomes 1500000.
        return assetsTime * 1000L;
    }

    @JSONField(serialize = false)
    @Override
    public String getPinYin() {
        // Pinyin is computed from the name by the native core once and cached in mPinYin. A null
        // result is stored as "", so it is computed again on the next call.
        if (TextUtils.isEmpty(mPinYin)) {
            mPinYin = core.getPinYinStr(name);
        }
        if (mPinYin == null || mPinYin.equals("")) {
            mPinYin = "";
        }

        return mPinYin;
    }
}
