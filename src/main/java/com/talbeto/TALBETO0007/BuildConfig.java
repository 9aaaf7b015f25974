package com.talbeto.TALBETO0007;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.talbeto.TALBETO0007";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "3.0.3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleFreeFlavor";
  public static final boolean ISAMAZON = false;
  public static final boolean ISGOOGLE = true;
  public static final boolean DEBUG = false;
}
