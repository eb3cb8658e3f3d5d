/*
 * Compile-time constants for the image loader library: release build, debugging off, package name
 * and version code 1, "1.0".
 */
package com.torbedor.imageloader;

public final class ImageLoaderBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torbedor.imageloader";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
