/*
 * Null-tolerant emptiness checks plus a joiner. appendSplit, unlike the others, is an instance
 * method, and INSTANCE gives it a shared receiver.
 */
package com.torbedor.iReader.tools;

import java.util.Collection;

/**
 * 字符串工具
 */
public class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** 用 split 连接各项，空项跳过 */
    public String appendSplit(String split, Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (Object item : items) {
            // Items that are null or print as an empty string are skipped without leaving a double
            // separator: ["a", "", "b"] joined with "," gives "a,b".
            if (item == null || String.valueOf(item).length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(split);
            }
            // Items are appended through their toString, so any object type can be joined.
            sb.append(item);
        }
        return sb.toString();
    }
}
