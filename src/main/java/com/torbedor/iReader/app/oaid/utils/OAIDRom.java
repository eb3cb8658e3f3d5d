/*
 * Answers which vendor ROM the device runs from Build fields and a system property, keeping no
 * state. Brand checks compare a name case-insensitively with either the manufacturer or the brand,
 * and EMUI detection reads a hidden system property by reflection.
 */
package com.torbedor.iReader.app.oaid.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs, for choosing how the OAID is read.
 */
public class OAIDRom {

    private OAIDRom() {
    }

    public static boolean isHuawei() {
        return isBrand("huawei") || isBrand("honor");
    }

    /**
     * EMUI reports its version in ro.build.version.emui.
     */
    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isXiaomi() {
        return isBrand("xiaomi") || isBrand("redmi");
    }

    private static boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The null receiver calls the static get; a missing property and a reflection failure
            // both read as empty.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
