package com.taltato.arabisch_2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taltato.arabisch_2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3";
  // Field from default config.
  public static final int VERSION_CODE = 3;
}
