package hdb.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hdb.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2.55";
  public static final int VERSION_CODE = 170055;
}
