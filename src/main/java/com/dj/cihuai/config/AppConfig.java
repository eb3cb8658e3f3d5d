package com.dj.cihuai.config;

/**
 * 应用配置常量
 * <p>
 * 此类包含应用的基本配置常量。
 */
public final class AppConfig {


    /**
     * 布局引擎包名
     */
    public static final String LAYOUT_ENGINE_PACKAGE = "com.torbedor.layout.engine";

    /**
     * 整型默认值
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * 字符串默认值（空字符串）
     */
    public static final String DEFAULT_TEXT = "";

    /**
     * 构建时间戳
     */
    public static final String BUILD_TIME = "2025-12-19 14:47:43";

    /**
     * 构建类型（release/debug）
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 调试模式标志
     */
    public static final boolean DEBUG = false;
}
