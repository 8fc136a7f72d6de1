package com.alvefen.news;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alvefen.wftvhandset";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wftv";
  public static final int VERSION_CODE = 3460;
  public static final String VERSION_NAME = "8.8.4";
}
