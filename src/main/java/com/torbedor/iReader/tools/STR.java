/*
 * Small String checks and formatters, and each accepts null without throwing.
 */
package com.torbedor.iReader.tools;

/**
 * 字符串工具
 */
public class STR {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 空串、null 以及 "null" 都算空 */
    public static boolean isEmptyNull(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static String getNoneNullString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isNumber(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit accepts any Unicode digit, not just ASCII 0-9, and no sign or
            // decimal point is allowed, so "-1" and "1.5" give false.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** 中文字符个数 */
    public static int chineseLength(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only chars from U+4E00 to U+9FA5 are counted; Chinese punctuation and other ranges
            // are not.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                count++;
            }
        }
        return count;
    }

    /** 进度百分比文字，如 "35%" */
    public static String onProgress(long current, long total) {
        if (total <= 0) {
            return "0%";
        }
        // Integer division truncates, so 1 of 3 gives 33%. The result is clamped to 0..100, so
        // current beyond total shows 100%.
        long percent = current * 100 / total;
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        return percent + "%";
    }
}
