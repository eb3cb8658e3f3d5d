/*
 * Compile-time constants: DEBUG is false, so branches it guards can be removed; UPDATE_MODE is a
 * fixed mode string.
 */
package com.dj.cihuai.qumeng;

/**
 * 趣盟 SDK 的构建环境常量。
 */
public final class QumengConstants {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.qumeng.advlib";
    public static final String BUILD_TYPE = "release";

    public static final String UPDATE_MODE = "update";
}
