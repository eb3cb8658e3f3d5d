/*
 * Compile-time build constants for a release build with debugging off.
 */
package com.torbedor.security;

/**
 * 相关基础信息
 */
public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.torbedor.security";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0";
    public static final String CHANNEL = "DOUYINVIDEO";
    public static final int VERSION_CODE = 1;
    /**
     * Final fixes only the array reference; its elements stay writable through any holder.
     */
    public static final byte[] ENCODED_BLOB_A = new byte[]{0};
    public static final byte[] ENCODED_BLOB_B = new byte[]{0};
}
