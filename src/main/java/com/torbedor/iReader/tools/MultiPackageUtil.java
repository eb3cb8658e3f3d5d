/*
 * Tells the package with the ".speed" suffix apart from the main one by its package name; without
 * an application context the answer is false.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

/**
 * 多包（主版、极速版）区分
 */
public class MultiPackageUtil {
    /** 极速版包名的后缀 */
    private static final String SPEED_SUFFIX = ".speed";

    /** 当前是否为极速版 */
    public static boolean isSpeed() {
        return APP.getAppContext() != null && APP.getAppContext().getPackageName().endsWith(SPEED_SUFFIX);
    }
}
