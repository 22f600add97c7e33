package com.minonix.sceneserviceInterface;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minonix.sceneserviceInterface";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1009910000;
  public static final String VERSION_NAME = "1.0.0.0";
  public static final int CHANNEL = 10000;
  public static final String ENVIRONMENT = "test";
  public static final boolean LOG_ENABLED = false;
}
