package de.fenratra.companion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "de.fenratra.companion";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 26110417;

  public static final String VERSION_NAME = "0.1.0";
}
