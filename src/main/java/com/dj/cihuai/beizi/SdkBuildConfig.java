/*
 * Compile-time constants, so code guarded by DEBUG can be removed by the compiler while it is
 * false.
 */
package com.dj.cihuai.beizi;

/**
 * 贝孜 SDK 的构建环境 BuildConfig。
 */
public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ad.beizi";
  public static final String BUILD_TYPE = "release";
}
