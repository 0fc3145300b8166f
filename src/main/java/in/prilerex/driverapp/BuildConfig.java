package in.prilerex.driverapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "in.prilerex.driverapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.75";
  public static final int VERSION_CODE = 127;
  // Fields from default config.
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("false");
  public static final boolean IS_HERMES_ENABLED = Boolean.parseBoolean("false");
}
