package com.minonix.ttssdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minonix.ttssdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.1.28";
  // Fields from build type: release
  public static final String ENVIRONMENT = "test";
  public static final boolean LOG_ENABLED = true;
}
