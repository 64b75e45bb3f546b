package com.lanbelor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanbelor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "heli";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "4.0.0";
}
