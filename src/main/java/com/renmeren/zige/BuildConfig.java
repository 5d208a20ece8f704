package com.renmeren.zige;

/** Application build configuration. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmeren.zige";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kaoba";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "1.0";
}
