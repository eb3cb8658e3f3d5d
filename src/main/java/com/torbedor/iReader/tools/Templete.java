/*
 * Fills placeholders written between two marks. getParamNames scans a template for the text
 * between each pair of marks, and render replaces each named placeholder with its value from the
 * map. Replacement always uses "$$", so names found with another mark are only replaced where they
 * also appear wrapped in "$$".
 */
package com.torbedor.iReader.tools;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 简单模板：$$name$$ 占位符换成对应的值
 */
public class Templete {
    private static final String DEFAULT_MARK = "$$";

    /** 模板中出现的占位符名 */
    public static Set<String> getParamNames(String template, String mark) {
        Set<String> names = new LinkedHashSet<>();
        if (template == null || mark == null || mark.length() == 0) {
            return names;
        }
        int from = 0;
        while (true) {
            // Marks are paired left to right: "a $$x$$ b $$y$$" yields x then y. An unmatched last
            // mark is ignored, and the LinkedHashSet keeps first-seen order and drops repeated
            // names.
            int start = template.indexOf(mark, from);
            if (start < 0) {
                break;
            }
            int end = template.indexOf(mark, start + mark.length());
            if (end < 0) {
                break;
            }
            names.add(template.substring(start + mark.length(), end));
            from = end + mark.length();
        }
        return names;
    }

    public static String render(String template, Map<String, String> values) {
        return render(template, values, getParamNames(template, DEFAULT_MARK));
    }

    /** 只替换 names 中的占位符，缺值的替换成空串 */
    public static String render(String template, Map<String, String> values, Set<String> names) {
        if (template == null || names == null) {
            return template;
        }
        String result = template;
        for (String name : names) {
            String value = values == null ? null : values.get(name);
            // String.replace changes every occurrence, so a placeholder used twice is filled in
            // one pass. A name missing from values, or a null values map, blanks the placeholder.
            result = result.replace(DEFAULT_MARK + name + DEFAULT_MARK, value == null ? "" : value);
        }
        return result;
    }
}
