/*
 * Reads a system property through reflection on the hidden SystemProperties class. Any failure,
 * such as a missing class or a non-numeric value, gives 0, so the range check returns false. The
 * accepted range is 17 through 20 inclusive.
 */
package com.torbedor.iReader.tools;

import java.lang.reflect.Method;

/**
 * 华为 EMUI 版本
 */
public class EMUIUtil {

    /** EMUI 的 API 级别（ro.build.hw_emui_api_level），不是 EMUI 时为 0 */
    private static int getEmuiApiLevel() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class, String.class);
            String v = (String) m.invoke(null, "ro.build.hw_emui_api_level", "0");
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** EMUI 9.x（API 级别 17～20） */
    public static boolean isAboveEMUI9AndBelowEMUI10() {
        int level = getEmuiApiLevel();
        return level >= 17 && level < 21;
    }
}
