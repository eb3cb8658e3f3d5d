/*
 * Joins strings with a separator and skips null or empty entries, so no separator is doubled. For
 * example, join(",", ["a", "", "b"]) gives "a,b", and a list of only empty entries gives an empty
 * string.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import java.util.List;

public class ListJoiner {
    public static String join(String conjunction, List<String> list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String val : list) {
            if(TextUtils.isEmpty(val)){
                continue;
            }
            if (!first) {
                sb.append(conjunction);
            }
            sb.append(val);
            if (first)
                first = false;
        }
        return sb.toString();
    }
}
