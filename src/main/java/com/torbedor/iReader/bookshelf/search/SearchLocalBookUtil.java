package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;

/**
 * 书架本地搜索：书名、文件夹名的全拼（小写、不带声调、音节间不留空格，如 "书架" -> "shujia"），
 * 存进数据库供搜索和排序使用。
 */
public class SearchLocalBookUtil {

    private static Transliterator sToPinYin;

    public static synchronized String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        if (sToPinYin == null) {
            sToPinYin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sToPinYin.transliterate(name).replaceAll("\\s+", "");
    }
}
